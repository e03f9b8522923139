package app.model;

/**
 * The color is kept as a single string. The id has no setter, so it is fixed at construction.
 * categoryId, price and brandId are stored as given with no range checks.
 */
public class OutfitInfo {
    private String image, name, color;
    private int id, categoryId;
    private int brandId;
    private double price;

    public OutfitInfo(int id, String image, String name, int categoryId, double price, int brandId,
                      String color) {
        this.id = id;
        this.image = image;
        this.name = name;
        this.categoryId = categoryId;
        this.price = price;
        this.brandId = brandId;
        this.color = color;
    }

    public int getBrandId() {
        return brandId;
    }

    public String getImage() {
        return image;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public int getId() {
        return id;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getCategoryId() {

        return categoryId;
    }

    public String getColor() {
        return color;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public void setName(String name) {
        this.name = name;
    }
}
