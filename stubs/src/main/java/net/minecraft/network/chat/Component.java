// Stand-in for Minecraft 1.21.1's Component: literal and translated chat text with styles and siblings.
package net.minecraft.network.chat;

import java.util.Optional;

public interface Component extends FormattedText {
    Style getStyle();

    default String getString() {
        StringBuilder builder = new StringBuilder();
        visit((style, text) -> {
            builder.append(text);
            return Optional.empty();
        }, Style.EMPTY);
        return builder.toString();
    }

    static MutableComponent empty() {
        return new MutableComponent("", null, new Object[0]);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    /** Arguments fill the %s places of the translated text in order. */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }
}
