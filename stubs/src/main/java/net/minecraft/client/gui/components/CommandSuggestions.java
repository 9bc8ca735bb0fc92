// Stand-in for Minecraft 1.21.1's CommandSuggestions: the chat screen's suggestion list, which the stand-in never fills.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

public class CommandSuggestions {
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }
}
