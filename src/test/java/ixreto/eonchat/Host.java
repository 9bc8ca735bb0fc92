/*
 * Boots one client for the whole test run in a static initializer, in a temporary game directory
 * with Alex and Bob joined, and hands it to the tests through static helpers. Before each test,
 * reset() rejoins the world if a test left it. It then closes any screen, drops held keys and
 * pending key clicks, and writes fixed chat settings. The other helpers read the newest chat
 * message, one line of the options file, and pixels of rendered frames.
 */
package ixreto.eonchat;

import com.mojang.blaze3d.platform.InputConstants;

import ixreto.eonchat.client.ChatMessage;
import ixreto.eonchat.client.CustomChatComponent;
import ixreto.eonchat.client.ModKeyBinds;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.server.MinecraftServer;

/**
 * One booted stand-in client for the whole test run, as the start driver boots it, put back to
 * known settings before each test.
 */
final class Host {
    /**
     * Same colour that renderFrame fills the whole frame with before drawing, so drawnSpan and
     * contains can treat it as empty space.
     */
    static final int BACKGROUND = 0xFF6F8F5F;
    static final File GAME_DIR;
    static final Minecraft MC;

    static {
        try {
            GAME_DIR = Files.createTempDirectory("eonchat").toFile();
            MC = Main.boot(GAME_DIR);
            run("join Alex", "join Bob");
        } catch (Exception e) {
            // A boot failure becomes an initializer error, so the first test touching Host fails
            // with it and every later one fails with NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }

    private Host() { }

    static CustomChatComponent chat() {
        return EonChat.getChat();
    }

    /** Steady settings: no animations and no typewriter unless a test turns them on. */
    static void reset() {
        // A test that disconnected leaves player null; rejoining as Dev and running the same joins
        // as the initializer gives the next test Alex and Bob again.
        if (MC.player == null) {
            MC.joinWorld(MinecraftServer.current(), "Dev");
            run("join Alex", "join Bob");
        }
        MC.setScreen(null);
        InputConstants.HELD_KEYS.clear();
        // Clicks left over from an earlier test would otherwise open history or settings on the
        // next tick; each consumeClick drops one until none remain.
        while (ModKeyBinds.OPEN_CHAT_HISTORY.consumeClick()) { }
        while (ModKeyBinds.OPEN_CHAT_SETTINGS.consumeClick()) { }
        CustomChatComponent.currentMode = CustomChatComponent.ChatMode.EON_STORY;
        CustomChatComponent.animationsEnabled = false;
        CustomChatComponent.historyAnimationEnabled = false;
        CustomChatComponent.guiAnimationsEnabled = true;
        CustomChatComponent.typewriterEnabled = false;
        CustomChatComponent.currentTheme = CustomChatComponent.ChatTheme.DARK;
        CustomChatComponent.currentPosition = CustomChatComponent.ChatPosition.BOTTOM_CENTER;
        CustomChatComponent.nickColor = "FFFFFF";
        CustomChatComponent.themeColor = "000000";
        CustomChatComponent.chatMessageDuration = 10;
        CustomChatComponent.settingsAnimSpeed = 1.0f;
        CustomChatComponent.nickColorMode = CustomChatComponent.NickColorMode.ALL_PLAYERS;
        CustomChatComponent.bindToVanillaScale = true;
        CustomChatComponent.customChatScale = 2;
        CustomChatComponent.forceHideHUD = false;
        CustomChatComponent.playersColorsMap.clear();
        // Saving after every field is set keeps the stored settings in step with these defaults
        // before the test begins.
        CustomChatComponent.saveConfig();
        chat().clearMessages();
        chat().setChatOpen(false);
        // Parks the cursor at the top-left so the last test's mouse position cannot hover anything
        // in the next frames.
        MC.moveMouse(0, 0);
    }

    /** Start driver commands, one a line. */
    static void run(String... lines) {
        try {
            for (String line : lines) Main.run(line);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static ChatMessage newest() {
        // getFirst throws NoSuchElementException on an empty list, so call this only after the
        // test has produced a message.
        return chat().getAllMessages().getFirst();
    }

    static String optionLine(int number) throws Exception {
        // number is 1-based: optionLine(5) reads the fifth line, and a file shorter than that
        // throws IndexOutOfBoundsException.
        return Files.readAllLines(new File(GAME_DIR, "config/eonchat_options.txt").toPath()).get(number - 1);
    }

    /** The pixel at a point in GUI units. */
    static int pixel(BufferedImage frame, int x, int y) {
        // Doubles each coordinate because frames are drawn at GUI scale 2, so GUI point (10, 3)
        // reads image pixel (20, 6).
        return frame.getRGB(x * 2, y * 2);
    }

    /** The first and last window pixel of the row that differ from the background, or -1. */
    static int[] drawnSpan(BufferedImage frame, int pixelRow) {
        int first = -1;
        int last = -1;
        for (int x = 0; x < frame.getWidth(); x++) {
            // Compares exact ARGB, so a blended or partly transparent pixel over the background
            // also counts as drawn.
            if (frame.getRGB(x, pixelRow) != BACKGROUND) {
                if (first < 0) first = x;
                last = x;
            }
        }
        return new int[] {first, last};
    }

    /**
     * Needs an exact ARGB match; a colour altered by blending or alpha is not found.
     */
    static boolean contains(BufferedImage frame, int argb) {
        for (int y = 0; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                if (frame.getRGB(x, y) == argb) return true;
            }
        }
        return false;
    }
}
