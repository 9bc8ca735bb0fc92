/*
 * Invisible click target that draws nothing, gives no narration and runs the given action when
 * clicked; with a null action a click does nothing.
 */
package ixreto.eonchat.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class HorizontalSwitchWidget extends AbstractWidget {
    private final Runnable onClickAction;

    public HorizontalSwitchWidget(int x, int y, int width, int height, Runnable onClickAction) {
        super(x, y, width, height, Component.empty());
        this.onClickAction = onClickAction;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Invisible widget: only handles clicks
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        if (onClickAction != null) {
            onClickAction.run();
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
    }
}
