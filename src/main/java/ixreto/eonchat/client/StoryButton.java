/*
 * Draws a 39x20 toggle-style widget whose picture reflects a boolean read from a supplier on every
 * frame, and whose click plays the UI click sound and then runs a supplied action. The button
 * stores no state, so what it shows follows whatever the supplier returns after the action runs.
 * Four textures cover on or off, each in a normal and a highlighted form. The highlighted form is
 * drawn one pixel larger on every side, and the button gives no narration.
 */
package ixreto.eonchat.client;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;

public class StoryButton extends AbstractWidget {
    /**
     * Queried on every render call, never cached.
     */
    private final Supplier<Boolean> stateGetter;
    /**
     * May be null, in which case a click only plays the sound.
     */
    private final Runnable action;

    private static final ResourceLocation OFF = ResourceLocation.fromNamespaceAndPath("eonchat", "textures/gui/but_off.png");
    private static final ResourceLocation OFF_W = ResourceLocation.fromNamespaceAndPath("eonchat", "textures/gui/but_off_w.png");
    private static final ResourceLocation ON = ResourceLocation.fromNamespaceAndPath("eonchat", "textures/gui/but_on.png");
    private static final ResourceLocation ON_W = ResourceLocation.fromNamespaceAndPath("eonchat", "textures/gui/but_on_w.png");

    public StoryButton(int x, int y, Supplier<Boolean> stateGetter, Runnable action) {
        // The message is empty, so the widget has no label text.
        super(x, y, 39, 20, Component.empty());
        this.stateGetter = stateGetter;
        this.action = action;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        boolean state = stateGetter.get();
        // Keyboard focus triggers the highlighted look just as mouse hover does.
        boolean hovered = this.isHoveredOrFocused();

        ResourceLocation texture;
        int currentWidth;
        int currentHeight;
        int renderX;
        int renderY;

        if (hovered) {
            texture = state ? ON_W : OFF_W;
            // The highlight is 41x22 drawn at x-1,y-1: a button at x 100 normally covers columns
            // 100 to 138 and when highlighted covers 99 to 139, growing evenly around the same
            // centre.
            currentWidth = 41;
            currentHeight = 22;
            renderX = this.getX() - 1;
            renderY = this.getY() - 1;
        } else {
            texture = state ? ON : OFF;
            // The normal size matches the widget bounds passed to the constructor.
            currentWidth = 39;
            currentHeight = 20;
            renderX = this.getX();
            renderY = this.getY();
        }

        // ИСПОЛЬЗУЕМ 9-АРГУМЕНТНЫЙ МЕТОД BLIT
        // Первые два аргумента после координат — это u и v (сдвиг внутри файла)
        // Затем отображаемый размер на экране
        // И полный размер текстуры — он совпадает с отображаемым
        graphics.blit(texture, renderX, renderY,
                0.0F, 0.0F,
                currentWidth, currentHeight,
                currentWidth, currentHeight);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // The sound plays whether or not an action was given.
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        if (action != null) action.run();
    }

    /**
     * Empty output, so narration announces nothing for this button.
     */
    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {}
}
