// Stand-in for Realm (io.realm.Realm): a small object
// store. The rows are the model objects themselves, one list per row class, kept in the file the
// configuration names (under the app's files directory) and written there with Java
// serialization on every commit. A file replaced on disk (a restored backup) is read again by the
// next Realm.getDefaultInstance().
package io.realm;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Realm {
    static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, Realm> instances = new HashMap<String, Realm>();

    final RealmConfiguration configuration;
    final HashMap<String, ArrayList<RealmObject>> tables = new HashMap<String, ArrayList<RealmObject>>();
    private boolean loaded = false;
    private boolean inTransaction = false;
    // lastModified and length of the file as last read or written; anything else was replaced
    private long fileModified, fileLength;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Remembers the application context whose files directory holds the store files.
     */
    public static synchronized void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /**
     * The store of the default configuration, read again from its file when the file changed on
     * disk since this store last read or wrote it.
     */
    public static synchronized Realm getDefaultInstance() {
        if (applicationContext == null)
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        if (defaultConfiguration == null)
            defaultConfiguration = new RealmConfiguration.Builder().build();

        String path = defaultConfiguration.file.getAbsolutePath();
        Realm realm = instances.get(path);
        if (realm == null) {
            realm = new Realm(defaultConfiguration);
            instances.put(path, realm);
        }
        realm.reloadIfChanged();
        return realm;
    }

    public String getPath() {
        return configuration.file.getAbsolutePath();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<E>(this, clazz);
    }

    public synchronized void beginTransaction() {
        if (inTransaction)
            throw new IllegalStateException("The Realm is already in a write transaction");
        inTransaction = true;
    }

    /**
     * Writes the whole store to its file.
     */
    public synchronized void commitTransaction() {
        checkInTransaction();
        save();
        inTransaction = false;
    }

    /**
     * A new row of the class, with its fields at their defaults, added to the store.
     */
    public synchronized <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        try {
            E row = clazz.getDeclaredConstructor().newInstance();
            table(clazz).add(row);
            return row;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create a row of " + clazz.getName(), e);
        }
    }

    void checkInTransaction() {
        if (!inTransaction)
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
    }

    synchronized ArrayList<RealmObject> table(Class<? extends RealmObject> clazz) {
        ArrayList<RealmObject> rows = tables.get(clazz.getName());
        if (rows == null) {
            rows = new ArrayList<RealmObject>();
            tables.put(clazz.getName(), rows);
        }
        return rows;
    }

    private synchronized void reloadIfChanged() {
        File file = configuration.file;
        if (inTransaction || (loaded && file.lastModified() == fileModified && file.length() == fileLength))
            return;

        tables.clear();
        long version = configuration.schemaVersion;
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                version = in.readLong();
                @SuppressWarnings("unchecked")
                HashMap<String, ArrayList<RealmObject>> stored = (HashMap<String, ArrayList<RealmObject>>) in.readObject();
                tables.putAll(stored);
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalStateException("Cannot read the Realm file " + file, e);
            }
        }
        loaded = true;
        fileModified = file.lastModified();
        fileLength = file.length();

        if (version != configuration.schemaVersion) {
            if (configuration.migration == null)
                throw new IllegalStateException("Migration is required: the file has schema version " + version
                        + ", the configuration " + configuration.schemaVersion);
            configuration.migration.migrate(new DynamicRealm(this), version, configuration.schemaVersion);
            save();
        }
    }

    private void save() {
        File file = configuration.file;
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeLong(configuration.schemaVersion);
            out.writeObject(tables);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write the Realm file " + file, e);
        }
        fileModified = file.lastModified();
        fileLength = file.length();
    }
}
