package io.realm;

/**
 * Stand-in for Realm's base class of stored types (see {@link Realm}). An object handed out by a
 * query or a copy into the store is managed: it is the stored object itself.
 */
public abstract class RealmObject {

    transient boolean managed;

    public final void deleteFromRealm() {
        if (!managed) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        Realm.checkInTransaction();
        Realm.remove(this);
    }
}
