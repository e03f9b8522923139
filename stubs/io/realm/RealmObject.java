// Stand-in for Realm's RealmObject: the base class of the stored row
// classes. Rows are kept as the objects themselves and written to the store file with Java
// serialization, so the base class only makes them serializable.
package io.realm;

import java.io.Serializable;

public abstract class RealmObject implements Serializable {
}
