// Stand-in host: the loaded en_us language table that translatable components resolve through.
package standin;

import com.google.gson.JsonElement;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final Map<String, String> TABLE = new HashMap<>();

    private Language() {}

    /** Vanilla first, then the mod's file, whose keys win. */
    public static void load() {
        TABLE.clear();
        for (String file : new String[] {"/assets/minecraft/lang/en_us.json", "/assets/velmeza/lang/en_us.json"}) {
            JsonElement json = Classpath.json(file);
            if (json == null) continue;
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) TABLE.put(e.getKey(), e.getValue().getAsString());
        }
    }

    public static String get(String key) { return TABLE.get(key); }

    public static boolean has(String key) { return TABLE.containsKey(key); }
}
