// Stand-in for Minecraft 1.21.1's MutableComponent: the one kind of Component the stand-in builds.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;

import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(Style style) {
        this.style = style.applyTo(this.style);
        return this;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
        Style own = style.applyTo(parent);
        String content = key == null ? text : translate();
        if (!content.isEmpty()) {
            Optional<T> result = consumer.accept(own, content);
            if (result.isPresent()) return result;
        }
        for (Component sibling : siblings) {
            Optional<T> result = sibling.visit(consumer, own);
            if (result.isPresent()) return result;
        }
        return Optional.empty();
    }

    /**
     * Only plain %s places are filled, and a Component argument is flattened to its string and
     * loses its style; Minecraft also handles %1$s and %% and keeps argument styles.
     */
    private String translate() {
        String translated = Language.getOrDefault(key);
        for (Object arg : args) {
            String value = arg instanceof Component component ? component.getString() : String.valueOf(arg);
            translated = translated.replaceFirst("%s", Matcher.quoteReplacement(value));
        }
        return translated;
    }

    @Override
    public String toString() {
        return getString();
    }
}
