/*
 * Checks that bad /eonchat arguments report an error and change no setting, and that
 * SyncColorPacket's stream codec reads back what it wrote.
 */
package ixreto.eonchat;

import static ixreto.eonchat.Host.newest;
import static ixreto.eonchat.Host.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ixreto.eonchat.client.CustomChatComponent;
import ixreto.eonchat.network.SyncColorPacket;

import net.minecraft.network.RegistryFriendlyByteBuf;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules of the server part: /eonchat's argument errors and the colour packet's bytes. */
class ServerRulesTest {

    @BeforeEach
    void reset() {
        Host.reset();
    }

    @Test
    void badArgumentsChangeNothingAndReportToThePlayer() {
        run("say /eonchat duration 0");
        // Duration 0 fails the lower bound of 1, and the error text reaches the chat.
        assertTrue(newest().getContent().contains("less than 1"));
        run("say /eonchat position middle", "say /eonchat themecolor 12", "say /eonchat typewriter maybe", "say /eonchat mode");
        assertEquals(10, CustomChatComponent.chatMessageDuration);
        assertEquals(CustomChatComponent.ChatPosition.BOTTOM_CENTER, CustomChatComponent.currentPosition);
        assertEquals("000000", CustomChatComponent.themeColor);
        // Reset empties the chat, so five messages means one report for each of the five bad
        // commands.
        assertEquals(5, Host.chat().getAllMessages().size());
        // Glass, not GLASS, still selects the GLASS theme.
        run("say /eonchat theme Glass");
        assertEquals(CustomChatComponent.ChatTheme.GLASS, CustomChatComponent.currentTheme);
    }

    @Test
    void colourPacketReadsBackWhatItWrote() {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        // A Cyrillic name exercises multi-byte string encoding; zero readable bytes after decoding
        // means decode consumed exactly what encode wrote.
        SyncColorPacket.STREAM_CODEC.encode(buffer, new SyncColorPacket("Алекс", "A1B2C3"));
        assertEquals(new SyncColorPacket("Алекс", "A1B2C3"), SyncColorPacket.STREAM_CODEC.decode(buffer));
        assertEquals(0, buffer.readableBytes());
    }
}
