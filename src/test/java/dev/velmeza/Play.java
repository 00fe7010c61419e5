package dev.velmeza;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import standin.Session;

/** Runs a scripted session through the stand-in host and returns what it printed. */
public final class Play {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    /**
     * The stream flushes itself, so the printed text is already in bytes when run reads it.
     */
    private final Session session = new Session(new PrintStream(bytes, true, StandardCharsets.UTF_8));

    public static Play start() { return new Play(); }

    /** Runs the lines and returns only what they printed. */
    public String run(String script) {
        int from = bytes.toString(StandardCharsets.UTF_8).length(); // chars, not bytes: the texts hold non-ASCII
        // Each line is run on its own. lines() drops the terminators and any trailing empty line.
        script.lines().forEach(session::run);
        return bytes.toString(StandardCharsets.UTF_8).substring(from);
    }
}
