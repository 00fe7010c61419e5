// Stand-in for Minecraft 1.21.1: FormattedCharSequence, one laid-out line of text.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
    @Override public String toString() { return text; }
}
