/*
 * Lists the states an organ can report, each serialized as its lowercase constant name, for
 * example "starved".
 */
package dev.velmeza.metabolism;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

public enum OrganState implements StringRepresentable {
    IDLE,
    WORKING,
    STARVED,
    BLOCKED,
    DORMANT;

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
