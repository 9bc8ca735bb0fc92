// Stand-in for Minecraft 1.21.1's Font: 6 px advance (bold 7), 9 px lines, lines wrapped at word ends.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private final StringSplitter splitter = new StringSplitter();

    /**
     * Every character advances 6 pixels, or 7 when bold, and § formatting codes count like any
     * other character; Minecraft uses each glyph's own width and skips those codes, so narrow
     * letters such as i come out wider here.
     */
    public static int advance(Style style) {
        return style.isBold() ? 7 : 6;
    }

    public int width(String text) {
        return text.length() * advance(Style.EMPTY);
    }

    public int width(FormattedCharSequence text) {
        int[] width = {0};
        text.accept((position, style, codePoint) -> {
            width[0] += advance(style);
            return true;
        });
        return width[0];
    }

    public StringSplitter getSplitter() {
        return splitter;
    }

    /** Lines no wider than maxWidth, broken after the last space that fits, or inside a longer word. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        StringBuilder chars = new StringBuilder();
        List<Style> styles = new ArrayList<>();
        text.visit((style, part) -> {
            chars.append(part);
            for (int i = 0; i < part.length(); i++) styles.add(style);
            return Optional.empty();
        }, Style.EMPTY);

        List<FormattedCharSequence> lines = new ArrayList<>();
        int start = 0;
        int width = 0;
        int lastSpace = -1;
        for (int i = 0; i < chars.length(); i++) {
            char c = chars.charAt(i);
            if (c == '\n') {
                lines.add(line(chars, styles, start, i));
                start = i + 1;
                width = 0;
                lastSpace = -1;
                continue;
            }
            if (c == ' ') lastSpace = i;
            width += advance(styles.get(i));
            if (width > maxWidth && i > start) {
                boolean atSpace = lastSpace > start;
                lines.add(line(chars, styles, start, atSpace ? lastSpace : i));
                start = atSpace ? lastSpace + 1 : i;
                width = 0;
                lastSpace = -1;
                for (int j = start; j <= i; j++) {
                    width += advance(styles.get(j));
                    if (chars.charAt(j) == ' ') lastSpace = j;
                }
            }
        }
        if (start < chars.length()) lines.add(line(chars, styles, start, chars.length()));
        return lines;
    }

    private static FormattedCharSequence line(StringBuilder chars, List<Style> styles, int start, int end) {
        return FormattedCharSequence.of(List.copyOf(styles.subList(start, end)), chars.substring(start, end));
    }
}
