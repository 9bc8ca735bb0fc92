// Stand-in for Minecraft 1.21.1's Style: colour, bold, italic, obfuscated and the click and hover events.
package net.minecraft.network.chat;

import java.util.Objects;

public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null, null);

    /**
     * Colour is a plain Integer here, where Minecraft holds a TextColor; underlined,
     * strikethrough, insertion and font are absent.
     */
    private final Integer color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean obfuscated;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;

    private Style(Integer color, Boolean bold, Boolean italic, Boolean obfuscated, ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.obfuscated = obfuscated;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public Style withColor(int rgb) { return new Style(rgb & 0xFFFFFF, bold, italic, obfuscated, clickEvent, hoverEvent); }
    public Style withBold(Boolean value) { return new Style(color, value, italic, obfuscated, clickEvent, hoverEvent); }
    public Style withItalic(Boolean value) { return new Style(color, bold, value, obfuscated, clickEvent, hoverEvent); }
    public Style withObfuscated(Boolean value) { return new Style(color, bold, italic, value, clickEvent, hoverEvent); }
    public Style withClickEvent(ClickEvent event) { return new Style(color, bold, italic, obfuscated, event, hoverEvent); }
    public Style withHoverEvent(HoverEvent event) { return new Style(color, bold, italic, obfuscated, clickEvent, event); }

    /** The RGB colour, or null when none is set. */
    public Integer getColor() { return color; }
    public boolean isBold() { return bold == Boolean.TRUE; }
    public boolean isItalic() { return italic == Boolean.TRUE; }
    public boolean isObfuscated() { return obfuscated == Boolean.TRUE; }
    public ClickEvent getClickEvent() { return clickEvent; }
    public HoverEvent getHoverEvent() { return hoverEvent; }

    /** This style with every unset part taken from the parent. */
    public Style applyTo(Style parent) {
        if (this == EMPTY) return parent;
        if (parent == EMPTY) return this;
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, obfuscated != null ? obfuscated : parent.obfuscated,
                clickEvent != null ? clickEvent : parent.clickEvent, hoverEvent != null ? hoverEvent : parent.hoverEvent);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Style style && Objects.equals(color, style.color) && Objects.equals(bold, style.bold)
                && Objects.equals(italic, style.italic) && Objects.equals(obfuscated, style.obfuscated)
                && Objects.equals(clickEvent, style.clickEvent) && Objects.equals(hoverEvent, style.hoverEvent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, obfuscated, clickEvent, hoverEvent);
    }
}
