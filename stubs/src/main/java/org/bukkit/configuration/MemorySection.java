// Stand-in for the Bukkit API: only the members Trustify calls, working in memory.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Values in file order; dotted paths walk into sub-sections. */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();

    protected MemorySection() {}

    /** The top-level keys; the plug-in never asks for deep ones. */
    @Override public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(map.keySet()); }

    @Override public boolean contains(String path) { return get(path) != null; }
    @Override public Object get(String path) { return get(path, null); }

    @Override public Object get(String path, Object def) {
        if (path == null) return def;
        if (path.isEmpty()) return this;
        MemorySection section = this;
        int i;
        while ((i = path.indexOf('.')) >= 0) {
            if (!(section.map.get(path.substring(0, i)) instanceof MemorySection s)) return def;
            section = s;
            path = path.substring(i + 1);
        }
        return section.map.getOrDefault(path, def);
    }

    /** Maps and sections are copied into new sub-sections; null removes the key. */
    @Override public void set(String path, Object value) {
        MemorySection section = this;
        int i;
        while ((i = path.indexOf('.')) >= 0) {
            String key = path.substring(0, i);
            Object next = section.map.get(key);
            if (!(next instanceof MemorySection)) {
                if (value == null) return;
                section.map.put(key, next = new MemorySection());
            }
            section = (MemorySection) next;
            path = path.substring(i + 1);
        }
        if (value == null) section.map.remove(path);
        else section.map.put(path, wrap(value));
    }

    protected static Object wrap(Object value) {
        if (value instanceof ConfigurationSection s) {
            MemorySection copy = new MemorySection();
            for (String k : s.getKeys(false)) copy.map.put(k, wrap(s.get(k)));
            return copy;
        }
        if (value instanceof Map<?, ?> m) {
            MemorySection copy = new MemorySection();
            for (Map.Entry<?, ?> e : m.entrySet()) if (e.getValue() != null) copy.map.put(String.valueOf(e.getKey()), wrap(e.getValue()));
            return copy;
        }
        return value;
    }

    @Override public String getString(String path) { return getString(path, null); }
    @Override public String getString(String path, String def) { Object v = get(path); return v == null || v instanceof ConfigurationSection ? def : v.toString(); }
    @Override public int getInt(String path) { return getInt(path, 0); }
    @Override public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    @Override public long getLong(String path) { return getLong(path, 0L); }
    @Override public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }
    @Override public double getDouble(String path) { return getDouble(path, 0D); }
    @Override public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    @Override public boolean getBoolean(String path) { return getBoolean(path, false); }
    @Override public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    @Override public boolean isString(String path) { return get(path) instanceof String; }
    @Override public boolean isList(String path) { return get(path) instanceof List; }
    @Override public List<?> getList(String path) { return get(path) instanceof List<?> l ? l : null; }

    @Override public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (getList(path) != null) for (Object o : getList(path)) {
            if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) out.add(String.valueOf(o));
        }
        return out;
    }

    @Override public List<Integer> getIntegerList(String path) {
        List<Integer> out = new ArrayList<>();
        if (getList(path) != null) for (Object o : getList(path)) {
            // Character entries are skipped here, where Bukkit adds their character code.
            if (o instanceof Number n) out.add(n.intValue());
            else if (o instanceof String s) try { out.add(Integer.valueOf(s.trim())); } catch (NumberFormatException ignored) { }
        }
        return out;
    }

    @Override public ConfigurationSection getConfigurationSection(String path) { return get(path) instanceof ConfigurationSection s ? s : null; }

    @Override public String toString() { return getClass().getSimpleName() + map; }
}
