// Stand-in for MMKV (com.tencent:mmkv): the real AAR needs its Android-only native library
// (libmmkv.so), which cannot load on a JVM. Here each MMKV id is a typed key/value map kept in
// <filesDir>/mmkv/<id> (Java serialization, so Boolean/Integer/Long/Float/Double/String/
// Set<String>/byte[] read back as the same type) and rewritten on each change.
// Only the members the app calls, plus what SharedPreferences(.Editor) requires.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;
import java.io.*;
import java.util.*;

/**
 * Keeps each MMKV id as a map that is loaded once from one file and then rewritten whole, through
 * a .tmp file and a rename, on every change. MMKV itself uses a native memory-mapped store. A
 * failed write shows up only as a false return from encode, and the map still holds the new value.
 */
public class MMKV implements SharedPreferences, SharedPreferences.Editor {
    private static File rootDir;
    private static MMKV defaultInstance;
    private final File file;
    private final HashMap<String, Object> map;

    /** Sets the root to <filesDir>/mmkv; calling it again (a new Application) drops the cached instance. */
    public static synchronized String initialize(Context context) {
        rootDir = new File(context.getFilesDir(), "mmkv");
        rootDir.mkdirs();
        defaultInstance = null;
        return rootDir.getAbsolutePath();
    }

    public static synchronized MMKV defaultMMKV() {
        if (rootDir == null) throw new IllegalStateException("You should Call MMKV.initialize() first.");
        if (defaultInstance == null) defaultInstance = new MMKV(new File(rootDir, "mmkv.default"));
        return defaultInstance;
    }

    @SuppressWarnings("unchecked")
    private MMKV(File file) {
        this.file = file;
        HashMap<String, Object> m = new HashMap<>();
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                m = (HashMap<String, Object>) in.readObject();
            } catch (Exception e) { /* unreadable file: start empty, as MMKV does with a corrupt file */ }
        }
        map = m;
    }

    private synchronized boolean put(String key, Object value) {
        if (value == null) map.remove(key); else map.put(key, value);
        return save();
    }

    private synchronized boolean save() {
        File tmp = new File(file.getPath() + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
            out.writeObject(map);
        } catch (IOException e) {
            return false;
        }
        return tmp.renameTo(file);
    }

    private synchronized Object get(String key) { return map.get(key); }

    private Number number(String key) {
        Object v = get(key);
        return v instanceof Number ? (Number) v : v instanceof Boolean ? (Integer) ((Boolean) v ? 1 : 0) : null;
    }

    public boolean encode(String key, boolean value) { return put(key, value); }
    public boolean encode(String key, int value) { return put(key, value); }
    public boolean encode(String key, long value) { return put(key, value); }
    public boolean encode(String key, float value) { return put(key, value); }
    public boolean encode(String key, double value) { return put(key, value); }
    /** A null value removes the key, as in MMKV. */
    public boolean encode(String key, String value) { return put(key, value); }
    public boolean encode(String key, Set<String> value) { return put(key, value == null ? null : new HashSet<>(value)); }
    public boolean encode(String key, byte[] value) { return put(key, value == null ? null : value.clone()); }

    public boolean decodeBool(String key, boolean defaultValue) {
        Number n = number(key);
        return n == null ? defaultValue : n.longValue() != 0;
    }
    public int decodeInt(String key, int defaultValue) { Number n = number(key); return n == null ? defaultValue : n.intValue(); }
    public long decodeLong(String key, long defaultValue) { Number n = number(key); return n == null ? defaultValue : n.longValue(); }
    public String decodeString(String key, String defaultValue) {
        Object v = get(key);
        return v instanceof String ? (String) v : defaultValue;
    }

    public synchronized boolean containsKey(String key) { return map.containsKey(key); }
    public void removeValueForKey(String key) { put(key, null); }

    // SharedPreferences
    @Override public synchronized Map<String, ?> getAll() { return new HashMap<>(map); }
    @Override public String getString(String key, String defValue) { return decodeString(key, defValue); }
    @SuppressWarnings("unchecked")
    @Override public Set<String> getStringSet(String key, Set<String> defValues) {
        Object v = get(key);
        return v instanceof Set ? new HashSet<>((Set<String>) v) : defValues;
    }
    @Override public int getInt(String key, int defValue) { return decodeInt(key, defValue); }
    @Override public long getLong(String key, long defValue) { return decodeLong(key, defValue); }
    @Override public float getFloat(String key, float defValue) { Number n = number(key); return n == null ? defValue : n.floatValue(); }
    @Override public boolean getBoolean(String key, boolean defValue) { return decodeBool(key, defValue); }
    @Override public boolean contains(String key) { return containsKey(key); }
    @Override public Editor edit() { return this; }
    @Override public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) {
        throw new UnsupportedOperationException("Not implement in MMKV");
    }
    @Override public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) {
        throw new UnsupportedOperationException("Not implement in MMKV");
    }

    // SharedPreferences.Editor: every put is written at once, so commit/apply have nothing left to do.
    @Override public Editor putString(String key, String value) { encode(key, value); return this; }
    @Override public Editor putStringSet(String key, Set<String> values) { encode(key, values); return this; }
    @Override public Editor putInt(String key, int value) { encode(key, value); return this; }
    @Override public Editor putLong(String key, long value) { encode(key, value); return this; }
    @Override public Editor putFloat(String key, float value) { encode(key, value); return this; }
    @Override public Editor putBoolean(String key, boolean value) { encode(key, value); return this; }
    @Override public Editor remove(String key) { removeValueForKey(key); return this; }
    @Override public synchronized Editor clear() { map.clear(); save(); return this; }
    @Override public boolean commit() { return true; }
    @Override public void apply() { }
}
