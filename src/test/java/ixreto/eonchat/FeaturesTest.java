/*
 * Tests the mod end to end through Host's scripted driver. run() takes steps such as chat, join,
 * leave, say, wait, key, type, click, move, scroll and drag. MC.renderFrame() returns a frame
 * image whose pixels the tests probe at fixed coordinates. The lastDrawnLine helper treats the
 * frame as two pixels per GUI unit. Shared state lives in CustomChatComponent's static settings
 * and in the options file, and reset() clears both through Host.reset() before each test. Key
 * steps use GLFW codes: 256 is Escape, 257 is Enter, 292 is F3 and 68 is D.
 */
package ixreto.eonchat;

import static ixreto.eonchat.Host.BACKGROUND;
import static ixreto.eonchat.Host.MC;
import static ixreto.eonchat.Host.chat;
import static ixreto.eonchat.Host.newest;
import static ixreto.eonchat.Host.pixel;
import static ixreto.eonchat.Host.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ixreto.eonchat.client.ChatMessage;
import ixreto.eonchat.client.ChatSettingsScreen;
import ixreto.eonchat.client.CustomChatComponent;
import ixreto.eonchat.client.CustomHistoryScreen;
import ixreto.eonchat.client.HorizontalSwitchWidget;
import ixreto.eonchat.client.ModKeyBinds;
import ixreto.eonchat.client.StoryButton;
import ixreto.eonchat.network.SyncColorPacket;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** One test for each thing the mod does, through the start driver where it reaches it. */
class FeaturesTest {

    @BeforeEach
    void reset() {
        Host.reset();
    }

    @Test
    void bootRegistersChatKeysAndPayload() {
        // Checks that booting created the chat, added both mod key mappings, registered the colour
        // payload for clients and wrote the options file.
        assertNotNull(EonChat.getChat());
        assertTrue(MC.options.keyMappings.contains(ModKeyBinds.OPEN_CHAT_HISTORY));
        assertTrue(MC.options.keyMappings.contains(ModKeyBinds.OPEN_CHAT_SETTINGS));
        assertTrue(PayloadRegistrar.TO_CLIENT.containsKey(ResourceLocation.fromNamespaceAndPath("eonchat", "sync_color")));
        assertTrue(new File(Host.GAME_DIR, "config/eonchat_options.txt").exists());
    }

    /**
     * With a one-second duration, "Hello there" (11 characters) is still typing right after
     * arrival. Its bubble covers pixel (172,168) at 400 ms and is gone by 1100 ms.
     */
    @Test
    void storyBubbleTypesOutThenFades() {
        CustomChatComponent.typewriterEnabled = true;
        CustomChatComponent.chatMessageDuration = 1;
        run("chat Hello there");
        assertEquals("Hello there", newest().getContent());
        assertTrue(newest().getVisibleCharsCount() < 11);
        run("wait 400");
        assertNotEquals(BACKGROUND, pixel(MC.renderFrame(), 172, 168));
        run("wait 700");
        assertEquals(BACKGROUND, pixel(MC.renderFrame(), 172, 168));
        // The vanilla chat layer and incoming chat events are both cancelled, so only the mod
        // draws chat.
        assertTrue(NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(VanillaGuiLayers.CHAT, (g, d) -> { }, null, null)).isCanceled());
        assertTrue(NeoForge.EVENT_BUS.post(new ClientChatReceivedEvent(Component.literal("kept out"))).isCanceled());
    }

    @Test
    void playerPrefixesGiveSenderHeadAndHeader() {
        // Four prefix forms, <name>, "name:", [name] and "name »", all yield the same sender and
        // content.
        for (String line : new String[] {"<Alex> hi all", "Alex: hi all", "[Alex] hi all", "Alex » hi all"}) {
            run("chat " + line);
            assertEquals("Alex", newest().getSenderName(), line);
            assertTrue(newest().isPlayerMessage(), line);
            assertEquals("hi all", newest().getContent(), line);
        }
        // Putting "Alexander" online makes "<Alexander>" resolve to the longer name rather than to
        // Alex.
        run("join Alexander", "chat <Alexander> hi all");
        assertEquals("Alexander", newest().getSenderName());
        assertEquals("hi all", newest().getContent());
        CustomChatComponent.nickColor = "FF00FF";
        BufferedImage frame = MC.renderFrame();
        // With no skin loaded, the head is drawn as a grey box, and the header uses nickColor
        // FF00FF.
        assertTrue(Host.contains(frame, 0xFF808080), "the head, a grey box without its skin");
        assertTrue(Host.contains(frame, 0xFFFF00FF), "the header in the nickname colour");
    }

    @Test
    void markupHidesMarkersAndStyles() {
        run("chat a **b** *c* ~~d~~ e");
        StringBuilder text = new StringBuilder();
        List<Style> styles = new ArrayList<>();
        newest().getAnimatedContent().visit((style, part) -> {
            text.append(part);
            styles.add(style);
            return Optional.empty();
        }, Style.EMPTY);
        assertEquals("a b c d e", text.toString());
        assertTrue(styles.get(2).isBold() && !styles.get(0).isBold());
        assertTrue(styles.get(4).isItalic());
        assertTrue(styles.get(6).isObfuscated());
    }

    @Test
    void vanillaPlusFadesEachUnlessChatOpenAndScrolls() {
        // In VANILLA_PLUS each line fades after the one-second duration. Opening chat with T shows
        // them again on row 370, and scrolling changes what is drawn.
        CustomChatComponent.currentMode = CustomChatComponent.ChatMode.VANILLA_PLUS;
        CustomChatComponent.chatMessageDuration = 1;
        for (int i = 0; i < 20; i++) chat().addMessage(Component.literal("line " + i));
        assertNotEquals(-1, Host.drawnSpan(MC.renderFrame(), 370)[0]);
        run("wait 1100");
        assertEquals(-1, Host.drawnSpan(MC.renderFrame(), 370)[0]);
        run("key T");
        BufferedImage open = MC.renderFrame();
        assertNotEquals(-1, Host.drawnSpan(open, 370)[0]);
        run("scroll 5 100 3");
        assertFalse(sameBubbles(open, MC.renderFrame()));
    }

    @Test
    void chatBarIsCentredAndEnterSends() {
        // Pixel 146 on row 230 is inside the bar, while 143 and 282 are outside it, which pins
        // both bar edges. Enter sends the text as the local player "Dev" and closes the screen.
        run("key T", "type hello");
        assertInstanceOf(ChatScreen.class, MC.screen);
        BufferedImage frame = MC.renderFrame();
        assertNotEquals(BACKGROUND, pixel(frame, 146, 230));
        assertEquals(BACKGROUND, pixel(frame, 143, 230));
        assertEquals(BACKGROUND, pixel(frame, 282, 230));
        run("key 257");
        assertNull(MC.screen);
        assertEquals("Dev", newest().getSenderName());
        assertEquals("hello", newest().getContent());
    }

    @Test
    void clickRunsAndHoverShowsWhereTheWrappedLinkIsDrawn() {
        // The text is long enough that the link "here" wraps onto the second line.
        run("chat {\"text\":\"<Alex> this is a rather long message and so the link lands on the second line, \",\"extra\":[{\"text\":\"here\","
                + "\"clickEvent\":{\"action\":\"run_command\",\"value\":\"/eonchat duration 42\"},\"hoverEvent\":{\"action\":\"show_text\",\"contents\":\"tip\"}}]}");
        // The loop repeats on the chat screen (T) and the history screen (H). A click 3 units left
        // of the link must leave the duration at 10. Hovering over the link's first and last x
        // must show a dark tooltip, and clicking there runs "/eonchat duration 42".
        for (String key : new String[] {"T", "H"}) {
            run("key " + key);
            int[] link = lastDrawnLine(MC.renderFrame());
            run("click " + (link[0] - 3) + " " + link[2]);
            assertEquals(10, CustomChatComponent.chatMessageDuration, "a click beside the link");
            for (int x : new int[] {link[0], link[1]}) {
                run("move " + x + " " + link[2]);
                assertTrue((pixel(MC.renderFrame(), x + 10, link[2] - 14) & 0xFF) < 0x30, "the tooltip's dark box");
                run("click " + x + " " + link[2]);
                assertEquals(42, CustomChatComponent.chatMessageDuration, key + " at " + x);
                // Restores 10 so the next x and the next screen start from a known value.
                CustomChatComponent.chatMessageDuration = 10;
            }
            run("key 256");
        }
    }

    /** The GUI x of the first and last white pixel of the lowest text line above the input bar, and a y inside it. */
    private static int[] lastDrawnLine(BufferedImage frame) {
        // Holds {min x, max x, first white row}. The scan runs upward from frame row 430 and stops
        // 18 rows above the first white row, so only one text line is collected. For example, if
        // the first white row is 400, rows 400 down to 383 are scanned.
        int[] line = {Integer.MAX_VALUE, -1, -1};
        for (int y = 430; y >= 0 && (line[2] < 0 || y > line[2] - 18); y--) {
            for (int x = 0; x < frame.getWidth(); x++) {
                if (frame.getRGB(x, y) != 0xFFFFFFFF) continue;
                if (line[2] < 0) line[2] = y;
                line[0] = Math.min(line[0], x);
                line[1] = Math.max(line[1], x);
            }
        }
        // Halving converts frame pixels to GUI units. The first white row found is the line's
        // lowest, so subtracting 3 moves up into the glyphs.
        return new int[] {line[0] / 2, line[1] / 2, line[2] / 2 - 3};
    }

    @Test
    void historyKeepsHundredScrollsDragsAndClosesAnimated() {
        CustomChatComponent.historyAnimationEnabled = true;
        // Of 105 messages only 100 are kept.
        for (int i = 0; i < 105; i++) chat().addMessage(Component.literal("message " + i));
        assertEquals(100, chat().getAllMessages().size());
        // The 350 ms wait lets the history screen's opening animation finish before the first
        // frame.
        run("key H", "wait 350");
        assertInstanceOf(CustomHistoryScreen.class, MC.screen);
        BufferedImage start = MC.renderFrame();
        run("scroll 5 120 -5", "wait 300");
        BufferedImage scrolled = MC.renderFrame();
        assertFalse(sameBubbles(start, scrolled));
        int barY = barTop(scrolled);
        // Dragging the scrollbar thumb at x 419 upward by 60 must scroll the list further.
        run("drag 419 " + (barY + 2) + " 419 " + (barY - 60), "wait 100");
        assertFalse(sameBubbles(scrolled, MC.renderFrame()));
        // With animation on, a second H starts closing. The screen stays open until the 400 ms
        // wait ends, and then chat is closed too.
        run("key H");
        assertInstanceOf(CustomHistoryScreen.class, MC.screen);
        run("wait 400");
        assertNull(MC.screen);
        assertFalse(chat().isChatOpen());
    }

    /**
     * Only columns 0 to 799 are compared, so anything drawn further right is ignored.
     */
    static boolean sameBubbles(BufferedImage a, BufferedImage b) {
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < 800; x++) {
                if (a.getRGB(x, y) != b.getRGB(x, y)) return false;
            }
        }
        return true;
    }

    /** The top of the history scrollbar, darker than the backdrop in its column. */
    static int barTop(BufferedImage frame) {
        // The backdrop is sampled at row 1. The first different pixel between rows 10 and 224 in
        // that column is taken as the thumb's top.
        int backdrop = pixel(frame, 419, 1);
        for (int y = 10; y < 225; y++) if (pixel(frame, 419, y) != backdrop) return y;
        throw new AssertionError("no scrollbar");
    }

    @Test
    void settingsClicksChangeSaveAndClose() throws Exception {
        run("key O", "wait 250");
        assertInstanceOf(ChatSettingsScreen.class, MC.screen);
        run("click 300 55");
        assertEquals(CustomChatComponent.ChatMode.VANILLA_PLUS, CustomChatComponent.currentMode);
        assertEquals("VANILLA_PLUS", Host.optionLine(1));
        run("click 40 106", "wait 200", "click 393 91");
        assertEquals("11", Host.optionLine(10));
        run("key O");
        assertInstanceOf(ChatSettingsScreen.class, MC.screen);
        run("wait 300");
        assertNull(MC.screen);
    }

    @Test
    void optionsFileReadsFourteenLines() throws Exception {
        // The line order is: mode, flag, theme, flag, nickname colour, position, flag, flag, theme
        // colour, duration, speed, nickname colour mode, flag, scale. saveConfig writes all
        // fourteen back.
        File file = new File(Host.GAME_DIR, "config/eonchat_options.txt");
        Files.writeString(file.toPath(), String.join("\n", "VANILLA_PLUS", "false", "MINT", "false", "123456", "TOP_LEFT",
                "false", "false", "ABCDEF", "7", "1.5", "ONLY_ME", "false", "3"));
        CustomChatComponent.loadConfig();
        assertEquals(CustomChatComponent.ChatMode.VANILLA_PLUS, CustomChatComponent.currentMode);
        assertEquals(CustomChatComponent.ChatTheme.MINT, CustomChatComponent.currentTheme);
        assertEquals(CustomChatComponent.ChatPosition.TOP_LEFT, CustomChatComponent.currentPosition);
        assertEquals("123456", CustomChatComponent.nickColor);
        assertEquals("ABCDEF", CustomChatComponent.themeColor);
        assertEquals(7, CustomChatComponent.chatMessageDuration);
        assertEquals(1.5f, CustomChatComponent.settingsAnimSpeed);
        assertFalse(CustomChatComponent.animationsEnabled || CustomChatComponent.typewriterEnabled
                || CustomChatComponent.historyAnimationEnabled || CustomChatComponent.guiAnimationsEnabled
                || CustomChatComponent.bindToVanillaScale);
        assertEquals(3, CustomChatComponent.customChatScale);
        CustomChatComponent.saveConfig();
        assertEquals(14, Files.readAllLines(file.toPath()).size());
    }

    @Test
    void updateLinesChangeSettingsAndShowNothing() throws Exception {
        // A valid sync line fills the colour map. "12345Z" is not hex, so Bob gets no entry. The
        // mode change is also saved to the file.
        run("chat [SYSTEM_CHAT_MODE_UPDATE]: VANILLA", "chat [SYSTEM_PLAYER_COLOR_SYNC]: Alex FF5555",
                "chat [SYSTEM_PLAYER_COLOR_SYNC]: Bob 12345Z");
        assertEquals(CustomChatComponent.ChatMode.VANILLA_PLUS, CustomChatComponent.currentMode);
        assertEquals("VANILLA_PLUS", Host.optionLine(1));
        assertEquals("FF5555", CustomChatComponent.playersColorsMap.get("Alex"));
        assertFalse(CustomChatComponent.playersColorsMap.containsKey("Bob"));
        assertTrue(chat().getAllMessages().isEmpty());
    }

    @Test
    void commandSendsUpdateLinesToThePlayer() {
        // Each say runs an /eonchat subcommand, whose update lines reach this client. The nickname
        // colour also arrives as a SyncColorPacket, which is why "Dev" appears in the colour map.
        run("say /eonchat mode vanilla", "say /eonchat position top_left", "say /eonchat theme mint",
                "say /eonchat themecolor 123456", "say /eonchat nickcolor 00FF00", "say /eonchat duration 42",
                "say /eonchat animations true", "say /eonchat guianimations false",
                "say /eonchat historyanimations true", "say /eonchat typewriter true");
        assertEquals(CustomChatComponent.ChatMode.VANILLA_PLUS, CustomChatComponent.currentMode);
        assertEquals(CustomChatComponent.ChatPosition.TOP_LEFT, CustomChatComponent.currentPosition);
        assertEquals(CustomChatComponent.ChatTheme.MINT, CustomChatComponent.currentTheme);
        assertEquals("123456", CustomChatComponent.themeColor);
        assertEquals("00FF00", CustomChatComponent.nickColor);
        assertEquals("00FF00", CustomChatComponent.playersColorsMap.get("Dev"));
        assertEquals(42, CustomChatComponent.chatMessageDuration);
        assertTrue(CustomChatComponent.animationsEnabled && CustomChatComponent.historyAnimationEnabled
                && CustomChatComponent.typewriterEnabled);
        assertFalse(CustomChatComponent.guiAnimationsEnabled);
        assertTrue(chat().getAllMessages().isEmpty());
    }

    @Test
    void colourPacketColoursThatPlayersHeader() {
        // In this setup the broadcast reaches SyncColorPacket.handle, so the map is filled without
        // any chat line.
        PacketDistributor.sendToAllPlayers(new SyncColorPacket("Alex", "123456"));
        assertEquals("123456", CustomChatComponent.playersColorsMap.get("Alex"));
        run("chat <Alex> hi");
        assertTrue(Host.contains(MC.renderFrame(), 0xFF123456));
        // Bob has no map entry, and the frame drawn after his line must no longer contain Alex's
        // header colour.
        run("chat <Bob> hi");
        assertFalse(Host.contains(MC.renderFrame(), 0xFF123456));
    }

    @Test
    void f3AndDClearsChat() {
        // F3 held with D empties the stored messages, and nothing is drawn on row 370.
        run("chat one", "chat two", "key 292+68");
        assertTrue(chat().getAllMessages().isEmpty());
        assertEquals(-1, Host.drawnSpan(MC.renderFrame(), 370)[0]);
    }

    @Test
    void leavingClearsChatCachesAndHiding() {
        run("chat one");
        CustomChatComponent.playersColorsMap.put("Alex", "FF5555");
        CustomChatComponent.forceHideHUD = true;
        run("leave");
        assertTrue(chat().getAllMessages().isEmpty());
        assertTrue(CustomChatComponent.playersColorsMap.isEmpty());
        assertFalse(CustomChatComponent.forceHideHUD);
    }

    @Test
    void customScaleDrawsChatAndMenuAtScaleOverGuiScale() {
        run("chat Hello there");
        int[] bound = Host.drawnSpan(MC.renderFrame(), 380);
        CustomChatComponent.bindToVanillaScale = false;
        CustomChatComponent.customChatScale = 1;
        int[] half = Host.drawnSpan(MC.renderFrame(), 380);
        assertEquals((bound[1] - bound[0]) / 2, half[1] - half[0], 2);
        assertEquals(427, (half[0] + half[1]) / 2, 2);

        run("key O", "wait 250");
        int menuHalf = pixel(MC.renderFrame(), 20, 120);
        CustomChatComponent.bindToVanillaScale = true;
        assertNotEquals(menuHalf, pixel(MC.renderFrame(), 20, 120));
    }

    @Test
    void storyButtonArtAndSwitchClickArea() {
        // The StoryButton at (10,10) draws 0xFF555555 at its corner and nothing at (9,9) while its
        // state is false. When the state is true, green appears at both (9,9) and (49,30). A click
        // inside runs the action once.
        boolean[] state = {false};
        AtomicInteger runs = new AtomicInteger();
        StoryButton button = new StoryButton(10, 10, () -> state[0], runs::incrementAndGet);
        BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_ARGB);
        button.render(new GuiGraphics(image, 1), 0, 0, 1f);
        assertEquals(0xFF555555, image.getRGB(10, 10));
        assertEquals(0, image.getRGB(9, 9));
        state[0] = true;
        button.render(new GuiGraphics(image, 1), 15, 15, 1f);
        assertEquals(0xFF55AA55, image.getRGB(9, 9));
        assertEquals(0xFF55AA55, image.getRGB(49, 30));
        assertTrue(button.mouseClicked(15, 15, 0));
        assertEquals(1, runs.get());

        // The switch area draws nothing at all. Only clicks inside its 20 by 10 box run the
        // action, so the count reaches 2 and not 3.
        HorizontalSwitchWidget area = new HorizontalSwitchWidget(0, 0, 20, 10, runs::incrementAndGet);
        BufferedImage blank = new BufferedImage(30, 20, BufferedImage.TYPE_INT_ARGB);
        area.render(new GuiGraphics(blank, 1), 5, 5, 1f);
        assertFalse(Host.contains(blank, 0xFF000000) || blank.getRGB(5, 5) != 0);
        assertTrue(area.mouseClicked(5, 5, 0));
        assertFalse(area.mouseClicked(25, 5, 0));
        assertEquals(2, runs.get());
    }

    @Test
    void configCopiesSpecValuesOnLoad() {
        assertEquals("story", Config.chatMode);
        assertEquals("bottom_center", Config.chatPosition);
        assertEquals("custom_color", Config.chatTheme);
        assertTrue(Config.guiAnimation && Config.chatAnimation && Config.historyAnimation && Config.typewriterEffect && Config.bindScale);
        assertEquals(1.5, Config.animationSpeed);
        assertEquals("only_me", Config.nickColorMode);
        assertEquals("FFFFFF", Config.defaultNickColor);
        assertEquals("000000", Config.themeColor);
        assertEquals(3, Config.chatDuration);
        assertEquals(3, Config.chatScale);
    }
}
