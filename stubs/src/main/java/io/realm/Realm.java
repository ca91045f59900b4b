/*
 * Keeps every object in static in-memory maps shared by all handles, so data ends with the
 * process, while Realm writes a database file; handles here are plain objects, not confined to a
 * thread and never closed.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stands in for Realm Java (io.realm): the real package needs an Android-only native library and
 * a Gradle bytecode plugin, so this is a small in-memory replacement with the members the app
 * calls. The store lives as long as the application given to {@link #init}: objects are kept per
 * class, {@code copyToRealmOrUpdate} replaces by {@code @PrimaryKey} field, queries run on dotted
 * field paths, one write transaction runs at a time, async transactions run on a worker thread
 * with their callbacks on the caller's looper, and change listeners are told on their looper after
 * a commit changed their results. As in Realm, results held on a looper thread see another
 * thread's commit once that looper has handled the commit's notice.
 */
public class Realm {

    private static final String TAG = "Realm";
    private static final Object STORE = new Object();
    private static final ReentrantLock WRITE = new ReentrantLock();
    private static final Map<Class<?>, List<RealmObject>> TABLES = new HashMap<>();
    private static final Map<Looper, LooperState> LOOPERS = new HashMap<>();
    private static final Map<Class<?>, Field[]> FIELDS = new ConcurrentHashMap<>();
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "realm-async");
        thread.setDaemon(true);
        return thread;
    });
    private static volatile long version;
    private static Context application;

    private final LooperState looperState;

    private Realm(LooperState looperState) {
        this.looperState = looperState;
    }

    /** Opens the store for this application; a new application starts with an empty store. */
    public static void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (STORE) {
            if (app == application) {
                return;
            }
            application = app;
            // Switching to another application context wipes every stored object here; Realm's
            // init keeps the data already in its file.
            TABLES.clear();
            version++;
            for (LooperState state : LOOPERS.values()) {
                state.observed.clear();
                state.delivered = version;
            }
        }
    }

    public static Realm getDefaultInstance() {
        synchronized (STORE) {
            if (application == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
            }
            Looper looper = Looper.myLooper();
            LooperState state = null;
            if (looper != null) {
                state = LOOPERS.get(looper);
                if (state == null) {
                    state = new LooperState(looper);
                    LOOPERS.put(looper, state);
                }
            }
            // Each call builds a fresh handle that any thread may use, with no reference count or
            // close; Realm hands back a cached per-thread instance, needs it closed, and throws
            // when it is used from another thread.
            return new Realm(state);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        if (WRITE.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        WRITE.lock();
    }

    public void commitTransaction() {
        commit(null, null);
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null, null);
    }

    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        // When the caller has no looper, onSuccess and onError run on the worker thread; Realm
        // throws instead, since it delivers such callbacks only on a looper thread. Nothing is
        // returned here, where Realm gives a RealmAsyncTask that can cancel the work.
        final LooperState caller = looperState;
        ASYNC.execute(() -> {
            Realm worker = new Realm(null);
            worker.beginTransaction();
            try {
                transaction.execute(worker);
            } catch (Throwable error) {
                // Writes the transaction made before throwing stay in the store; Realm cancels the
                // transaction and discards them.
                WRITE.unlock();
                post(caller, () -> {
                    if (onError != null) {
                        onError.onError(error);
                    } else {
                        Log.e(TAG, "Async transaction failed", error);
                    }
                });
                return;
            }
            worker.commit(caller, onSuccess == null ? null : onSuccess::onSuccess);
        });
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (primaryKey(object.getClass()) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        // The returned object is the stored instance itself, not a managed proxy, so later field
        // changes on it alter the store directly with no transaction check, where Realm throws
        // outside a transaction.
        return store(object);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> managed = new ArrayList<>();
        for (E object : objects) {
            managed.add(copyToRealmOrUpdate(object));
        }
        return managed;
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        if (primaryKey(clazz) != null) {
            throw new IllegalArgumentException("'" + clazz.getSimpleName() + "' has a primary key, use 'createObject(Class<E>, Object)' instead.");
        }
        E object = newInstance(clazz);
        add(object);
        return object;
    }

    public <E extends RealmObject> E copyFromRealm(E object) {
        if (object == null || !object.managed) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        return detach(object);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copyFromRealm(object));
        }
        return copies;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        synchronized (STORE) {
            List<RealmObject> table = TABLES.remove(clazz);
            if (table != null) {
                for (RealmObject object : table) {
                    object.managed = false;
                }
            }
            version++;
        }
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    // ---- store ------------------------------------------------------------------------------

    /** then runs on the caller's looper once the commit is delivered there (at once without a looper). */
    private void commit(LooperState caller, Runnable then) {
        checkInTransaction();
        long committed;
        List<LooperState> states;
        synchronized (STORE) {
            committed = ++version;
            states = new ArrayList<>(LOOPERS.values());
        }
        if (looperState != null) {
            looperState.delivered = committed;
        }
        WRITE.unlock();
        for (LooperState state : states) {
            boolean callerHere = then != null && state == caller;
            state.handler.post(() -> {
                state.deliver(committed);
                if (callerHere) {
                    then.run();
                }
            });
        }
        if (caller == null && then != null) {
            then.run();
        }
    }

    private static void post(LooperState state, Runnable runnable) {
        if (state == null) {
            runnable.run();
        } else {
            state.handler.post(runnable);
        }
    }

    long visibleVersion() {
        if (looperState == null || WRITE.isHeldByCurrentThread()) {
            return version;
        }
        return looperState.delivered;
    }

    void observe(RealmResults<?> results) {
        if (looperState == null) {
            throw new IllegalStateException("Listeners can only be added on a thread with a Looper.");
        }
        if (!looperState.observed.contains(results)) {
            looperState.observed.add(results);
        }
    }

    void unobserve(RealmResults<?> results) {
        if (looperState != null) {
            looperState.observed.remove(results);
        }
    }

    static void checkInTransaction() {
        if (!WRITE.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    static <E extends RealmObject> List<E> evaluate(Class<E> clazz, RealmQuery<E> query) {
        List<E> rows = new ArrayList<>();
        synchronized (STORE) {
            List<RealmObject> table = TABLES.get(clazz);
            if (table != null) {
                for (RealmObject object : table) {
                    if (query.matches(object)) {
                        rows.add(clazz.cast(object));
                    }
                }
            }
        }
        return rows;
    }

    static void remove(RealmObject object) {
        synchronized (STORE) {
            List<RealmObject> table = TABLES.get(object.getClass());
            if (table != null) {
                for (int i = 0; i < table.size(); i++) {
                    if (table.get(i) == object) {
                        table.remove(i);
                        break;
                    }
                }
            }
            object.managed = false;
            version++;
        }
    }

    private static void add(RealmObject object) {
        synchronized (STORE) {
            object.managed = true;
            TABLES.computeIfAbsent(object.getClass(), c -> new ArrayList<>()).add(object);
            version++;
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E store(E source) {
        if (source.managed) {
            return source;
        }
        Class<E> clazz = (Class<E>) source.getClass();
        Field key = primaryKey(clazz);
        E target = null;
        if (key != null) {
            Object id = read(key, source);
            synchronized (STORE) {
                List<RealmObject> table = TABLES.get(clazz);
                if (table != null) {
                    for (RealmObject object : table) {
                        if (Objects.equals(read(key, object), id)) {
                            target = (E) object;
                            break;
                        }
                    }
                }
            }
        }
        boolean fresh = target == null;
        if (fresh) {
            target = newInstance(clazz);
        }
        for (Field field : fields(clazz)) {
            Object value = read(field, source);
            if (value instanceof RealmObject) {
                value = store((RealmObject) value);
            } else if (value instanceof Collection) {
                RealmList<Object> list = new RealmList<>();
                for (Object element : (Collection<?>) value) {
                    list.add(element instanceof RealmObject ? store((RealmObject) element) : element);
                }
                value = list;
            }
            write(field, target, value);
        }
        if (fresh) {
            add(target);
        } else {
            synchronized (STORE) {
                version++;
            }
        }
        return target;
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E detach(E source) {
        E copy = newInstance((Class<E>) source.getClass());
        for (Field field : fields(source.getClass())) {
            Object value = read(field, source);
            if (value instanceof RealmObject) {
                value = detach((RealmObject) value);
            } else if (value instanceof Collection) {
                RealmList<Object> list = new RealmList<>();
                for (Object element : (Collection<?>) value) {
                    list.add(element instanceof RealmObject ? detach((RealmObject) element) : element);
                }
                value = list;
            }
            write(field, copy, value);
        }
        return copy;
    }

    /** A plain text form of stored values, compared to tell whether results changed. */
    static void describe(Object value, StringBuilder out) {
        if (value instanceof RealmObject) {
            out.append(value.getClass().getName()).append('{');
            for (Field field : fields(value.getClass())) {
                describe(read(field, value), out);
                out.append(';');
            }
            out.append('}');
        } else if (value instanceof Collection) {
            out.append('[');
            for (Object element : (Collection<?>) value) {
                describe(element, out);
                out.append(';');
            }
            out.append(']');
        } else {
            out.append(value);
        }
    }

    static Field[] fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            List<Field> fields = new ArrayList<>();
            for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field field : k.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            return fields.toArray(new Field[0]);
        });
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(clazz.getName() + " needs a constructor without arguments", e);
        }
    }

    private static final class LooperState {
        final Handler handler;
        final List<RealmResults<?>> observed = new CopyOnWriteArrayList<>();
        volatile long delivered = version;

        LooperState(Looper looper) {
            handler = new Handler(looper);
        }

        void deliver(long committed) {
            if (committed > delivered) {
                delivered = committed;
            }
            for (RealmResults<?> results : observed) {
                results.notifyIfChanged();
            }
        }
    }
}
