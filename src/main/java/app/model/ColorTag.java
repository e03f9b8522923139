/*
 * A Realm-stored color entry with an id and a name, both set through setters.
 */
package app.model;

import io.realm.RealmObject;

public class ColorTag extends RealmObject {
    private String name;

    public ColorTag() {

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

    private int id;
}
