// Stand-in for Realm's RealmResults: the rows a query
// found; they are the stored objects, so changing one inside a transaction changes the store.
package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> rows;

    RealmResults(Realm realm, Class<E> clazz, List<E> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /**
     * Removes these rows from the store; true when there were any.
     */
    public boolean deleteAllFromRealm() {
        synchronized (realm) {
            realm.checkInTransaction();
            Set<RealmObject> doomed = Collections.newSetFromMap(new IdentityHashMap<RealmObject, Boolean>());
            doomed.addAll(rows);
            realm.table(clazz).removeIf(doomed::contains);
        }
        boolean deleted = !rows.isEmpty();
        rows.clear();
        return deleted;
    }
}
