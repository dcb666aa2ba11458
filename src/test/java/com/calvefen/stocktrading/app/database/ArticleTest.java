package com.calvefen.stocktrading.app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
    private static Article save(int id, String title, int publishDate) {
        Article article = new Article();
        article.id = id;
        article.title = title;
        article.publishDate = publishDate;
        article.save();
        return article;
    }

    @Test
    public void queriesFollowRemoteIdsDatesAndTitles() {
        assertEquals(0, Article.getLastDate());
        save(10, "Bonds", 300);
        save(100, "Copper", 200);
        save(9, "Apple", 100);

        assertEquals(300, Article.getLastDate());
        assertEquals(9, Article.getNextArticle(10).id);
        assertEquals(10, Article.getNextArticle(100).id);
        assertNull(Article.getNextArticle(9));
        assertEquals(10, Article.getPreviousArticle(9).id);
        assertEquals(100, Article.getPreviousArticle(10).id);
        assertNull(Article.getPreviousArticle(100));

        assertTrue(Article.existsArticle(100));
        assertFalse(Article.existsArticle(11));
        assertEquals("Copper", Article.getArticle(100).title);
        assertNull(Article.getArticle(11));
        assertEquals("Apple", Article.getAllArticles().get(0).title);
        assertEquals("Copper", Article.getAllArticles().get(2).title);
    }
}
