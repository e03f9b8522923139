// Stand-in for Realm's DynamicRealm: the view of the store handed to a RealmMigration.
package io.realm;

import java.util.Set;
import java.util.TreeSet;

public class DynamicRealm {
    private final Realm realm;

    DynamicRealm(Realm realm) {
        this.realm = realm;
    }

    /**
     * The names of the row classes held in the store file.
     */
    public Set<String> getSchema() {
        return new TreeSet<String>(realm.tables.keySet());
    }
}
