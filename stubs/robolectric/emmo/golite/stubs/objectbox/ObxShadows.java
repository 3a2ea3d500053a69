// A stand-in for ObjectBox's native library, for machines it has no build for (see ObxStandIn):
// Robolectric shadows that route the native methods of ObjectBox's Java classes, those the app reaches,
// to the in-memory engine ObxEngine. Native methods not listed here return 0/null/false.
package emmo.golite.stubs.objectbox;

import emmo.golite.stubs.objectbox.ObxEngine.*;
import java.util.*;
import java.util.function.Predicate;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public final class ObxShadows {
    private ObxShadows() {}

    static final Class<?>[] ALL = {Loader.class, Store.class, Transaction.class, Cursor.class, Builder.class, Query.class};

    /** the library is not loaded at all */
    @Implements(className = "io.objectbox.internal.NativeLibraryLoader", isInAndroidSdk = false)
    public static class Loader {
        @Implementation protected static void __staticInitializer__() { }
    }

    @Implements(className = "io.objectbox.BoxStore", isInAndroidSdk = false)
    public static class Store {
        @Implementation protected static String nativeGetVersion() { return "4.3.1 (in-memory stand-in)"; }
        /**
         * The options and model bytes are ignored, and each call makes a new empty store.
         * Reopening a directory therefore finds none of the data saved there before, unlike
         * ObjectBox, which reads its database files.
         */
        @Implementation protected static long nativeCreateWithFlatOptions(byte[] options, byte[] model) { return ObxEngine.put(new Db()); }
        /**
         * This is always false, so a store opened with the read-only option still accepts writes
         * here, where ObjectBox would refuse them.
         */
        @Implementation protected static boolean nativeIsReadOnly(long store) { return false; }
        @Implementation protected static void nativeDelete(long store) { ObxEngine.drop(store); }
        @Implementation protected static void nativeDropAllData(long store) { ObxEngine.<Db>get(store).tables.clear(); }
        /**
         * This reports success without touching the disk, whereas ObjectBox deletes the database
         * files in that directory.
         */
        @Implementation protected static boolean nativeRemoveDbFiles(String dir, boolean removeDir) { return true; }
        @Implementation protected static long nativeBeginTx(long store) { return ObxEngine.put(new Tx(ObxEngine.get(store), false)); }
        @Implementation protected static long nativeBeginReadTx(long store) { return ObxEngine.put(new Tx(ObxEngine.get(store), true)); }
        @Implementation protected static int nativeRegisterEntityClass(long store, String name, Class<?> cls) throws Exception {
            Db db = ObxEngine.get(store);
            Ent e = new Ent(cls);
            db.byName.put(name, e);
            db.byId.put(e.id, e);
            return e.id;
        }
    }

    @Implements(className = "io.objectbox.Transaction", isInAndroidSdk = false)
    public static class Transaction {
        @Implementation protected void nativeDestroy(long tx) { Tx t = ObxEngine.get(tx); if (t.locked) t.abort(); ObxEngine.drop(tx); }
        @Implementation protected int[] nativeCommit(long tx) { return ObxEngine.<Tx>get(tx).commit(); }
        @Implementation protected void nativeAbort(long tx) { ObxEngine.<Tx>get(tx).abort(); }
        @Implementation protected void nativeReset(long tx) { renew(tx); }
        @Implementation protected void nativeRecycle(long tx) { Tx t = ObxEngine.get(tx); t.recycled = true; t.active = false; }
        @Implementation protected void nativeRenew(long tx) { renew(tx); }
        private static void renew(long tx) { Tx t = ObxEngine.get(tx); t.recycled = false; t.active = true; }
        @Implementation protected long nativeCreateCursor(long tx, String name, Class<?> cls) {
            Tx t = ObxEngine.get(tx);
            return ObxEngine.put(new Cur(t, Objects.requireNonNull(t.db.byName.get(name), name), null));
        }
        @Implementation protected boolean nativeIsActive(long tx) { return ObxEngine.<Tx>get(tx).active; }
        @Implementation protected boolean nativeIsOwnerThread(long tx) { return ObxEngine.<Tx>get(tx).owner == Thread.currentThread(); }
        @Implementation protected boolean nativeIsRecycled(long tx) { return ObxEngine.<Tx>get(tx).recycled; }
        @Implementation protected boolean nativeIsReadOnly(long tx) { return ObxEngine.<Tx>get(tx).readOnly; }
    }

    @Implements(className = "io.objectbox.Cursor", isInAndroidSdk = false)
    public static class Cursor {
        @Implementation protected void nativeDestroy(long cursor) { ObxEngine.drop(cursor); }
        @Implementation protected void nativeSetBoxStoreForEntities(long cursor, Object boxStore) { ObxEngine.<Cur>get(cursor).boxStore = boxStore; }
        @Implementation protected long nativeRenew(long cursor) { return cursor; }
        @Implementation protected long nativeGetCursorFor(long cursor, int entityId) {
            Cur c = ObxEngine.get(cursor);
            return ObxEngine.put(new Cur(c.tx, c.tx.db.ent(entityId), c.boxStore));
        }
        @Implementation protected int nativePropertyId(long cursor, String name) {
            for (io.objectbox.Property<?> p : ObxEngine.<Cur>get(cursor).ent.props) if (p.dbName.equals(name) || p.name.equals(name)) return p.id;
            return 0;
        }
        @Implementation protected static Object nativeGetEntity(long cursor, long id) { return ObxEngine.<Cur>get(cursor).entity(id); }
        @Implementation protected static Object nativeFirstEntity(long cursor) { return step(cursor, Long.MIN_VALUE); }
        @Implementation protected static Object nativeNextEntity(long cursor) { return step(cursor, ObxEngine.<Cur>get(cursor).pos); }
        private static Object step(long cursor, long after) {
            Cur c = ObxEngine.get(cursor);
            Map.Entry<Long, Map<Integer, Object>> e = c.table().higherEntry(after);
            if (e == null) return null;
            c.pos = e.getKey();
            return c.entity(c.ent, e.getKey(), e.getValue());
        }
        @Implementation protected List<Object> nativeGetAllEntities(long cursor) {
            Cur c = ObxEngine.get(cursor);
            return c.entities(c.ent, c.table().entrySet());
        }
        @Implementation protected long nativeCount(long cursor, long max) {
            long n = ObxEngine.<Cur>get(cursor).table().size();
            return max > 0 ? Math.min(n, max) : n;
        }
        @Implementation protected static boolean nativeSeek(long cursor, long id) { return ObxEngine.<Cur>get(cursor).table().containsKey(id); }
        @Implementation protected static boolean nativeDeleteEntity(long cursor, long id) {
            Cur c = ObxEngine.get(cursor);
            return c.table().containsKey(id) && c.write().remove(id) != null;
        }
        @Implementation protected void nativeDeleteAll(long cursor) { ObxEngine.<Cur>get(cursor).write().clear(); }

        /** the records of entityId whose relation property points at key (a backlink) */
        private static List<Map.Entry<Long, Map<Integer, Object>>> backlinks(Cur c, int entityId, int propertyId, long key) {
            List<Map.Entry<Long, Map<Integer, Object>>> out = new ArrayList<>();
            for (Map.Entry<Long, Map<Integer, Object>> e : c.tx.db.table(entityId).entrySet()) {
                Object v = e.getValue().get(propertyId);
                if (v instanceof Number && ((Number) v).longValue() == key) out.add(e);
            }
            return out;
        }
        @Implementation protected List<Object> nativeGetBacklinkEntities(long cursor, int entityId, int propertyId, long key) {
            Cur c = ObxEngine.get(cursor);
            return c.entities(c.tx.db.ent(entityId), backlinks(c, entityId, propertyId, key));
        }
        @Implementation protected long[] nativeGetBacklinkIds(long cursor, int entityId, int propertyId, long key) {
            return backlinks(ObxEngine.get(cursor), entityId, propertyId, key).stream().mapToLong(Map.Entry::getKey).toArray();
        }

        // put: the generated XCursor.put spreads an object's values over these calls
        private static long collect(long cursor, long key, int flags, Object... pairs) {
            Cur c = ObxEngine.get(cursor);
            c.collect(key, flags, pairs);
            return (flags & 2) != 0 ? c.complete(key) : 0;
        }
        /**
         * Only these five collect signatures are routed to the engine. A generated cursor that
         * puts values through any other of ObjectBox's collect methods gets 0 back from it here,
         * and those values are never stored.
         */
        @Implementation protected static long collect313311(long cursor, long key, int flags,
                int s1, String v1, int s2, String v2, int s3, String v3, int b1, byte[] vb1,
                int l1, long vl1, int l2, long vl2, int l3, long vl3, int i1, int vi1, int i2, int vi2, int i3, int vi3,
                int f1, float vf1, int d1, double vd1) {
            return collect(cursor, key, flags, s1, v1, s2, v2, s3, v3, b1, vb1, l1, vl1, l2, vl2, l3, vl3,
                    i1, vi1, i2, vi2, i3, vi3, f1, vf1, d1, vd1);
        }
        @Implementation protected static long collect430000(long cursor, long key, int flags,
                int s1, String v1, int s2, String v2, int s3, String v3, int s4, String v4,
                int b1, byte[] vb1, int b2, byte[] vb2, int b3, byte[] vb3) {
            return collect(cursor, key, flags, s1, v1, s2, v2, s3, v3, s4, v4, b1, vb1, b2, vb2, b3, vb3);
        }
        @Implementation protected static long collect400000(long cursor, long key, int flags,
                int s1, String v1, int s2, String v2, int s3, String v3, int s4, String v4) {
            return collect(cursor, key, flags, s1, v1, s2, v2, s3, v3, s4, v4);
        }
        @Implementation protected static long collect002033(long cursor, long key, int flags,
                int l1, long vl1, int l2, long vl2, int f1, float vf1, int f2, float vf2, int f3, float vf3,
                int d1, double vd1, int d2, double vd2, int d3, double vd3) {
            return collect(cursor, key, flags, l1, vl1, l2, vl2, f1, vf1, f2, vf2, f3, vf3, d1, vd1, d2, vd2, d3, vd3);
        }
        @Implementation protected static long collect004000(long cursor, long key, int flags,
                int l1, long vl1, int l2, long vl2, int l3, long vl3, int l4, long vl4) {
            return collect(cursor, key, flags, l1, vl1, l2, vl2, l3, vl3, l4, vl4);
        }
    }

    @Implements(className = "io.objectbox.query.QueryBuilder", isInAndroidSdk = false)
    public static class Builder {
        private static long add(long b, int p, Predicate<Object> test) { return ObxEngine.<ObxEngine.Builder>get(b).add(ObxEngine.on(p, test)); }
        private static boolean num(Object v) { return v instanceof Number; }

        @Implementation protected long nativeCreate(long store, String entityName) {
            Db db = ObxEngine.get(store);
            return ObxEngine.put(new ObxEngine.Builder(db, Objects.requireNonNull(db.byName.get(entityName), entityName)));
        }
        @Implementation protected void nativeDestroy(long b) { ObxEngine.drop(b); }
        @Implementation protected long nativeBuild(long b) { return ObxEngine.put(ObxEngine.<ObxEngine.Builder>get(b).build()); }
        @Implementation protected void nativeOrder(long b, int p, int flags) { ObxEngine.<ObxEngine.Builder>get(b).order(p, flags); }
        @Implementation protected long nativeCombine(long b, long c1, long c2, boolean or) { return ObxEngine.<ObxEngine.Builder>get(b).combine(c1, c2, or); }
        @Implementation protected long nativeNull(long b, int p) { return add(b, p, Objects::isNull); }
        @Implementation protected long nativeNotNull(long b, int p) { return add(b, p, Objects::nonNull); }
        @Implementation protected long nativeEqual(long b, int p, long v) { return add(b, p, x -> num(x) && ObxEngine.compare(x, v, true) == 0); }
        @Implementation protected long nativeNotEqual(long b, int p, long v) { return add(b, p, x -> num(x) && ObxEngine.compare(x, v, true) != 0); }
        @Implementation protected long nativeLess(long b, int p, long v, boolean eq) { return add(b, p, x -> num(x) && ObxEngine.compare(x, v, true) < (eq ? 1 : 0)); }
        @Implementation protected long nativeGreater(long b, int p, long v, boolean eq) { return add(b, p, x -> num(x) && ObxEngine.compare(x, v, true) > (eq ? -1 : 0)); }
        @Implementation protected long nativeBetween(long b, int p, long lo, long hi) {
            return add(b, p, x -> num(x) && ObxEngine.compare(x, lo, true) >= 0 && ObxEngine.compare(x, hi, true) <= 0);
        }
        @Implementation protected long nativeIn(long b, int p, long[] vs, boolean negate) {
            return add(b, p, x -> num(x) && Arrays.stream(vs).anyMatch(v -> v == ((Number) x).longValue()) != negate);
        }
        @Implementation protected long nativeIn(long b, int p, int[] vs, boolean negate) {
            return add(b, p, x -> num(x) && Arrays.stream(vs).anyMatch(v -> v == ((Number) x).longValue()) != negate);
        }
        @Implementation protected long nativeLess(long b, int p, double v, boolean eq) { return add(b, p, x -> num(x) && ObxEngine.compare(x, v, true) < (eq ? 1 : 0)); }
        @Implementation protected long nativeGreater(long b, int p, double v, boolean eq) { return add(b, p, x -> num(x) && ObxEngine.compare(x, v, true) > (eq ? -1 : 0)); }
        @Implementation protected long nativeBetween(long b, int p, double lo, double hi) {
            return add(b, p, x -> num(x) && ObxEngine.compare(x, lo, true) >= 0 && ObxEngine.compare(x, hi, true) <= 0);
        }
        private static long str(long b, int p, boolean cs, Predicate<String> test) {
            return add(b, p, x -> x instanceof String && test.test(ObxEngine.fold(x, cs)));
        }
        @Implementation protected long nativeEqual(long b, int p, String v, boolean cs) { return str(b, p, cs, x -> x.equals(ObxEngine.fold(v, cs))); }
        @Implementation protected long nativeNotEqual(long b, int p, String v, boolean cs) { return str(b, p, cs, x -> !x.equals(ObxEngine.fold(v, cs))); }
        @Implementation protected long nativeContains(long b, int p, String v, boolean cs) { return str(b, p, cs, x -> x.contains(ObxEngine.fold(v, cs))); }
        @Implementation protected long nativeStartsWith(long b, int p, String v, boolean cs) { return str(b, p, cs, x -> x.startsWith(ObxEngine.fold(v, cs))); }
        @Implementation protected long nativeEndsWith(long b, int p, String v, boolean cs) { return str(b, p, cs, x -> x.endsWith(ObxEngine.fold(v, cs))); }
        @Implementation protected long nativeLess(long b, int p, String v, boolean cs, boolean eq) { return str(b, p, cs, x -> x.compareTo(ObxEngine.fold(v, cs)) < (eq ? 1 : 0)); }
        @Implementation protected long nativeGreater(long b, int p, String v, boolean cs, boolean eq) { return str(b, p, cs, x -> x.compareTo(ObxEngine.fold(v, cs)) > (eq ? -1 : 0)); }
        @Implementation protected long nativeIn(long b, int p, String[] vs, boolean cs) {
            return str(b, p, cs, x -> Arrays.stream(vs).anyMatch(v -> x.equals(ObxEngine.fold(v, cs))));
        }
    }

    /**
     * Query.setParameter reaches none of these methods, so a built query keeps the values given to
     * its builder. In ObjectBox, setting a parameter changes the values used by later finds.
     */
    @Implements(className = "io.objectbox.query.Query", isInAndroidSdk = false)
    public static class Query {
        private static ObxEngine.Query q(long h) { return ObxEngine.get(h); }
        private static List<Map.Entry<Long, Map<Integer, Object>>> rows(long h, long cursor, long offset, long limit) {
            return q(h).rows(ObxEngine.get(cursor), offset, limit);
        }
        @Implementation protected void nativeDestroy(long h) { ObxEngine.drop(h); }
        @Implementation protected long nativeClone(long h) { return ObxEngine.put(q(h)); }
        @Implementation protected List<Object> nativeFind(long h, long cursor, long offset, long limit) {
            return ObxEngine.<Cur>get(cursor).entities(q(h).ent, rows(h, cursor, offset, limit));
        }
        @Implementation protected Object nativeFindFirst(long h, long cursor) {
            List<Object> l = nativeFind(h, cursor, 0, 1);
            return l.isEmpty() ? null : l.get(0);
        }
        @Implementation protected Object nativeFindUnique(long h, long cursor) {
            List<Object> l = nativeFind(h, cursor, 0, 0);
            if (l.size() > 1) throw new io.objectbox.exception.NonUniqueResultException("Query does not have a unique result (result count " + l.size() + ")");
            return l.isEmpty() ? null : l.get(0);
        }
        @Implementation protected long[] nativeFindIds(long h, long cursor, long offset, long limit) {
            return rows(h, cursor, offset, limit).stream().mapToLong(Map.Entry::getKey).toArray();
        }
        @Implementation protected long nativeFindFirstId(long h, long cursor) {
            long[] ids = nativeFindIds(h, cursor, 0, 1);
            return ids.length == 0 ? 0 : ids[0];
        }
        @Implementation protected long nativeFindUniqueId(long h, long cursor) {
            long[] ids = nativeFindIds(h, cursor, 0, 0);
            if (ids.length > 1) throw new io.objectbox.exception.NonUniqueResultException("Query does not have a unique result (result count " + ids.length + ")");
            return ids.length == 0 ? 0 : ids[0];
        }
        @Implementation protected long nativeCount(long h, long cursor) { return rows(h, cursor, 0, 0).size(); }
        @Implementation protected long nativeRemove(long h, long cursor) {
            Cur c = ObxEngine.get(cursor);
            long[] ids = nativeFindIds(h, cursor, 0, 0);
            if (ids.length > 0) { Map<Long, Map<Integer, Object>> t = c.tx.write(q(h).ent.id); for (long id : ids) t.remove(id); }
            return ids.length;
        }
        @Implementation protected String nativeToString(long h) { return "Query (in-memory stand-in)"; }
    }
}
