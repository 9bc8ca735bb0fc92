/*
 * Tests the chat component's rules by calling CustomChatComponent and ChatMessage directly, rather
 * than through rendered frames. They feed raw lines to addMessage, set the component's static
 * settings by hand, and read or write the options file under Host.GAME_DIR. Those statics and that
 * file are shared by every test, so each test begins with Host.reset() to stop values leaking
 * between them.
 */
package ixreto.eonchat;

import static ixreto.eonchat.Host.chat;
import static ixreto.eonchat.Host.newest;
import static ixreto.eonchat.Host.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ixreto.eonchat.client.ChatMessage;
import ixreto.eonchat.client.CustomChatComponent;
import ixreto.eonchat.client.CustomChatComponent.ChatMode;
import ixreto.eonchat.client.CustomChatComponent.ChatPosition;
import ixreto.eonchat.client.CustomChatComponent.ChatTheme;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules under the chat: update tags, sender detection, markers, typewriter and fade, the options file. */
class ChatRulesTest {
    /**
     * Tests overwrite or delete this file and then call loadConfig to read it back.
     */
    private static final File OPTIONS = new File(Host.GAME_DIR, "config/eonchat_options.txt");

    @BeforeEach
    void reset() {
        Host.reset();
    }

    /**
     * Feeds text straight to addMessage, bypassing the driver's chat command.
     */
    private static void line(String text) {
        chat().addMessage(Component.literal(text));
    }

    @Test
    void updateTagsSetEachSetting() {
        line("[SYSTEM_CHAT_MODE_UPDATE]: VANILLA");
        assertEquals(ChatMode.VANILLA_PLUS, CustomChatComponent.currentMode);
        line("[SYSTEM_CHAT_MODE_UPDATE]: STORY_CHAT");
        assertEquals(ChatMode.EON_STORY, CustomChatComponent.currentMode);
        line("[SYSTEM_CHAT_GUI_ANIM_UPDATE]: false");
        line("[SYSTEM_CHAT_ANIM_UPDATE]: true");
        line("[SYSTEM_CHAT_HIST_ANIM_UPDATE]: true");
        line("[SYSTEM_CHAT_PRINT_UPDATE]: true");
        line("[SYSTEM_CHAT_THEME_UPDATE]: COSMOS");
        line("[SYSTEM_CHAT_THEME_CLR_UPDATE]: #abcdef");
        line("[SYSTEM_CHAT_DURATION_UPDATE]: 25");
        line("[SYSTEM_CHAT_POS_UPDATE]: TOP_RIGHT");
        line("[SYSTEM_CHAT_NICK_UPDATE]: 00ff00");
        assertFalse(CustomChatComponent.guiAnimationsEnabled);
        assertTrue(CustomChatComponent.animationsEnabled && CustomChatComponent.historyAnimationEnabled && CustomChatComponent.typewriterEnabled);
        assertEquals(ChatTheme.COSMOS, CustomChatComponent.currentTheme);
        assertEquals("abcdef", CustomChatComponent.themeColor);
        assertEquals(25, CustomChatComponent.chatMessageDuration);
        assertEquals(ChatPosition.TOP_RIGHT, CustomChatComponent.currentPosition);
        assertEquals("00ff00", CustomChatComponent.nickColor);
        // Update lines are consumed as settings and never kept as chat messages.
        assertTrue(chat().getAllMessages().isEmpty());
    }

    @Test
    void updateTagsWithBadValuesFallBackOrAreIgnored() {
        CustomChatComponent.currentTheme = ChatTheme.MINT;
        CustomChatComponent.currentPosition = ChatPosition.TOP_LEFT;
        line("[SYSTEM_CHAT_THEME_UPDATE]: PLAID");
        line("[SYSTEM_CHAT_POS_UPDATE]: MIDDLE");
        line("[SYSTEM_CHAT_THEME_CLR_UPDATE]: 12345G");
        line("[SYSTEM_CHAT_NICK_UPDATE]: #123");
        line("[SYSTEM_CHAT_DURATION_UPDATE]: soon");
        line("[SYSTEM_CHAT_MODE_UPDATE]: SOMETHING");
        // A sync line with a third word is refused, while the '#' on the next line is stripped and
        // accepted.
        line("[SYSTEM_PLAYER_COLOR_SYNC]: Alex FF5555 extra");
        line("[SYSTEM_PLAYER_COLOR_SYNC]: Bob #abcdef");
        assertEquals(ChatTheme.DARK, CustomChatComponent.currentTheme);
        assertEquals(ChatPosition.BOTTOM_CENTER, CustomChatComponent.currentPosition);
        assertEquals("000000", CustomChatComponent.themeColor);
        assertEquals("FFFFFF", CustomChatComponent.nickColor);
        assertEquals(10, CustomChatComponent.chatMessageDuration);
        assertEquals(ChatMode.VANILLA_PLUS, CustomChatComponent.currentMode);
        assertFalse(CustomChatComponent.playersColorsMap.containsKey("Alex"));
        assertEquals("abcdef", CustomChatComponent.playersColorsMap.get("Bob"));
    }

    @Test
    void senderIsTheEarliestOnlineNameOrNone() {
        run("chat Bob told Alex: hi");
        assertEquals("Bob", newest().getSenderName());
        assertEquals("told Alex: hi", newest().getContent());
        run("chat <Zed> hi");
        assertFalse(newest().isPlayerMessage());
        assertEquals("<Zed> hi", newest().getFullMessage().getString());
        run("leave");
        line("<Alex> hi");
        assertFalse(newest().isPlayerMessage());
    }

    @Test
    void nicknameColourFollowsTheMode() {
        // A stored hex entry gives its int value. A player with no entry gets 0xFFFFFF. In ONLY_ME
        // mode, another player's name gives -1.
        CustomChatComponent.playersColorsMap.put("Alex", "FF5555");
        assertEquals(0xFF5555, CustomChatComponent.getNicknameColor("Alex"));
        assertEquals(0xFFFFFF, CustomChatComponent.getNicknameColor("Bob"));
        CustomChatComponent.nickColorMode = CustomChatComponent.NickColorMode.ONLY_ME;
        assertEquals(-1, CustomChatComponent.getNicknameColor("Alex"));
    }

    private static String styled(String text) {
        StringBuilder out = new StringBuilder();
        List<Style> styles = new ArrayList<>();
        new ChatMessage(Component.literal(text), "", null, false).getAnimatedContent().visit((style, part) -> {
            out.append(style.isBold() ? "B" : "").append(style.isItalic() ? "I" : "").append(part).append('|');
            return Optional.empty();
        }, Style.EMPTY);
        return out.toString();
    }

    @Test
    void doubleMarkerIsReadBeforeSingleAndUnclosedRunsToTheEnd() {
        // "**" is matched before "*". So "**a*b*c**" opens bold, then italic around b, and yields
        // "Ba|BIb|Bc|".
        assertEquals("Ba|BIb|Bc|", styled("**a*b*c**"));
        // An unclosed "**" makes the rest of the line bold, and a lone "~" is not a marker.
        assertEquals("x|Bo|Bp|", styled("x**op"));
        assertEquals("~|y|", styled("~y"));
    }

    @Test
    void typewriterCountsBySpeedAndFadeEnds() throws Exception {
        CustomChatComponent.typewriterEnabled = true;
        CustomChatComponent.settingsAnimSpeed = 1.5f;
        ChatMessage message = new ChatMessage(Component.literal("**abcdefghijklmnop**"), "", null, false);
        message.setCreationTime(System.currentTimeMillis() - 205);
        assertEquals(10, message.getVisibleCharsCount());
        CustomChatComponent.settingsAnimSpeed = 0f;
        message.setCreationTime(System.currentTimeMillis() - 1300);
        assertEquals(2, message.getVisibleCharsCount());
        message.setCreationTime(System.currentTimeMillis() + 5000);
        assertEquals(0, message.getVisibleCharsCount());
        CustomChatComponent.typewriterEnabled = false;
        // With the typewriter off, the count is 20, the length of the raw text including its four
        // markers.
        assertEquals(20, message.getVisibleCharsCount());

        // A fresh message is fully opaque. With a duration of 0 it is partly faded after 100 ms
        // but still visible. A negative duration gives 0 opacity and hides it.
        assertEquals(1.0f, message.getOpacity());
        CustomChatComponent.chatMessageDuration = 0;
        Thread.sleep(100);
        float fading = message.getOpacity();
        assertTrue(fading > 0.9f && fading < 1.0f && message.isVisible());
        CustomChatComponent.chatMessageDuration = -3;
        assertEquals(0.0f, message.getOpacity());
        assertFalse(message.isVisible());
    }

    @Test
    void badOptionLinesFallBackOneByOne() throws Exception {
        Files.writeString(OPTIONS.toPath(), String.join("\n", "NOPE", "false", "NOPE", "false", "ABCDEF", "NOPE", "true",
                "true", "#112233", "x", "y", "ONLY_ME", "false", "z"));
        CustomChatComponent.loadConfig();
        assertEquals(ChatMode.EON_STORY, CustomChatComponent.currentMode);
        assertEquals(ChatTheme.DARK, CustomChatComponent.currentTheme);
        assertEquals(ChatPosition.BOTTOM_CENTER, CustomChatComponent.currentPosition);
        assertFalse(CustomChatComponent.animationsEnabled);
        assertEquals("ABCDEF", CustomChatComponent.nickColor);
        assertEquals("112233", CustomChatComponent.themeColor);
        assertEquals(10, CustomChatComponent.chatMessageDuration);
        assertEquals(1.0f, CustomChatComponent.settingsAnimSpeed);
        assertEquals(2, CustomChatComponent.customChatScale);

        // A three-line file sets only the fields it has. The nickname colour keeps "ABCDEF" from
        // the previous load.
        Files.writeString(OPTIONS.toPath(), "VANILLA_PLUS\ntrue\nGLASS");
        CustomChatComponent.loadConfig();
        assertEquals(ChatTheme.GLASS, CustomChatComponent.currentTheme);
        assertEquals("ABCDEF", CustomChatComponent.nickColor);
    }

    @Test
    void missingOptionsFileGetsDefaultsWritten() throws Exception {
        CustomChatComponent.currentMode = ChatMode.VANILLA_PLUS;
        CustomChatComponent.chatMessageDuration = 99;
        Files.delete(OPTIONS.toPath());
        CustomChatComponent.loadConfig();
        assertEquals(ChatMode.EON_STORY, CustomChatComponent.currentMode);
        assertEquals(10, CustomChatComponent.chatMessageDuration);
        assertEquals(14, Files.readAllLines(OPTIONS.toPath()).size());
        assertEquals("EON_STORY", Host.optionLine(1));
    }
}
