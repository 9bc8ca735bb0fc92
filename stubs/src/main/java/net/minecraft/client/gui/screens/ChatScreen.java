// Stand-in for Minecraft 1.21.1's ChatScreen: the chat input bar; Enter sends its text and closes.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.CommandSuggestions;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    private final String initial;
    protected EditBox input;
    CommandSuggestions commandSuggestions;

    public ChatScreen(String initial) {
        super(Component.translatable("chat_screen.title"));
        this.initial = initial;
    }

    @Override
    protected void init() {
        input = new EditBox(font, 4, height - 12, width - 4, 12, Component.translatable("chat.editBox"));
        input.setMaxLength(256);
        input.setBordered(false);
        input.setValue(initial);
        addWidget(input);
        commandSuggestions = new CommandSuggestions();
        setFocused(input);
    }

    /** Enter (257, or 335 on the keypad) sends the text. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Sent messages join no history here, and the up and down arrows recall nothing, unlike
        // Minecraft's chat screen.
        if (keyCode == 257 || keyCode == 335) {
            handleChatInput(input.getValue());
            minecraft.setScreen(null);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    public void handleChatInput(String message) {
        if (message.isBlank()) return;
        if (message.startsWith("/")) minecraft.player.connection.sendCommand(message.substring(1));
        else minecraft.player.connection.sendChat(message);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(2, height - 14, width - 2, height - 2, 0x80000000);
        input.render(guiGraphics, mouseX, mouseY, partialTick);
        commandSuggestions.render(guiGraphics, mouseX, mouseY);
    }
}
