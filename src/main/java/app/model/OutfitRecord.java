/*
 * A Realm-stored outfit record with an id, name, description, color id, price, sort order and
 * tags. Every field has a plain getter and setter, plus read and update methods that only delegate
 * to them, so both pairs reach the same value.
 */
package app.model;

import io.realm.RealmObject;

public class OutfitRecord extends RealmObject {
    private int id;

    private String name;

    private String description;

    private int colorId;

    private double price;

    private int sortOrder;

    /**
     * Tags are kept as raw text; this class never splits or parses them.
     */
    private String tags;

    /**
     * Realm needs a public no-argument constructor; numeric fields start at 0 and strings at null.
     */
    public OutfitRecord() {

    }

    public int getId() {
        return id;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getName() {
        return name;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setColorId(int colorId) {
        this.colorId = colorId;
    }

    public int getColorId() {

        return colorId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTags() {
        return tags;
    }

    public String getDescription() {
        return description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPrice() {
        return price;
    }

    /**
     * Delegates to getSortOrder, like every read method here delegates to its getter.
     */
    public int readSortOrder() {
        return getSortOrder();
    }

    public String readTags() {
        return getTags();
    }

    /**
     * Delegates to setSortOrder, like every update method here delegates to its setter.
     */
    public void updateSortOrder(int sortOrder) {
        setSortOrder(sortOrder);
    }

    public void updateTags(String tags) {
        setTags(tags);
    }

    public void updatePrice(double price) {
        setPrice(price);
    }

    public void updateColorId(int colorId) {
        setColorId(colorId);
    }

    public int readColorId() {

        return getColorId();
    }

    public void updateDescription(String description) {
        setDescription(description);
    }

    public String readName() {
        return getName();
    }

    public void updateId(int id) {
        setId(id);
    }

    public void updateName(String name) {
        setName(name);
    }

    public int readId() {
        return getId();
    }

    public String readDescription() {
        return getDescription();
    }

    public double readPrice() {
        return getPrice();
    }
}
