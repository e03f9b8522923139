/*
 * Holds the fields of one news entry. The constructor sets every field and the class has no
 * setter, so an item never changes after it is built. Several getters are named differently from
 * the fields they return.
 */
package app.model;

/**
 * One news of the news server: built by ClosetApi from the fields of a "news" entry.
 */
public class NewsItem {
    private int id;
    private String link;
    private String image;
    private String title;
    private String body;
    private int fakeView;
    private int view;
    // 1 for a hot news
    private int hot;
    private int categoryId;
    private int lang;
    // created_date, in seconds since 1970
    private int createdDate;

    /**
     * All parameters are positional, and seven of them are int, so swapping two int arguments
     * still compiles. The argument order must match the field list.
     */
    public NewsItem(int id, String link, String image, String title, String body, int fakeView, int view,
                    int hot, int categoryId, int lang, int createdDate) {
        this.id = id;
        this.link = link;
        this.image = image;
        this.title = title;
        this.body = body;
        this.fakeView = fakeView;
        this.view = view;
        this.hot = hot;
        this.categoryId = categoryId;
        this.lang = lang;
        this.createdDate = createdDate;
    }

    public int getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public String getImageUrl() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns fakeView, which is kept apart from view; getViewCount returns the other count.
     */
    public int getExtraViewCount() {
        return fakeView;
    }

    public int getViewCount() {
        return view;
    }

    /**
     * Returns the hot field, not the category; categoryId holds the category.
     */
    public int getType() {
        return hot;
    }

    public int getCategoryId() {
        return categoryId;
    }

    /**
     * Returns createdDate exactly as stored, as an int.
     */
    public int getTime() {
        return createdDate;
    }
}
