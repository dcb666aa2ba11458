package com.calvefen.stocktrading.app.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * The local primary key column is _id, which CursorAdapter needs. The id field is the server's
 * RemoteId.
 */
@Table(name = "Articles", id = "_id")
public class Article extends Model {
    @Column(name = "RemoteId")
    public int id;

    @Column(name = "Title")
    public String title;

    @Column(name = "Text")
    public String text = "";

    @Column(name = "PublishDate")
    public int publishDate;

    @Column(name = "Thumb")
    public String thumb = "";

    @Column(name = "Images")
    public String images;

    @Column(name = "Favorite")
    public Boolean favorite = false;

    @Column(name = "Read")
    public Boolean read = false;

    public Article (){

    }

    // Return all articles ordered by title ASC
    public static List<Article> getAllArticles() {
        return new Select().from(Article.class).orderBy("title ASC").execute();
    }

    // Get article record given its id
    public static Article getArticle(int id) {
        return new Select().from(Article.class).where("RemoteId = ?", id).executeSingle();
    }

    // Return if an article with id exists
    public static Boolean existsArticle(int id) {
        return new Select().from(Article.class).where("RemoteId = ?", id).executeSingle() != null;
    }

    // Return last article update date
    public static int getLastDate() {
        Article a = new Select().from(Article.class).orderBy("PublishDate DESC").limit(1).executeSingle();
        // An empty table gives 0, so the first sync asks for articles from date 0.
        return a != null? a.publishDate : 0;
    }

    // Return the Article that has an id less than the identified
    public static Article getNextArticle(int id){
        // Walks to the nearest lower RemoteId. Returns null when no such article exists.
        return new Select().from(Article.class).where("RemoteId < ?", id).orderBy("RemoteId DESC").limit(1).executeSingle();
    }

    // Return the Article that has an id greater than the identified
    public static Article getPreviousArticle(int id){
        // Walks to the nearest higher RemoteId. Returns null when no such article exists.
        return new Select().from(Article.class).where("RemoteId > ?", id).orderBy("RemoteId ASC").limit(1).executeSingle();
    }

}
