// Stand-in for Minecraft 1.21.1's StringSplitter: finds the style of the character under a width.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class StringSplitter {
    /** The style at x from the line's start, or null past its end. */
    public Style componentStyleAtWidth(FormattedCharSequence line, int width) {
        Style[] found = {null};
        int[] start = {0};
        line.accept((position, style, codePoint) -> {
            start[0] += Font.advance(style);
            if (width < start[0]) {
                found[0] = style;
                return false;
            }
            return true;
        });
        return found[0];
    }
}
