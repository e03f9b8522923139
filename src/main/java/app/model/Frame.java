package app.model;

/**
 * Holds a path with width and height. Only the width can be changed after construction.
 */
public class Frame {
    private String path;
    private int width;
    private int height;
    private int id;

    public Frame(int id, String path, int width, int height) {
        this.id = id;
        this.path = path;
        this.width = width;
        this.height = height;
    }

    public int getId() {
        return id;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getPath() {
        return path;
    }


    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
