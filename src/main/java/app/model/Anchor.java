package app.model;

/**
 * Named point with an id. After construction only x can be changed.
 */
public class Anchor {
    private int id;
    private String name;
    private int x, y;

    public Anchor(int id, String name, int x, int y) {
        this.id = id;
        this.name = name;
        this.x = x;
        this.y = y;
    }

    public int getId() {
        return id;
    }

    public void setX(int x) {
        this.x = x;
    }

    public String getName() {
        return name;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
