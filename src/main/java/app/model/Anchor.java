package app.model;

/**
 * An outfit category: its name, its parent category's id (0 for a top category) and its order.
 * Only the parent id can be changed after construction.
 */
public class Anchor {
    private int id;
    private String name;
    private int parentId, order;

    public Anchor(int id, String name, int parentId, int order) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
        this.order = order;
    }

    public int getId() {
        return id;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public int getParentId() {
        return parentId;
    }

    public int getOrder() {
        return order;
    }
}
