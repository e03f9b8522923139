/*
 * A clothing item stored with Realm: an id, a name and an x/y position.
 */
package app.model;

import io.realm.RealmObject;

public class ClothesItem extends RealmObject {
    private String name;

    private int id;

    private int positionX;

    private int positionY;

    /**
     * Realm needs a public no-argument constructor; fields start at 0 or null and are filled
     * through the setters.
     */
    public ClothesItem() {

    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPositionX() {
        return positionX;
    }

    public void setPositionX(int positionX) {
        this.positionX = positionX;
    }

    public int getPositionY() {
        return positionY;
    }

    public void setPositionY(int positionY) {
        this.positionY = positionY;
    }

    /**
     * The update methods only delegate to the matching setters, so each pair writes the same
     * field.
     */
    public void updateId(int id) {
        setId(id);
    }

    public void updateName(String name) {
        setName(name);
    }

    public void updatePositionX(int positionX) {
        setPositionX(positionX);
    }

    public void updatePositionY(int positionY) {
        setPositionY(positionY);
    }
}
