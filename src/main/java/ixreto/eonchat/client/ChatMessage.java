/*
 * Holds one received chat line, with its sender and content, and derives its presentation from
 * elapsed time: how many characters a typewriter effect has revealed, the content rebuilt
 * character by character with inline markers turned into styles, and the opacity while fading out.
 * Global settings are read from static fields of CustomChatComponent. Two clocks are kept:
 * creationTime drives the typing and timestamp drives visibility and fading. resetCreationTime
 * restarts both clocks, while setCreationTime moves only the typing clock.
 */
package ixreto.eonchat.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.util.Mth;

public final class ChatMessage {
    /**
     * Milliseconds of fade-out that follow the configured display duration.
     */
    public static final long FADE_DURATION = 3000L; 
    /**
     * Milliseconds per revealed character at speed 1.0.
     */
    private static final long TIME_PER_CHAR = 30L; 

    private final Component message;
    private long timestamp;
    private final String senderName;
    private final Component contentComponent;
    private final boolean isPlayerMessage;
    
    private long creationTime = System.currentTimeMillis();
    private final int totalTextLength;

    private int lastVoicedCharIndex = -1;

    public ChatMessage(Component message, String senderName, Component contentComponent, boolean isPlayerMessage) {
        this.message = message;
        this.senderName = senderName;
        this.contentComponent = contentComponent;
        this.isPlayerMessage = isPlayerMessage;
        this.timestamp = System.currentTimeMillis();
        
        // Length of the raw text, counting any '*' or '~' marker characters; the content component
        // is measured when present, otherwise the whole message.
        this.totalTextLength = contentComponent != null 
                ? contentComponent.getString().length() 
                : message.getString().length();
    }

    public Component getFullMessage() {
        return this.message;
    }

    public void resetCreationTime() {
        long now = System.currentTimeMillis();
        this.creationTime = now;
        this.timestamp = now; 
    }

    /**
     * The delay per character is TIME_PER_CHAR divided by the speed in float arithmetic. At speed
     * 1.5 that is 20 ms, so after 1000 ms 50 characters show, clamped to the text length. Speeds
     * up to 0.05 are raised to 0.05, giving 600 ms per character.
     */
    public int getVisibleCharsCount() {
        if (!CustomChatComponent.typewriterEnabled) {
            return totalTextLength;
        }
        long age = System.currentTimeMillis() - creationTime;
        float speed = CustomChatComponent.settingsAnimSpeed;
        if (speed <= 0.05f) speed = 0.05f;

        long charsToShow = (long) (age / (TIME_PER_CHAR / speed));
        return (int) Mth.clamp(charsToShow, 0, totalTextLength);
    }

    public Component getAnimatedContent() {
        Component original = contentComponent != null ? contentComponent : message;
        int limit = getVisibleCharsCount();

        int finalLimit = !CustomChatComponent.typewriterEnabled ? totalTextLength : limit;

        MutableComponent result = Component.empty();

        // Flattening into single characters that carry their resolved style lets a marker pair
        // span style segments of the source component.
        List<CharWithStyle> allChars = new ArrayList<>();
        original.visit((style, string) -> {
            for (int j = 0; j < string.length(); j++) {
                allChars.add(new CharWithStyle(string.charAt(j), style));
            }
            return Optional.empty();
        }, Style.EMPTY);

        boolean bold = false;
        boolean italic = false;
        boolean shake = false;

        int visibleCount = 0;

        // "**" toggles bold, "*" toggles italic, "~~" toggles obfuscated; markers are not shown
        for (int i = 0; i < allChars.size() && visibleCount < finalLimit; i++) {
            CharWithStyle current = allChars.get(i);

            if (current.ch == '*' && i + 1 < allChars.size() && allChars.get(i + 1).ch == '*') {
                bold = !bold;
                i++;
                continue;
            } else if (current.ch == '*') {
                italic = !italic;
                continue;
            } else if (current.ch == '~' && i + 1 < allChars.size() && allChars.get(i + 1).ch == '~') {
                shake = !shake;
                i++;
                continue;
            }

            visibleCount++;

            Style finalStyle = current.style
                    .withBold(bold || current.style.isBold())
                    .withItalic(italic || current.style.isItalic())
                    .withObfuscated(shake || current.style.isObfuscated());

            // One literal component per character, each with its own final style.
            result.append(Component.literal(String.valueOf(current.ch)).setStyle(finalStyle));
        }

        return result;
    }

    private static class CharWithStyle {
        final char ch;
        final Style style;
        CharWithStyle(char ch, Style style) { this.ch = ch; this.style = style; }
    }

    public Component getMessage() { return message; }
    public String getSenderName() { return senderName; }
    public Component getContentComponent() { return contentComponent; }
    public String getContent() { return contentComponent != null ? contentComponent.getString() : ""; }
    public boolean isPlayerMessage() { return isPlayerMessage; }

    /**
     * With a 3-second duration the message counts as visible while its age is under 3000 + 3000 =
     * 6000 ms.
     */
    public boolean isVisible() {
        long displayDuration = CustomChatComponent.chatMessageDuration * 1000L;
        return getAge() < (displayDuration + FADE_DURATION);
    }

    public long getAge() { return System.currentTimeMillis() - timestamp; }
    public long getCreationTime() { return creationTime; }

    /**
     * Full opacity during the display duration, then a smoothstep curve down to zero over
     * FADE_DURATION. With a 3-second duration and age 4500, t = 0.5 and smoothed = 0.5, so opacity
     * is 0.5; at age 3750, t = 0.25, smoothed = 0.15625 and opacity is 0.84375.
     */
    public float getOpacity() {
        long age = getAge();
        long displayDuration = CustomChatComponent.chatMessageDuration * 1000L;

        if (age < displayDuration) return 1.0f;
        if (age >= displayDuration + FADE_DURATION) return 0.0f;

        float t = (float)(age - displayDuration) / FADE_DURATION;
        float smoothed = t * t * (3.0f - 2.0f * t);
        return Mth.clamp(1.0f - smoothed, 0.0f, 1.0f);
    }

    /**
     * Moves only the typing clock; timestamp is untouched, so visibility and fade timing stay as
     * they were.
     */
    public void setCreationTime(long time) {
        this.creationTime = time;
    }
}
