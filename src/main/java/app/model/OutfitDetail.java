/*
 * A Realm-stored outfit whose item ids and positions are each kept as a single string. The parse
 * methods turn those strings back into lists. The read and update methods only delegate to the
 * plain getters and setters.
 */
package app.model;

import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.List;

public class OutfitDetail extends RealmObject {
    private int id;

    private String name;

    private String description;

    private double price;

    /**
     * Ids joined by ";", such as "4;9", which parseItemIds reads back.
     */
    private String itemIds;
    /**
     * Entries joined by ";" with four ":"-separated numbers each, which parsePositions reads back.
     */
    private String positions;
    private int colorId;

    public OutfitDetail() {

    }

    public void setPositions(String positions) {
        this.positions = positions;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void updatePrice(double price) {
        setPrice(price);
    }

    public void setColorId(int colorId) {
        this.colorId = colorId;
    }

    public void setItemIds(String itemIds) {
        this.itemIds = itemIds;
    }

    /**
     * readId, readName and the other read methods return the same fields as their plain getters.
     */
    public int readId() {
        return getId();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void updateId(int id) {
        setId(id);
    }

    public int readColorId() {
        return getColorId();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void updateColorId(int colorId) {
        setColorId(colorId);
    }

    public int getId() {
        return id;
    }

    public int getColorId() {
        return colorId;
    }

    /**
     * Splits on ";" and parses each piece: "4;9" gives [4, 9]. An empty string splits to one empty
     * piece, so it throws NumberFormatException, as does any non-numeric piece.
     */
    public List<Integer> parseItemIds() {
        List<Integer> ids = new ArrayList<>();
        for (String id : getItemIds().split(";")) {
            ids.add(Integer.parseInt(id));
        }
        return ids;
    }

    public void updatePositions(String positions) {
        setPositions(positions);
    }

    /**
     * Each ";"-separated entry becomes an array of four values. "10:20:50:60;5:5" gives
     * [10,20,50,60] and [0,0,200,200]. An empty string yields one default entry, while a
     * non-numeric value in a four-part entry throws NumberFormatException.
     */
    public List<Integer[]> parsePositions() {
        List<Integer[]> positions = new ArrayList<>();
        for (String position : getPositions().split(";")) {
            Integer[] item = new Integer[4];

            String[] values = position.split(":");
            if (values.length == 4) {
                item[0] = Integer.parseInt(values[0]);
                item[1] = Integer.parseInt(values[1]);
                item[2] = Integer.parseInt(values[2]);
                item[3] = Integer.parseInt(values[3]);
            } else {
                // Entries without four values get a default 200x200 box at the origin
                item[0] = 0;
                item[1] = 0;
                item[2] = 200;
                item[3] = 200;
            }

            positions.add(item);
        }
        return positions;
    }

    public String getPositions() {
        return positions;
    }

    public String getItemIds() {
        return itemIds;
    }

    public void updateItemIds(String itemIds) {
        setItemIds(itemIds);
    }

    public String getName() {
        return name;
    }

    public String readName() {
        return getName();
    }

    public void updateName(String name) {
        setName(name);
    }

    public String getDescription() {
        return description;
    }

    public double readPrice() {
        return getPrice();
    }

    public void updateDescription(String description) {
        setDescription(description);

    }

    public double getPrice() {
        return price;
    }

    public String readDescription() {
        return getDescription();
    }
}
