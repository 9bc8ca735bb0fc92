// Stand-in for Minecraft 1.21.1's NarrationElementOutput: where a widget's narration would go.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
