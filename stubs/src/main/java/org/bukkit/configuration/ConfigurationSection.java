// Stand-in for the Paper server API, written for this project.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/** Values by dotted path ("spawns.red"); each dot steps into a nested section. */
public class ConfigurationSection {
    protected final Map<String, Object> values = new LinkedHashMap<>();

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) return values.get(path);
        return values.get(path.substring(0, dot)) instanceof ConfigurationSection s ? s.get(path.substring(dot + 1)) : null;
    }

    /** null removes the value, with all below it. */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) values.remove(path); else values.put(path, value);
            return;
        }
        String key = path.substring(0, dot);
        if (!(values.get(key) instanceof ConfigurationSection)) {
            if (value == null) return;
            values.put(key, new ConfigurationSection());
        }
        ((ConfigurationSection) values.get(key)).set(path.substring(dot + 1), value);
    }

    public boolean contains(String path) { return get(path) != null; }
    /** The keys of this section only; the stand-in lists no deeper paths. */
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(values.keySet()); }
    public ConfigurationSection getConfigurationSection(String path) { return get(path) instanceof ConfigurationSection s ? s : null; }
    public List<?> getList(String path) { return get(path) instanceof List<?> l ? l : null; }
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    public Location getLocation(String path) { return get(path) instanceof Location l ? l : null; }

    /** A new list each call, so changing it changes nothing until it is set. */
    public List<String> getStringList(String path) {
        List<String> strings = new ArrayList<>();
        if (getList(path) != null) for (Object o : getList(path)) if (o != null) strings.add(String.valueOf(o));
        return strings;
    }

    /** To plain maps and lists for YAML; locations and item stacks become maps marked "==". */
    protected static Object toYaml(Object value) {
        if (value instanceof ConfigurationSection s) {
            Map<String, Object> map = new LinkedHashMap<>();
            s.values.forEach((k, v) -> map.put(k, toYaml(v)));
            return map;
        }
        if (value instanceof List<?> l) return l.stream().map(ConfigurationSection::toYaml).toList();
        if (value instanceof Location l) return l.serialize();
        if (value instanceof ItemStack i) return i.serialize();
        return value;
    }

    protected static Object fromYaml(Object value) {
        if (value instanceof Map<?, ?> m) {
            if ("Location".equals(m.get("=="))) return Location.deserialize(m);
            if ("ItemStack".equals(m.get("=="))) return ItemStack.deserialize(m);
            ConfigurationSection s = new ConfigurationSection();
            m.forEach((k, v) -> s.values.put(String.valueOf(k), fromYaml(v)));
            return s;
        }
        if (value instanceof List<?> l) return new ArrayList<>(l.stream().map(ConfigurationSection::fromYaml).toList());
        return value;
    }
}
