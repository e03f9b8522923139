// Stand-in for Realm's RealmMigration: called when the store file was written under another
// schema version than the configuration asks for.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
