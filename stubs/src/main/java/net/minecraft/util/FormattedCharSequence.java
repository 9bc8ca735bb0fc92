// Stand-in for Minecraft 1.21.1's FormattedCharSequence: a line of styled characters, as Font.split makes.
package net.minecraft.util;

import java.util.List;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence of(List<Style> styles, String text) {
        return sink -> {
            for (int i = 0; i < text.length(); i++) {
                if (!sink.accept(i, styles.get(i), text.charAt(i))) return false;
            }
            return true;
        };
    }
}
