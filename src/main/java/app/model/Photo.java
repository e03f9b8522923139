/*
 * A photo's path, name and cover flag, set once in the constructor and never changed.
 */
package app.model;

public class Photo {
    private String path;
    private boolean cover;
    private String name;

    public Photo(boolean cover, String name, String path) {
        this.cover = cover;
        this.name = name;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public boolean isCover() {
        return cover;
    }
}
