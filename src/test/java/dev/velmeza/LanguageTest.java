/*
 * Collects every translation key the mod can build and asserts that Language has each one. The
 * keys come from fixed keys, the menus' reasons, literals found by regex in the main Java sources,
 * names of enum constants, and the description ids of registered blocks and items.
 */
package dev.velmeza;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.velmeza.content.OrganBlock;
import dev.velmeza.content.PeristalticEntity;
import dev.velmeza.content.menu.OrganMenu;
import dev.velmeza.content.menu.StorageMenu;
import dev.velmeza.metabolism.OrganState;
import dev.velmeza.registration.Content;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.Direction;
import org.junit.jupiter.api.Test;
import standin.Language;
import standin.Loader;

/** Issue 7: every key family the code builds has its English text. */
class LanguageTest {
    /**
     * Matches a call to one of these names up to the next semicolon. Group 2 is the argument text
     * that is then searched for literals.
     */
    private static final Pattern CALL = Pattern.compile("\\b(state|mark|setReason|setState|Step)\\(([^;]*);");
    /**
     * Only lower-case words with underscores match, so literals holding dots, digits or spaces are
     * not taken as reasons.
     */
    private static final Pattern LITERAL = Pattern.compile("\"([a-z][a-z_]*)\"");
    /**
     * A returned literal needs at least one underscore: return "cardiac_incomplete"; matches, but
     * return "working"; does not. Any lower-case literal assigned to reason matches.
     */
    private static final Pattern RETURNED = Pattern.compile("return \"([a-z]+_[a-z_]+)\";|reason = \"([a-z][a-z_]*)\";");
    /**
     * Matches whole keys written out in the source under these prefixes. The last character must
     * be a letter or underscore, so a key ending in a dot never matches.
     */
    private static final Pattern FULL_KEY = Pattern.compile("\"((?:status|gui|help|hint|tooltip|reason|state|guide|filter|buffer|itemGroup)\\.velmeza\\.[a-z_.]*[a-z_])\"");

    @Test
    void everyKeyTheCodeBuildsIsInTheLanguageFile() throws IOException {
        Loader.load();
        TreeSet<String> keys = new TreeSet<>(List.of("itemGroup.velmeza", "fluid_type.velmeza.biofluid", "filter.velmeza.any", "buffer.velmeza.empty"));
        TreeSet<String> reasons = new TreeSet<>(OrganMenu.REASONS);
        reasons.addAll(StorageMenu.REASONS);
        reasons.forEach(reason -> keys.add("hint.velmeza." + reason)); // hints show only for the menus' reasons
        List<String> sources = new ArrayList<>();
        // The path is relative, so the test must run from the project root. try-with-resources
        // closes the walk stream.
        try (Stream<Path> files = Files.walk(Path.of("src/main/java/dev/velmeza"))) {
            for (Path file : files.filter(f -> f.toString().endsWith(".java")).toList()) sources.add(Files.readString(file));
        }
        for (String source : sources) {
            for (Matcher call = CALL.matcher(source); call.find(); )
                for (Matcher literal = LITERAL.matcher(call.group(2)); literal.find(); ) reasons.add(literal.group(1));
            // Only the group of the alternative that matched is set.
            for (Matcher returned = RETURNED.matcher(source); returned.find(); ) reasons.add(returned.group(returned.group(1) != null ? 1 : 2));
            for (Matcher key = FULL_KEY.matcher(source); key.find(); ) keys.add(key.group(1));
        }
        for (String reason : reasons) keys.add("reason.velmeza." + reason);
        for (OrganState state : OrganState.values()) keys.add("state.velmeza." + state.getSerializedName());
        for (Direction direction : Direction.values()) keys.add("direction.velmeza." + direction.getSerializedName());
        for (PeristalticEntity.Mode mode : PeristalticEntity.Mode.values()) keys.add("route.velmeza." + mode.name().toLowerCase(Locale.ROOT));
        for (OrganBlock.Strain strain : OrganBlock.Strain.values()) keys.add("strain.velmeza." + strain.name().toLowerCase(Locale.ROOT));
        for (OrganBlock.Kind kind : OrganBlock.Kind.values()) keys.add("help.velmeza." + kind.name().toLowerCase(Locale.ROOT));
        Content.BLOCKS.getEntries().forEach(b -> keys.add(b.get().getDescriptionId()));
        Content.ITEMS.getEntries().forEach(i -> keys.add(i.get().getDescriptionId()));
        // Comparing against an empty list makes a failure print the missing keys, sorted, because
        // keys is a TreeSet.
        assertEquals(List.of(), keys.stream().filter(k -> !Language.has(k)).toList());
    }
}
