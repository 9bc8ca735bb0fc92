/*
 * Client-only game-bus listener that replaces vanilla chat. It cancels the vanilla chat HUD layer
 * and incoming chat events, hands each message to the CustomChatComponent, draws that component
 * after the hotbar, and takes over ChatScreen drawing with a narrow centred input bar. The
 * screen's input EditBox and command suggestions are reached by reflection: the fields are found
 * by type when a chat screen first initializes and kept in static fields. It also forwards clicks,
 * scrolling and opening or closing of the chat screen to the component, and clears state on F3+D
 * and on logout.
 */
package ixreto.eonchat.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;

import ixreto.eonchat.EonChat;
import ixreto.eonchat.data.NickColorManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Style;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import org.lwjgl.glfw.GLFW;

@OnlyIn(Dist.CLIENT)
public final class ClientEventHandler {
    private static final Minecraft minecraft = Minecraft.getInstance();

    /**
     * Static caches shared across instances; they stay null until a ChatScreen initializes and
     * remain null if no matching field exists, and every use checks for null.
     */
    private static Field inputField = null;
    private static Field suggestionsField = null;
    
    @SubscribeEvent
    public void onScreenInitPre(ScreenEvent.Init.Pre event) {
        // The lookup runs again only while one of the two fields is still missing. Fields are
        // matched by type, not by name; if several match, the last one found wins.
        if (event.getScreen() instanceof ChatScreen && (inputField == null || suggestionsField == null)) {
            for (Field field : ChatScreen.class.getDeclaredFields()) {
                if (field.getType() == EditBox.class) {
                    inputField = field;
                    // setAccessible lets the later get calls read fields that are not public.
                    inputField.setAccessible(true);
                } else if (field.getType().getSimpleName().equals("CommandSuggestions")) {
                    suggestionsField = field;
                    suggestionsField.setAccessible(true);
                }
            }
        }
    }

    @SubscribeEvent
    public void onScreenInitPost(ScreenEvent.Init.Post event) {
        if (event.getScreen() instanceof ChatScreen screen) {
            updateChatInputGeometry(screen);
        }
    }

    /**
     * Reapplies the geometry every frame, overriding anything ChatScreen changes after init.
     */
    @SubscribeEvent
    public void onScreenRenderPost(ScreenEvent.Render.Post event) {
        if (event.getScreen() instanceof ChatScreen screen) {
            updateChatInputGeometry(screen);
        }
    }

    /**
     * Places the input box inside the bar drawn by onScreenRender, so the two calculations must
     * stay in step. For a 400 by 240 screen: boxWidth 128, boxX 136 and boxY 225, so the EditBox
     * sits at x 140, y 226 with width 120 and height 11.
     */
    public static void updateChatInputGeometry(ChatScreen screen) {
        int screenWidth = screen.width;
        int screenHeight = screen.height;

        int boxWidth = (int) (screenWidth * 0.32f);
        int boxX = (screenWidth - boxWidth) / 2;

        int boxY = screenHeight - 15;
        int boxHeight = 11;

        try {
            if (inputField != null) {
                EditBox editBox = (EditBox) inputField.get(screen);
                if (editBox != null) {
                    editBox.setX(boxX + 4);
                    editBox.setY(boxY + 1);
                    editBox.setWidth(boxWidth - 8);
                    editBox.setHeight(boxHeight);
                    // The border is switched off because onScreenRender draws the background bar
                    // itself.
                    editBox.setBordered(false);

                    editBox.setTextColor(0xFFFFFFFF);
                    editBox.setTextColorUneditable(0xFFFFFFFF);
                }
            }
        } catch (Exception e) {
            // Reflection failures are printed and ignored, leaving the box where it was.
            e.printStackTrace();
        }
    }

    @SubscribeEvent
    public void onScreenRender(ScreenEvent.Render.Pre event) {
        if (event.getScreen() instanceof ChatScreen screen) {
            // Cancelling Pre skips the vanilla ChatScreen drawing, so this method must draw the
            // bar, input, suggestions and hover tooltip itself.
            event.setCanceled(true);

            int screenWidth = screen.width;
            int screenHeight = screen.height;

            // Same geometry as updateChatInputGeometry; a change here needs the same change there.
            int boxWidth = (int) (screenWidth * 0.32f);
            int boxX = (screenWidth - boxWidth) / 2;
            int boxY = screenHeight - 15;
            int boxHeight = 11;

            // Blending is needed for the translucent fill below and is switched off again at the
            // end.
            RenderSystem.enableBlend();

            // ARGB 0x7f000000: black at about half opacity.
            event.getGuiGraphics().fill(boxX, boxY, boxX + boxWidth, boxY + boxHeight, 0x7f000000);

            try {
                if (inputField != null) {
                    EditBox editBox = (EditBox) inputField.get(screen);
                    if (editBox != null) {
                        editBox.render(event.getGuiGraphics(), event.getMouseX(), event.getMouseY(), event.getPartialTick());
                    }
                }
            } catch (Exception e) { e.printStackTrace(); }

            try {
                if (suggestionsField != null) {
                    Object suggestions = suggestionsField.get(screen);
                    if (suggestions != null) {
                        // Looked up every frame by reflection, using the runtime class of
                        // GuiGraphics; getMethod finds public methods only, and a failed lookup is
                        // printed and skipped.
                        Method renderMethod = suggestions.getClass().getMethod("render", event.getGuiGraphics().getClass(), int.class, int.class);
                        renderMethod.invoke(suggestions, event.getGuiGraphics(), event.getMouseX(), event.getMouseY());
                    }
                }
            } catch (Exception e) { e.printStackTrace(); }

            CustomChatComponent chat = EonChat.getChat();
            if (chat != null) {
                // A tooltip is drawn only when the chat text under the mouse has a hover event.
                Style style = chat.getClickedComponentStyleAt(event.getMouseX(), event.getMouseY());
                if (style != null && style.getHoverEvent() != null) {
                    event.getGuiGraphics().renderComponentHoverEffect(minecraft.font, style, event.getMouseX(), event.getMouseY());
                }
            }

            RenderSystem.disableBlend();
        }
    }

    @SubscribeEvent
    public void onScreenMouseClickedPre(ScreenEvent.MouseButtonPressed.Pre event) {
        // Left button only. A click on chat text with a style is handed to the screen's component
        // click handling and cancelled, so vanilla does not also handle it; other clicks pass
        // through.
        if (event.getScreen() instanceof ChatScreen screen && event.getButton() == 0) {
            CustomChatComponent chat = EonChat.getChat();
            if (chat != null) {
                Style style = chat.getClickedComponentStyleAt(event.getMouseX(), event.getMouseY());
                if (style != null) {
                    screen.handleComponentClicked(style);
                    event.setCanceled(true);
                }
            }
        }
    }

    @SubscribeEvent
    public void onRenderGuiLayerPre(RenderGuiLayerEvent.Pre event) {
        // Besides the vanilla chat layer, any layer whose string form contains "chat_panel" is
        // suppressed too.
        if (event.getName().equals(VanillaGuiLayers.CHAT) || event.getLayer().toString().contains("chat_panel")) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public void onRenderGuiLayerPost(RenderGuiLayerEvent.Post event) {
        // Nothing is drawn while the HUD is forced hidden, while the F1 hide-GUI option is on and
        // chat is closed, or while the mod's history or settings screen is open.
        if (CustomChatComponent.forceHideHUD || 
            (minecraft.options.hideGui && !(minecraft.screen instanceof ChatScreen)) || 
            minecraft.screen instanceof CustomHistoryScreen || 
            minecraft.screen instanceof ChatSettingsScreen) {
            return;
        }

        // Drawn after the hotbar layer. z 200 lifts it above the hotbar; render applies the chat
        // scale itself.
        if (event.getName().equals(VanillaGuiLayers.HOTBAR)) {
            CustomChatComponent chat = EonChat.getChat();
            // Requiring a player keeps the chat from drawing outside a world.
            if (chat != null && minecraft.player != null) {
                event.getGuiGraphics().pose().pushPose();
                event.getGuiGraphics().pose().translate(0, 0, 200);
                chat.render(event.getGuiGraphics(), event.getPartialTick());
                event.getGuiGraphics().pose().popPose();
            }
        }
    }

    @SubscribeEvent
    public void onKeyInput(InputEvent.Key event) {
        // Key presses outside a world are ignored.
        if (minecraft.level == null) return;
        // Only presses count; repeats and releases are ignored.
        if (event.getAction() != GLFW.GLFW_PRESS) return;

        long windowHandle = minecraft.getWindow().getWindow();
        // The event names only one key, so F3 is polled directly from the window.
        boolean isF3Down = InputConstants.isKeyDown(windowHandle, GLFW.GLFW_KEY_F3);

        // F3 + D clears the chat
        if (isF3Down && event.getKey() == GLFW.GLFW_KEY_D) { 
            CustomChatComponent chat = EonChat.getChat();
            if (chat != null) {
                chat.clearMessages(); 
            }
        }
    }

    /**
     * LOWEST priority lets other listeners see the message first, and messages they cancel are not
     * delivered here, since receiveCanceled is left false.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onChatMessage(ClientChatReceivedEvent event) {
        CustomChatComponent chat = EonChat.getChat();
        if (chat != null) {
            chat.addMessage(event.getMessage());
        }
        // Cancelling stops vanilla chat from showing the message; clearMessages(false) also
        // empties vanilla's chat lines while keeping its sent-message history.
        event.setCanceled(true); 
        if (minecraft.gui != null && minecraft.gui.getChat() != null) {
            minecraft.gui.getChat().clearMessages(false);
        }
    }

    @SubscribeEvent
    public void onScreenOpen(ScreenEvent.Opening event) {
        CustomChatComponent chat = EonChat.getChat();
        if (chat != null && event.getScreen() instanceof ChatScreen) {
            chat.setChatOpen(true);
        }
    }

    @SubscribeEvent
    public void onScreenClose(ScreenEvent.Closing event) {
        CustomChatComponent chat = EonChat.getChat();
        if (chat != null && event.getScreen() instanceof ChatScreen) {
            chat.setChatOpen(false);
        }
    }
    
    @SubscribeEvent
    public void onMouseScroll(ScreenEvent.MouseScrolled.Pre event) {
        if (event.getScreen() instanceof ChatScreen) {
            CustomChatComponent chat = EonChat.getChat();
            // The scroll delta is truncated to an int, so a delta of 0.5 becomes 0. The event is
            // cancelled even without a chat component, so vanilla never scrolls.
            if (chat != null) chat.handleScroll((int) event.getScrollDeltaY());
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onLeave(ClientPlayerNetworkEvent.LoggingOut event) {
        CustomChatComponent chat = EonChat.getChat();
        if (chat != null) chat.clearMessages();
        
        NickColorManager.clearClientCache();
        SkinManager.clearCache();
        CustomChatComponent.forceHideHUD = false;
    }
}
