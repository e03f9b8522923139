package app.model;

/**
 * Tags are kept as a single string. The id has no setter, so it is fixed at construction. colorId,
 * price and sortOrder are stored as given with no range checks.
 */
public class OutfitInfo {
    private String name, description, tags;
    private int id, colorId;
    private int sortOrder;
    private double price;

    public OutfitInfo(int id, String name, String description, int colorId, double price, int sortOrder,
                      String tags) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.colorId = colorId;
        this.price = price;
        this.sortOrder = sortOrder;
        this.tags = tags;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getName() {
        return name;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getId() {
        return id;
    }

    public void setColorId(int colorId) {
        this.colorId = colorId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColorId() {

        return colorId;
    }

    public String getTags() {
        return tags;
    }

    public String getDescription() {
        return description;
    }

    public double getPrice() {
        return price;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
