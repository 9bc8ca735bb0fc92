/*
 * Declares the mod's settings as one "general" section of a ModConfigSpec, built once in the
 * static initializer, and copies every value into a plain static field when onLoad receives an
 * event for this spec. Other code can read the plain fields without going through the spec. Until
 * that first copy the fields hold Java defaults: null for strings, false for booleans and 0 for
 * numbers.
 */
package ixreto.eonchat;

import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {

    /**
     * Used only inside the static block; the push and pop calls on it must stay paired so every
     * define lands inside the "general" section.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.ConfigValue<String> CHAT_MODE;
    public static final ModConfigSpec.ConfigValue<String> CHAT_POSITION;
    public static final ModConfigSpec.ConfigValue<String> CHAT_THEME;
    public static final ModConfigSpec.BooleanValue GUI_ANIMATION;
    public static final ModConfigSpec.BooleanValue CHAT_ANIMATION;
    public static final ModConfigSpec.BooleanValue HISTORY_ANIMATION;
    public static final ModConfigSpec.BooleanValue TYPEWRITER_EFFECT;
    public static final ModConfigSpec.DoubleValue ANIMATION_SPEED;
    public static final ModConfigSpec.ConfigValue<String> NICK_COLOR_MODE;
    public static final ModConfigSpec.ConfigValue<String> DEFAULT_NICK_COLOR;
    public static final ModConfigSpec.ConfigValue<String> THEME_COLOR;
    public static final ModConfigSpec.IntValue CHAT_DURATION;
    public static final ModConfigSpec.BooleanValue BIND_SCALE;
    public static final ModConfigSpec.IntValue CHAT_SCALE;

    public static final ModConfigSpec SPEC;

    /**
     * Cached copies of the ConfigValue entries above, written only by onLoad and read directly, so
     * they show a change only after the next event for SPEC.
     */
    public static String chatMode;
    public static String chatPosition;
    public static String chatTheme;
    public static boolean guiAnimation;
    public static boolean chatAnimation;
    public static boolean historyAnimation;
    public static boolean typewriterEffect;
    public static double animationSpeed;
    public static String nickColorMode;
    public static String defaultNickColor;
    public static String themeColor;
    public static int chatDuration;
    public static boolean bindScale;
    public static int chatScale;

    static {
        // Every define from here until pop() is placed under the "general" key.
        BUILDER.comment("StoryChat Mod Configuration").push("general");

        CHAT_MODE = BUILDER.comment("Chat display mode. Options: story, vanilla")
                .define("chatMode", "story");

        CHAT_POSITION = BUILDER.comment("Chat layout position. Options: bottom_center, bottom_left, bottom_right, top_left, top_right")
                .define("chatPosition", "bottom_center");

        CHAT_THEME = BUILDER.comment("Chat background plate theme. Options: custom_color")
                .define("chatTheme", "custom_color");

        GUI_ANIMATION = BUILDER.comment("Enable smooth animations for the settings menu GUI")
                .define("guiAnimation", true);

        CHAT_ANIMATION = BUILDER.comment("Enable smooth pop-up animations for incoming chat messages")
                .define("chatAnimation", true);

        HISTORY_ANIMATION = BUILDER.comment("Enable slide-in animation for the chat history viewer")
                .define("historyAnimation", true);

        TYPEWRITER_EFFECT = BUILDER.comment("Enable text-printing typewriter effect for messages")
                .define("typewriterEffect", true);

        // defineInRange holds the value between 0.1 and 5.0.
        ANIMATION_SPEED = BUILDER.comment("Speed modifier for GUI animations (0.75 = slow, 1.0 = medium, 1.5 = fast)")
                .defineInRange("animationSpeed", 1.5D, 0.1D, 5.0D);

        NICK_COLOR_MODE = BUILDER.comment("Who sees custom nickname colors. Options: off, only_me, everyone")
                .define("nickColorMode", "only_me");

        // The spec itself checks only that this is a string; the six-character hex format, like
        // the option lists of the other string settings, is documented here but not enforced.
        DEFAULT_NICK_COLOR = BUILDER.comment("Default fallback nickname HEX color (6 characters, NO # symbol)")
                .define("defaultNickColor", "FFFFFF");

        THEME_COLOR = BUILDER.comment("Custom theme background HEX color (6 characters, NO # symbol)")
                .define("themeColor", "000000");

        // Seconds, kept between 1 and 9999 by the spec.
        CHAT_DURATION = BUILDER.comment("How long messages stay visible on screen (in seconds)")
                .defineInRange("chatDuration", 3, 1, 9999);

        BIND_SCALE = BUILDER.comment("Sync UI scale with vanilla Minecraft settings")
                .define("bindScale", true);

        // Kept between 1 and 4 by the spec; the default is 3.
        CHAT_SCALE = BUILDER.comment("Custom chat UI scale level (1-4)")
                .defineInRange("chatScale", 3, 1, 4);

        BUILDER.pop();
        // build() must come after pop() and after every define, since entries added later would
        // not be part of SPEC.
        SPEC = BUILDER.build();
    }

    public static void onLoad(final ModConfigEvent event) {
        // Compared by identity, so events for any other config are ignored. When the spec matches,
        // all fourteen fields are refreshed together, for example chatDuration takes the stored 3
        // and animationSpeed the stored 1.5 when defaults are in place.
        if (event.getConfig().getSpec() == SPEC) {
            chatMode = CHAT_MODE.get();
            chatPosition = CHAT_POSITION.get();
            chatTheme = CHAT_THEME.get();
            guiAnimation = GUI_ANIMATION.get();
            chatAnimation = CHAT_ANIMATION.get();
            historyAnimation = HISTORY_ANIMATION.get();
            typewriterEffect = TYPEWRITER_EFFECT.get();
            animationSpeed = ANIMATION_SPEED.get();
            nickColorMode = NICK_COLOR_MODE.get();
            defaultNickColor = DEFAULT_NICK_COLOR.get();
            themeColor = THEME_COLOR.get();
            chatDuration = CHAT_DURATION.get();
            bindScale = BIND_SCALE.get();
            chatScale = CHAT_SCALE.get();
        }
    }
}
