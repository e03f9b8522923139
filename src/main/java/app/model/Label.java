package app.model;

/**
 * Immutable pair of an id and a text.
 */
public class Label {
    private int id;
    private String text;

    // The third argument is accepted but not stored.
    public Label(int id, String text, int color) {
        this.id = id;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
