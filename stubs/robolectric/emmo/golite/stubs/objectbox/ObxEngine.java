// A stand-in for ObjectBox's native library, for machines it has no build for (see ObxStandIn): the
// in-memory store behind the shadows in ObxShadows. It knows entities only through the generated
// X_ EntityInfo classes (entity id, __ALL_PROPERTIES); a record is a map of property id -> value
// (Long for integer and boolean values, Double for floating point, String, byte[]). Native handles are
// keys of a handle table. Write transactions are serialized and can be rolled back; commit returns the
// changed entity type ids, so ObjectBox's Java-side observers fire.
package emmo.golite.stubs.objectbox;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Predicate;

final class ObxEngine {
    private ObxEngine() {}

    static final Map<Long, Object> HANDLES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(1);

    static long put(Object o) { long h = NEXT.getAndIncrement(); HANDLES.put(h, o); return h; }
    @SuppressWarnings("unchecked")
    static <T> T get(long h) {
        Object o = HANDLES.get(h);
        if (o == null) throw new IllegalStateException("ObjectBox stand-in: no object for handle " + h);
        return (T) o;
    }
    static void drop(long h) { HANDLES.remove(h); }

    /** An entity type, read from its generated X_ class. */
    static final class Ent {
        final int id; final Class<?> cls; final Property<?>[] props; final Field[] fields; final Field boxStoreField;
        final Map<Integer, Property<?>> byId = new HashMap<>();
        Ent(Class<?> cls) throws Exception {
            this.cls = cls;
            EntityInfo<?> info = (EntityInfo<?>) Class.forName(cls.getName() + "_", true, cls.getClassLoader()).getField("__INSTANCE").get(null);
            id = info.getEntityId();
            props = info.getAllProperties();
            fields = new Field[props.length];
            for (int i = 0; i < props.length; i++) { fields[i] = field(cls, props[i].name); byId.put(props[i].id, props[i]); }
            boxStoreField = field(cls, "__boxStore");
        }
        static Field field(Class<?> c, String name) {
            for (; c != null; c = c.getSuperclass()) {
                try { Field f = c.getDeclaredField(name); f.setAccessible(true); return f; } catch (NoSuchFieldException ignored) { }
            }
            return null;
        }
        Object newInstance() throws Exception {
            Constructor<?> k = null;
            for (Constructor<?> c : cls.getDeclaredConstructors()) {
                Class<?>[] t = c.getParameterTypes();
                if (t.length == 0) { k = c; break; }
                if (t[t.length - 1].getName().equals("kotlin.jvm.internal.DefaultConstructorMarker")) k = c;
            }
            if (k == null) throw new IllegalStateException("ObjectBox stand-in: no usable constructor in " + cls);
            k.setAccessible(true);
            Class<?>[] t = k.getParameterTypes();
            Object[] a = new Object[t.length];
            // Kotlin's defaults constructor: every mask bit set, so each parameter takes its default
            int masks = 0, n = t.length - 1;
            while (t.length > 0 && masks * 32 < n - masks) masks++;
            for (int i = 0; i < t.length; i++) a[i] = i >= n - masks && i < n ? -1 : zero(t[i]);
            return k.newInstance(a);
        }
    }

    static Object zero(Class<?> t) {
        if (!t.isPrimitive()) return null;
        if (t == boolean.class) return false;
        if (t == char.class) return (char) 0;
        if (t == long.class) return 0L;
        if (t == float.class) return 0f;
        if (t == double.class) return 0d;
        if (t == int.class) return 0;
        if (t == short.class) return (short) 0;
        return (byte) 0;
    }

    static Object convert(Class<?> t, Object v) {
        if (!(v instanceof Number)) return v;
        Number n = (Number) v;
        if (t == long.class || t == Long.class) return n.longValue();
        if (t == int.class || t == Integer.class) return n.intValue();
        if (t == boolean.class || t == Boolean.class) return n.longValue() != 0;
        if (t == double.class || t == Double.class) return n.doubleValue();
        if (t == float.class || t == Float.class) return n.floatValue();
        if (t == short.class || t == Short.class) return n.shortValue();
        if (t == byte.class || t == Byte.class) return n.byteValue();
        if (t == char.class || t == Character.class) return (char) n.intValue();
        if (t == Date.class) return new Date(n.longValue());
        return v;
    }

    /** One store: a table (id -> record) per entity type. */
    static final class Db {
        final Map<Integer, ConcurrentSkipListMap<Long, Map<Integer, Object>>> tables = new ConcurrentHashMap<>();
        final Map<String, Ent> byName = new ConcurrentHashMap<>();
        final Map<Integer, Ent> byId = new ConcurrentHashMap<>();
        final Map<Integer, AtomicLong> seq = new ConcurrentHashMap<>();
        final ReentrantLock writer = new ReentrantLock();

        ConcurrentSkipListMap<Long, Map<Integer, Object>> table(int entityId) {
            return tables.computeIfAbsent(entityId, k -> new ConcurrentSkipListMap<>());
        }
        Ent ent(int entityId) { return Objects.requireNonNull(byId.get(entityId), "entity " + entityId); }
    }

    static final class Tx {
        final Db db; final boolean readOnly; final Thread owner = Thread.currentThread();
        boolean active = true, recycled, locked;
        final Set<Integer> changed = new LinkedHashSet<>();
        final Map<Integer, Map<Long, Map<Integer, Object>>> undo = new HashMap<>();
        Tx(Db db, boolean readOnly) {
            this.db = db; this.readOnly = readOnly;
            if (!readOnly) { db.writer.lock(); locked = true; }
        }
        /** the table of an entity type, about to change in this transaction */
        ConcurrentSkipListMap<Long, Map<Integer, Object>> write(int entityId) {
            if (readOnly) throw new IllegalStateException("ObjectBox stand-in: write in a read transaction");
            // Changes go straight into the shared table, and a copy is kept only for abort. So a
            // read transaction on another thread already sees uncommitted writes, whereas
            // ObjectBox's own readers see only committed data.
            ConcurrentSkipListMap<Long, Map<Integer, Object>> t = db.table(entityId);
            if (changed.add(entityId)) undo.put(entityId, new TreeMap<>(t));
            return t;
        }
        int[] commit() {
            int[] ids = changed.stream().mapToInt(Integer::intValue).toArray();
            changed.clear(); undo.clear(); end();
            return ids;
        }
        void abort() {
            for (Map.Entry<Integer, Map<Long, Map<Integer, Object>>> e : undo.entrySet()) {
                ConcurrentSkipListMap<Long, Map<Integer, Object>> t = db.table(e.getKey());
                t.clear(); t.putAll(e.getValue());
            }
            changed.clear(); undo.clear(); end();
        }
        void end() {
            active = false;
            if (locked && db.writer.isHeldByCurrentThread()) { db.writer.unlock(); locked = false; }
        }
    }

    /** A cursor: an entity type within a transaction; collects the values of one put. */
    static final class Cur {
        final Tx tx; final Ent ent; Object boxStore; Map<Integer, Object> pending; long pos;
        Cur(Tx tx, Ent ent, Object boxStore) { this.tx = tx; this.ent = ent; this.boxStore = boxStore; }
        ConcurrentSkipListMap<Long, Map<Integer, Object>> table() { return tx.db.table(ent.id); }

        void collect(long key, int flags, Object... idValuePairs) {
            if ((flags & 1) != 0 || pending == null) pending = new HashMap<>();
            for (int i = 0; i < idValuePairs.length; i += 2) {
                int pid = (Integer) idValuePairs[i];
                if (pid == 0) continue;
                Object v = idValuePairs[i + 1];
                if (v instanceof Float) v = ((Float) v).doubleValue();
                else if (v instanceof Integer) v = ((Integer) v).longValue();
                pending.put(pid, v);
            }
        }
        long complete(long key) {
            AtomicLong s = tx.db.seq.computeIfAbsent(ent.id, k -> new AtomicLong());
            // A non-zero key is stored as given and only raises the sequence, so a put with a
            // freshly chosen id succeeds here. ObjectBox rejects an id at or above its sequence
            // unless the id property is marked assignable.
            long id = key != 0 ? key : s.incrementAndGet();
            s.accumulateAndGet(id, Math::max);
            write().put(id, Collections.unmodifiableMap(pending));
            pending = null;
            return id;
        }
        ConcurrentSkipListMap<Long, Map<Integer, Object>> write() { return tx.write(ent.id); }

        /** the entity object of a record, fields set by property name */
        Object entity(Ent e, long id, Map<Integer, Object> rec) {
            if (rec == null) return null;
            try {
                Object o = e.newInstance();
                for (int i = 0; i < e.props.length; i++) {
                    Field f = e.fields[i];
                    if (f == null) continue;
                    Object v = e.props[i].isId ? (Object) id : rec.get(e.props[i].id);
                    v = convert(f.getType(), v);
                    if (v != null || !f.getType().isPrimitive()) f.set(o, v);
                }
                if (e.boxStoreField != null) e.boxStoreField.set(o, boxStore);
                return o;
            } catch (Exception ex) {
                throw new RuntimeException("ObjectBox stand-in: can't build " + e.cls.getName(), ex);
            }
        }
        Object entity(long id) { return entity(ent, id, table().get(id)); }
        List<Object> entities(Ent e, Collection<Map.Entry<Long, Map<Integer, Object>>> rows) {
            List<Object> out = new ArrayList<>(rows.size());
            for (Map.Entry<Long, Map<Integer, Object>> r : rows) out.add(entity(e, r.getKey(), r.getValue()));
            return out;
        }
    }

    // ---- queries ----

    static int compare(Object a, Object b, boolean caseSensitive) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
        if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String && b instanceof String) return caseSensitive ? ((String) a).compareTo((String) b) : ((String) a).compareToIgnoreCase((String) b);
        if (a instanceof byte[] && b instanceof byte[]) return Arrays.compare((byte[]) a, (byte[]) b);
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    static String fold(Object s, boolean caseSensitive) {
        return s == null ? null : caseSensitive ? s.toString() : s.toString().toLowerCase(Locale.ROOT);
    }

    /** a condition on one property's value */
    static Predicate<Map<Integer, Object>> on(int propertyId, Predicate<Object> test) {
        return rec -> test.test(rec.get(propertyId));
    }

    static final class Builder {
        final Db db; final Ent ent; final List<Long> conditions = new ArrayList<>();
        Comparator<Map.Entry<Long, Map<Integer, Object>>> order;
        Builder(Db db, Ent ent) { this.db = db; this.ent = ent; }

        long add(Predicate<Map<Integer, Object>> p) { long h = put(p); conditions.add(h); return h; }

        long combine(long a, long b, boolean or) {
            Predicate<Map<Integer, Object>> pa = get(a), pb = get(b);
            conditions.remove(a); conditions.remove(b);
            return add(or ? pa.or(pb) : pa.and(pb));
        }

        void order(int propertyId, int flags) {
            // Only ObjectBox's DESCENDING (1), CASE_SENSITIVE (2) and NULLS_LAST (8) order flags
            // are read. Its UNSIGNED (4) and NULLS_ZERO (16) flags have no effect here, so
            // unsigned values sort as signed and nulls are not treated as zero.
            boolean cs = (flags & 2) != 0, desc = (flags & 1) != 0, nullsLast = (flags & 8) != 0;
            Comparator<Map.Entry<Long, Map<Integer, Object>>> c = (x, y) -> {
                Object a = x.getValue().get(propertyId), b = y.getValue().get(propertyId);
                if (nullsLast && (a == null) != (b == null)) return a == null ? 1 : -1;
                int r = compare(a, b, cs);
                return desc ? -r : r;
            };
            order = order == null ? c : order.thenComparing(c);
        }

        Query build() {
            Predicate<Map<Integer, Object>> all = rec -> true;
            for (long h : conditions) all = all.and(get(h));
            return new Query(ent, all, order);
        }
    }

    static final class Query {
        final Ent ent; final Predicate<Map<Integer, Object>> where; final Comparator<Map.Entry<Long, Map<Integer, Object>>> order;
        Query(Ent ent, Predicate<Map<Integer, Object>> where, Comparator<Map.Entry<Long, Map<Integer, Object>>> order) {
            this.ent = ent; this.where = where; this.order = order;
        }
        List<Map.Entry<Long, Map<Integer, Object>>> rows(Cur c, long offset, long limit) {
            List<Map.Entry<Long, Map<Integer, Object>>> out = new ArrayList<>();
            for (Map.Entry<Long, Map<Integer, Object>> e : c.tx.db.table(ent.id).entrySet()) if (where.test(e.getValue())) out.add(e);
            if (order != null) out.sort(order);
            int from = (int) Math.min(offset, out.size());
            int to = limit > 0 ? (int) Math.min(out.size(), from + limit) : out.size();
            return out.subList(from, to);
        }
    }
}
