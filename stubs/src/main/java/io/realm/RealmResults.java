/*
 * Holds a query and caches its rows, running it again once the Realm's visible version moves;
 * listeners are told only when the rows' described form changes.
 */
package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Realm's live query results (see {@link Realm}): read-only, re-run when the store
 * has changed as seen from the owning thread; listeners are told on that thread's looper.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final RealmQuery<E> query;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    private List<E> rows;
    private long evaluatedAt;
    private String lastTold;

    RealmResults(Realm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.query = query;
    }

    private List<E> rows() {
        long visible = realm.visibleVersion();
        if (rows == null || visible != evaluatedAt) {
            rows = query.evaluate();
            evaluatedAt = visible;
        }
        return rows;
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(rows()).iterator();
    }

    public boolean isLoaded() {
        // This is always true in this stub, whereas Realm returns false for an async query that is
        // still loading.
        return true;
    }

    public boolean deleteAllFromRealm() {
        Realm.checkInTransaction();
        List<E> all = rows();
        for (E object : all) {
            Realm.remove(object);
        }
        return !all.isEmpty();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        realm.observe(this);
        if (listeners.isEmpty()) {
            lastTold = describe();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            realm.unobserve(this);
        }
    }

    void notifyIfChanged() {
        String now = describe();
        if (!now.equals(lastTold)) {
            lastTold = now;
            for (RealmChangeListener<RealmResults<E>> listener : listeners) {
                listener.onChange(this);
            }
        }
    }

    private String describe() {
        StringBuilder out = new StringBuilder();
        Realm.describe(rows(), out);
        return out.toString();
    }
}
