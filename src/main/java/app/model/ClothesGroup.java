/*
 * A labelled group of clothing item ids that can be written out as one string.
 */
package app.model;

import java.util.List;

public class ClothesGroup {
    private int id;
    private String label;
    private List<Integer> itemIds;

    public ClothesGroup(int id, List<Integer> itemIds, String label) {
        this.id = id;
        // The list passed in is stored as given, so later changes to that list show up here.
        this.itemIds = itemIds;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setItemIds(List<Integer> itemIds) {
        this.itemIds = itemIds;
    }

    public int getId() {
        return id;
    }

    public List<Integer> getItemIds() {
        return itemIds;
    }

    /**
     * Joins the ids with ";" and no trailing separator: [3, 7, 12] gives "3;7;12", and an empty
     * list gives "".
     */
    public String formatItemIds() {
        String joined = "";
        for (Integer itemId : itemIds) {
            if (!joined.isEmpty()) joined += ";";
            joined += itemId;
        }
        return joined;
    }
}
