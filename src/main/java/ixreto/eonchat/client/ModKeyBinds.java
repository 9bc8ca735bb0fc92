/*
 * Declares two client key mappings, H for a chat history screen and O for a chat settings screen,
 * registers them when the key-mapping registration event fires, and on each post-tick turns their
 * queued presses into screen openings. Both methods are static event handlers, and the mappings
 * only receive presses once registerKeys has run.
 */
package ixreto.eonchat.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

public class ModKeyBinds {

    public static final KeyMapping OPEN_CHAT_HISTORY = new KeyMapping(
            "key.eonchat.history",
            KeyConflictContext.UNIVERSAL,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_H,
            "key.categories.eonchat"
    );

    public static final KeyMapping OPEN_CHAT_SETTINGS = new KeyMapping(
            "key.eonchat.settings",
            KeyConflictContext.UNIVERSAL,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_O,
            "key.categories.eonchat"
    );

    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(OPEN_CHAT_HISTORY);
        event.register(OPEN_CHAT_SETTINGS);
    }

    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Without a player, for example on the title screen, no press is handled.
        if (mc.player == null) return;

        // --- Открыт любой экран ---
        if (mc.screen != null) {
            // Сбрасываем накопленные нажатия, ничего не открывая
            while (OPEN_CHAT_HISTORY.consumeClick()) {}
            // Both keys are drained rather than checked, since consumeClick returns true once per
            // queued press and any press left in the queue would fire after the screen closes.
            while (OPEN_CHAT_SETTINGS.consumeClick()) {}
            return;
        }

        // --- Обычная игра ---
        if (CustomChatComponent.currentMode == CustomChatComponent.ChatMode.VANILLA_PLUS) {
            // В режиме VANILLA_PLUS клавиша истории ничего не делает
            while (OPEN_CHAT_HISTORY.consumeClick()) {}
        }

        // In VANILLA_PLUS mode the queue was already emptied above, so this loop finds nothing;
        // otherwise several presses in one tick each call setScreen, leaving one history screen
        // shown.
        while (OPEN_CHAT_HISTORY.consumeClick()) {
            mc.setScreen(new CustomHistoryScreen());
        }

        // The settings key works in every chat mode; if both keys were pressed in one tick, the
        // settings screen wins because it is set last.
        while (OPEN_CHAT_SETTINGS.consumeClick()) {
            mc.setScreen(new ChatSettingsScreen());
        }
    }
}
