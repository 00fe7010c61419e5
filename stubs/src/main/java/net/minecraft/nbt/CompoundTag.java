// Stand-in for Minecraft 1.21.1: CompoundTag, named NBT tags; getters give 0, "" or empty tags when missing.
package net.minecraft.nbt;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class CompoundTag implements Tag {
    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    /**
     * Kept in a TreeMap, so getAllKeys and iteration follow sorted key order; Minecraft's
     * CompoundTag uses a HashMap with no defined order.
     */
    private final Map<String, Tag> tags = new TreeMap<>();

    /** Byte, int, long and string tags: immutable. */
    private record Scalar(byte id, Object value) implements Tag {
        @Override public byte getId() { return id; }
        @Override public String toString() {
            return switch (id) {
                case TAG_BYTE -> value + "b";
                case TAG_LONG -> value + "L";
                case TAG_STRING -> quote((String) value);
                default -> String.valueOf(value);
            };
        }
    }

    static String quote(String text) {
        char q = text.indexOf('"') >= 0 && text.indexOf('\'') < 0 ? '\'' : '"';
        StringBuilder out = new StringBuilder().append(q);
        for (char c : text.toCharArray()) {
            if (c == '\\' || c == q) out.append('\\');
            out.append(c);
        }
        return out.append(q).toString();
    }

    @Override public byte getId() { return TAG_COMPOUND; }

    public Tag put(String key, Tag tag) { return tags.put(key, Objects.requireNonNull(tag, key)); }

    public void putBoolean(String key, boolean value) { tags.put(key, new Scalar(TAG_BYTE, (byte) (value ? 1 : 0))); }

    public void putInt(String key, int value) { tags.put(key, new Scalar(TAG_INT, value)); }

    public void putLong(String key, long value) { tags.put(key, new Scalar(TAG_LONG, value)); }

    public void putString(String key, String value) { tags.put(key, new Scalar(TAG_STRING, Objects.requireNonNull(value, key))); }

    private Number number(String key) {
        return tags.get(key) instanceof Scalar s && s.value instanceof Number n ? n : 0;
    }

    public boolean getBoolean(String key) { return number(key).byteValue() != 0; }

    public int getInt(String key) { return number(key).intValue(); }

    public long getLong(String key) { return number(key).longValue(); }

    public String getString(String key) {
        return tags.get(key) instanceof Scalar s && s.id == TAG_STRING ? (String) s.value : "";
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag getList(String key, int type) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type) ? l : new ListTag();
    }

    public boolean contains(String key) { return tags.containsKey(key); }

    public boolean contains(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) return false;
        // Matches the exact id only; Minecraft's contains also treats type 99 as any numeric tag,
        // which never matches here.
        return tag.getId() == type;
    }

    public void remove(String key) { tags.remove(key); }

    public Set<String> getAllKeys() { return tags.keySet(); }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && tags.equals(c.tags); }

    @Override public int hashCode() { return tags.hashCode(); }

    @Override public String toString() {
        StringBuilder out = new StringBuilder("{");
        tags.forEach((k, v) -> out.append(out.length() > 1 ? "," : "")
                .append(PLAIN_KEY.matcher(k).matches() ? k : quote(k)).append(':').append(v));
        return out.append('}').toString();
    }
}
