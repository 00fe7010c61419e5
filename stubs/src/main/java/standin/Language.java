// Stand-in host: the loaded en_us language table that translatable components resolve through.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final Map<String, String> TABLE = new HashMap<>();

    private Language() {}

    /** Vanilla first, then the mod's file, whose keys win. */
    public static void load() {
        TABLE.clear();
        for (String file : new String[] {"/assets/minecraft/lang/en_us.json", "/assets/velmeza/lang/en_us.json"}) {
            try (InputStream in = Language.class.getResourceAsStream(file)) {
                if (in == null) continue;
                for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(
                        new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet())
                    TABLE.put(e.getKey(), e.getValue().getAsString());
            } catch (IOException e) {
                throw new UncheckedIOException(file, e);
            }
        }
    }

    public static String get(String key) { return TABLE.get(key); }

    public static boolean has(String key) { return TABLE.containsKey(key); }
}
