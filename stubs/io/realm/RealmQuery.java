// Stand-in for Realm's RealmQuery: equalTo conditions
// on the rows' fields, looked up by name; an unknown field name fails as in Realm.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Rows are filtered in memory by reading the stored objects' fields through reflection, and
 * findAll returns a fixed list taken when it runs, unlike Realm, whose results are live and follow
 * later changes to the store.
 */
public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<Field>();
    private final List<Object> values = new ArrayList<Object>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /**
     * equalTo on a String field
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        Field field = field(fieldName);
        if (field.getType() != String.class)
            throw new IllegalArgumentException("Field '" + fieldName + "' is not a String field.");
        fields.add(field);
        values.add(value);
        return this;
    }

    /**
     * equalTo on an integer field
     */
    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        Field field = field(fieldName);
        if (!isInteger(field.getType()))
            throw new IllegalArgumentException("Field '" + fieldName + "' is not an integer field.");
        fields.add(field);
        values.add(value);
        return this;
    }

    /**
     * The matching rows, in the order they were added.
     */
    public RealmResults<E> findAll() {
        List<E> rows = new ArrayList<E>();
        synchronized (realm) {
            for (RealmObject row : realm.table(clazz)) {
                if (matches(row))
                    rows.add(clazz.cast(row));
            }
        }
        return new RealmResults<E>(realm, clazz, rows);
    }

    /**
     * The largest value of a numeric field among the matching rows, null when none match.
     */
    public Number max(String fieldName) {
        Field field = field(fieldName);
        Class<?> type = field.getType();
        boolean floating = type == double.class || type == float.class || type == Double.class || type == Float.class;
        if (!floating && !isInteger(type))
            throw new IllegalArgumentException("Field '" + fieldName + "' is not a number field.");

        Number max = null;
        for (E row : findAll()) {
            Number value = (Number) get(field, row);
            if (value == null)
                continue;
            if (floating && (max == null || value.doubleValue() > max.doubleValue()))
                max = value.doubleValue();
            else if (!floating && (max == null || value.longValue() > max.longValue()))
                max = value.longValue();
        }
        return max;
    }

    private boolean matches(RealmObject row) {
        for (int i = 0; i < fields.size(); i++) {
            Object value = get(fields.get(i), row);
            Object wanted = values.get(i);
            if (wanted instanceof Number) {
                if (!(value instanceof Number) || ((Number) value).longValue() != ((Number) wanted).longValue())
                    return false;
            } else if (!Objects.equals(value, wanted)) {
                return false;
            }
        }
        return true;
    }

    private static Object get(Field field, Object row) {
        try {
            return field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isInteger(Class<?> type) {
        return type == int.class || type == long.class || type == short.class || type == byte.class
                || type == Integer.class || type == Long.class || type == Short.class || type == Byte.class;
    }

    /**
     * Only a field declared on the row class or one of its superclasses is found, so a dotted link
     * path such as "owner.name", which Realm accepts, fails here with an invalid query.
     */
    private Field field(String fieldName) {
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '"
                + clazz.getSimpleName() + "'.");
    }
}
