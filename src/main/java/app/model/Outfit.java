/*
 * An outfit with its category, image and thumbnail paths, price, item ids and one position array
 * per item. The format methods turn the lists into strings.
 */
package app.model;

import java.util.List;

public class Outfit {
    private int id, categoryId;
    private String image, thumb;
    private double price;
    private List<Integer> itemIds;
    /**
     * Each Integer array is written out whole by formatPositions, so arrays of any length are
     * accepted here.
     */
    private List<Integer[]> positions;

    public Outfit(int id, int categoryId, String image, String thumb, double price, List<Integer> itemIds,
                  List<Integer[]> positions) {
        this.id = id;
        this.categoryId = categoryId;
        this.image = image;
        this.thumb = thumb;
        this.price = price;
        this.itemIds = itemIds;
        this.positions = positions;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPositions(List<Integer[]> positions) {
        this.positions = positions;
    }

    public int getId() {
        return id;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setItemIds(List<Integer> itemIds) {
        this.itemIds = itemIds;
    }


    public List<Integer[]> getPositions() {
        return positions;
    }

    /**
     * Values inside an array are joined by ":" and arrays by ";": [[0,0,200,200],[10,20,50,60]]
     * gives "0:0:200:200;10:20:50:60". This matches the layout that OutfitDetail.parsePositions
     * reads, and an empty list gives "".
     */
    public String formatPositions() {
        String joined = "";
        for (Integer[] position : positions) {
            String item = "";
            for (Integer c : position) {
                if (!item.isEmpty()) item += ":";
                item += c;
            }
            if (!joined.isEmpty()) joined += ";";
            joined += item;
        }
        return joined;
    }

    /**
     * Same ";" join as ClothesGroup: [4, 9] gives "4;9".
     */
    public String formatItemIds() {
        String joined = "";
        for (Integer itemId : itemIds) {
            if (!joined.isEmpty()) joined += ";";
            joined += itemId;
        }
        return joined;
    }

    public List<Integer> getItemIds() {
        return itemIds;
    }

    public String getImage() {
        return image;
    }

    public double getPrice() {
        return price;
    }

    public String getThumb() {
        return thumb;
    }
}
