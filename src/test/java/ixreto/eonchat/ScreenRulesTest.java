/*
 * Drives the settings and history screens through the start driver's key, click, type, scroll and
 * wait commands, then checks the static chat settings they change. Each test starts from
 * Host.reset, so mode is EON_STORY, position BOTTOM_CENTER and duration 10 before any input. Click
 * coordinates are GUI units in the 427 by 240 GUI. History scrolling is judged by comparing
 * rendered frames, not internal state.
 */
package ixreto.eonchat;

import static ixreto.eonchat.Host.MC;
import static ixreto.eonchat.Host.chat;
import static ixreto.eonchat.Host.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ixreto.eonchat.client.ChatSettingsScreen;
import ixreto.eonchat.client.CustomChatComponent;
import ixreto.eonchat.client.CustomChatComponent.ChatMode;
import ixreto.eonchat.client.CustomChatComponent.ChatPosition;
import ixreto.eonchat.client.CustomHistoryScreen;

import java.awt.image.BufferedImage;

import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The rules under the screens: settings rows, key bindings, history scrolling and closing. */
class ScreenRulesTest {

    @BeforeEach
    void reset() {
        Host.reset();
    }

    @Test
    void modeAndPositionRowsWrapAround() {
        // Two clicks on the mode row return it to EON_STORY; the wait comes first because reset
        // leaves GUI animations on.
        run("key O", "wait 250", "click 300 55", "click 300 55");
        assertEquals(ChatMode.EON_STORY, CustomChatComponent.currentMode);
        // One click moves BOTTOM_CENTER to BOTTOM_LEFT, and five more bring it back, six clicks in
        // all.
        run("click 300 73");
        assertEquals(ChatPosition.BOTTOM_LEFT, CustomChatComponent.currentPosition);
        for (int i = 0; i < 5; i++) run("click 300 73");
        assertEquals(ChatPosition.BOTTOM_CENTER, CustomChatComponent.currentPosition);
    }

    @Test
    void hexFieldsTakeSixHexDigitsAndEmptySavesBlack() throws Exception {
        CustomChatComponent.currentTheme = CustomChatComponent.ChatTheme.MINT;
        // The click at (40,106) and the wait bring up the colour rows; (380,55) focuses the nick
        // colour field.
        run("key O", "wait 250", "click 40 106", "wait 200", "click 380 55");
        for (int i = 0; i < 6; i++) run("key 259");
        assertEquals("000000", CustomChatComponent.nickColor);
        assertEquals("000000", Host.optionLine(5));
        // Non-hex characters are dropped and the field stops at six: from zz1g2345678 it keeps 1,
        // 2, 3, 4, 5, 6 and refuses 7 and 8, giving 123456.
        run("type zz1g2345678");
        assertEquals("123456", CustomChatComponent.nickColor);
        // Editing the nick colour leaves the MINT theme alone, while editing the theme colour
        // below switches the theme to CUSTOM_COLOR.
        assertEquals(CustomChatComponent.ChatTheme.MINT, CustomChatComponent.currentTheme);
        run("click 380 73", "key 259");
        // A five-digit value is stored as typed; only the empty field above was turned into
        // 000000.
        assertEquals("00000", CustomChatComponent.themeColor);
        assertEquals(CustomChatComponent.ChatTheme.CUSTOM_COLOR, CustomChatComponent.currentTheme);
    }

    @Test
    void durationStepperStopsAtOneAndNineThousandNineHundredNinetyNine() {
        CustomChatComponent.chatMessageDuration = 1;
        // At the lower bound 1, the click at (325,91) leaves the duration at 1; at 9999, neither
        // (393,91) nor (360,91) raises it.
        run("key O", "wait 250", "click 40 106", "wait 200", "click 325 91");
        assertEquals(1, CustomChatComponent.chatMessageDuration);
        CustomChatComponent.chatMessageDuration = 9999;
        run("click 393 91");
        assertEquals(9999, CustomChatComponent.chatMessageDuration);
        run("click 360 91");
        assertEquals(9999, CustomChatComponent.chatMessageDuration);
    }

    @Test
    void keyBindsFollowModeOrderAndOpenScreens() {
        CustomChatComponent.currentMode = ChatMode.VANILLA_PLUS;
        // In VANILLA_PLUS mode the history key opens no screen.
        run("key H");
        assertNull(MC.screen);
        CustomChatComponent.currentMode = ChatMode.EON_STORY;
        // H and O are queued before a single tick, and the screen that ends up open is the
        // settings screen.
        KeyMapping.click(GLFW.GLFW_KEY_H);
        KeyMapping.click(GLFW.GLFW_KEY_O);
        MC.tick();
        assertInstanceOf(ChatSettingsScreen.class, MC.screen);
        // An H click with settings open, then closing the screen, must leave no click that reopens
        // a screen on the following tick.
        KeyMapping.click(GLFW.GLFW_KEY_H);
        MC.tick();
        MC.setScreen(null);
        MC.tick();
        assertNull(MC.screen);
    }

    @Test
    void historyScrollStopsAtTheNewestAndEscClosesAtOnceWithoutAnimation() {
        // Thirty messages give the history room to scroll; the first frame captures the view
        // before any scrolling.
        for (int i = 0; i < 30; i++) chat().addMessage(Component.literal("message " + i));
        run("key H");
        BufferedImage newest = MC.renderFrame();
        // A positive amount at the newest end leaves the bubbles unchanged while a negative one
        // moves them, so positive scrolls toward newer messages.
        run("scroll 5 120 3");
        assertTrue(FeaturesTest.sameBubbles(newest, MC.renderFrame()));
        run("scroll 5 120 -3");
        assertFalse(FeaturesTest.sameBubbles(newest, MC.renderFrame()));
        // Escape (GLFW 256) closes history and chat in the same keypress, with no closing
        // animation to wait out; H then still opens history.
        run("key 256");
        assertNull(MC.screen);
        assertFalse(chat().isChatOpen());
        run("key H");
        assertInstanceOf(CustomHistoryScreen.class, MC.screen);
    }
}
