// Stand-in for Minecraft 1.21.1: Font, text metrics and word wrapping on a small java.awt font.
package net.minecraft.client.gui;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int lineHeight = 9;
    /**
     * Widths come from an AWT sans-serif font, not the game's glyph widths, so measured sizes
     * differ from the game's.
     */
    final java.awt.Font awt = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 9);
    private final FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(awt);

    public int width(String text) { return metrics.stringWidth(text); }
    public int width(Component text) { return width(text.getString()); }
    public int width(FormattedCharSequence text) { return width(text.text()); }

    public String plainSubstrByWidth(String text, int maxWidth) {
        int end = 0;
        while (end < text.length() && width(text.substring(0, end + 1)) <= maxWidth) end++;
        return text.substring(0, end);
    }

    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        // Styles of the component are dropped here, and each line holds plain text only, while the
        // game's split keeps them.
        for (String paragraph : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ", -1)) {
                String joined = line.isEmpty() ? word : line + " " + word;
                if (width(joined) <= maxWidth || line.isEmpty() && word.isEmpty()) { line = joined; continue; }
                if (!line.isEmpty()) lines.add(new FormattedCharSequence(line));
                while (width(word) > maxWidth) { // a word wider than the line breaks between letters
                    String head = plainSubstrByWidth(word, maxWidth);
                    if (head.isEmpty()) head = word.substring(0, 1);
                    lines.add(new FormattedCharSequence(head));
                    word = word.substring(head.length());
                }
                line = word;
            }
            lines.add(new FormattedCharSequence(line));
        }
        return lines;
    }
}
