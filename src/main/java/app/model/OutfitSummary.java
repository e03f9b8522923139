/*
 * A Realm-stored summary with an id, a title and tag ids kept as one ";"-joined string. getTitle
 * and getId read through the getStored methods.
 */
package app.model;

import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.List;

public class OutfitSummary extends RealmObject {
    private String title;

    private String tagIds;

    private int id;

    public OutfitSummary() {

    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTagIds(String tagIds) {
        this.tagIds = tagIds;
    }

    public void updateId(int id) {
        setId(id);
    }

    public String getTitle() {
        return getStoredTitle();
    }

    public void applyTitle(String title) {
        setTitle(title);
    }

    public void applyTagIds(String tagIds) {
        setTagIds(tagIds);
    }

    public int getId() {
        return getStoredId();
    }

    /**
     * Splits the stored text on ";" and silently skips pieces that do not parse: "4;x;9" gives [4,
     * 9] and "" gives an empty list.
     */
    public List<Integer> getTagIds() {
        List<Integer> tagIds = new ArrayList<>();
        for (String tagId : getTagIdsText().split(";")) {
            try {
                tagIds.add(Integer.parseInt(tagId));
            } catch (NumberFormatException ignored) {
            }
        }
        return tagIds;
    }

    public String getStoredTitle() {
        return title;
    }

    public int getStoredId() {
        return id;
    }

    public String getTagIdsText() {
        return tagIds;
    }
}
