// Stand-in host: lists resource files under a folder on every classpath root (folders and jars), and reads one as JSON.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

public final class Classpath {
    /** Relative path (with '/') of every file below {@code folder}, to its path. */
    public static Map<String, Path> files(String folder) {
        Map<String, Path> found = new TreeMap<>();
        try {
            for (URL url : Collections.list(Classpath.class.getClassLoader().getResources(folder))) {
                URI uri = URI.create(url.toString());
                Path root;
                if (uri.getScheme().equals("jar")) {
                    try { FileSystems.newFileSystem(uri, Map.of()); } catch (FileSystemAlreadyExistsException ignored) {}
                    root = Paths.get(uri);
                } else root = Paths.get(uri);
                try (Stream<Path> paths = Files.walk(root)) {
                    paths.filter(Files::isRegularFile).forEach(p -> found.putIfAbsent(root.relativize(p).toString().replace('\\', '/'), p));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    /** The JSON of one resource file (an absolute resource path), or null when no such file is on the classpath. */
    public static JsonElement json(String file) {
        try (InputStream in = Classpath.class.getResourceAsStream(file)) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(file, e);
        }
    }

    private Classpath() {}
}
