package io.realm;

/** Stand-in for Realm's listener (see {@link Realm}): told on its looper after a commit changed the results. */
public interface RealmChangeListener<T> {
    void onChange(T t);
}
