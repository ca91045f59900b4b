/*
 * Each condition keeps a reflected field path, checked when it is added, and a test on the value
 * at the path's end; an object matches when all conditions of any one group hold.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Stand-in for Realm's query builder (see {@link Realm}). Conditions are joined by AND;
 * {@link #or()} starts another group of AND-joined conditions. Field names may be dotted paths
 * through linked objects; a condition on a path through a null link does not match.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<List<Condition>> groups = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.add(new ArrayList<>());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        if (casing == Case.INSENSITIVE && value != null) {
            String needle = value.toLowerCase(Locale.ROOT);
            return add(fieldName, v -> v instanceof String && ((String) v).toLowerCase(Locale.ROOT).contains(needle));
        }
        return add(fieldName, v -> v instanceof String && value != null && ((String) v).contains(value));
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<>());
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, this);
    }

    public E findFirst() {
        List<E> rows = evaluate();
        return rows.isEmpty() ? null : rows.get(0);
    }

    List<E> evaluate() {
        return Realm.evaluate(clazz, this);
    }

    boolean matches(RealmObject object) {
        for (List<Condition> group : groups) {
            boolean all = true;
            for (Condition condition : group) {
                if (!condition.matches(object)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> test) {
        String[] names = fieldName.split("\\.");
        Field[] path = new Field[names.length];
        Class<?> owner = clazz;
        for (int i = 0; i < names.length; i++) {
            path[i] = owner == null ? null : Realm.field(owner, names[i]);
            if (path[i] == null) {
                throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '" + clazz.getSimpleName() + "'.");
            }
            // In this stub a path cannot go through a RealmList field, so such a name throws,
            // whereas Realm queries through list links.
            owner = RealmObject.class.isAssignableFrom(path[i].getType()) ? path[i].getType() : null;
        }
        groups.get(groups.size() - 1).add(new Condition(path, test));
        return this;
    }

    private static final class Condition {
        final Field[] path;
        final Predicate<Object> test;

        Condition(Field[] path, Predicate<Object> test) {
            this.path = path;
            this.test = test;
        }

        boolean matches(Object object) {
            Object value = object;
            for (Field field : path) {
                if (value == null) {
                    return false;
                }
                value = Realm.read(field, value);
            }
            return test.test(value);
        }
    }
}
