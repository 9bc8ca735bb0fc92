// Stand-in for Minecraft 1.21.1's ChatFormatting: removing section-sign codes.
package net.minecraft;

import java.util.regex.Pattern;

public enum ChatFormatting {
    ;

    private static final Pattern CODES = Pattern.compile("(?i)\u00a7[0-9A-FK-OR]");

    public static String stripFormatting(String text) {
        return text == null ? null : CODES.matcher(text).replaceAll("");
    }
}
