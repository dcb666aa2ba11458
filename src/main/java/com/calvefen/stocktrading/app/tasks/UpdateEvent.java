/*
 * Carries a sync task's success flag to event bus subscribers.
 */
package com.calvefen.stocktrading.app.tasks;

public class UpdateEvent {
    public Boolean success = false;
    public UpdateEvent(Boolean success){
        this.success = success;
    }
}
