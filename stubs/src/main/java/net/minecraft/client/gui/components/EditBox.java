// Stand-in for Minecraft 1.21.1's EditBox: a one-line text field with a length limit, a filter and a responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private boolean bordered = true;
    private int textColor = 0xFFE0E0E0;
    private Predicate<String> filter = text -> true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
        onValueChange();
    }

    public String getValue() { return value; }
    public int getCursorPosition() { return cursorPos; }
    public boolean isVisible() { return visible; }
    public void setFilter(Predicate<String> filter) { this.filter = filter; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public void setBordered(boolean bordered) { this.bordered = bordered; }
    public void setTextColor(int color) { this.textColor = color; }
    public void setTextColorUneditable(int color) { }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            cursorPos = Math.min(cursorPos, length);
            onValueChange();
        }
    }

    private void onValueChange() {
        if (responder != null) responder.accept(value);
    }

    /** Puts the text in at the cursor when the result passes the filter, cut to the room left. */
    private void insertText(String text) {
        String inserted = text.substring(0, Math.min(text.length(), maxLength - value.length()));
        String next = value.substring(0, cursorPos) + inserted + value.substring(cursorPos);
        if (inserted.isEmpty() || !filter.test(next)) return;
        value = next;
        cursorPos += inserted.length();
        onValueChange();
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Any character goes in here, control characters too; Minecraft drops those not allowed in
        // chat.
        if (!isFocused() || !active) return false;
        insertText(String.valueOf(codePoint));
        return true;
    }

    /** Backspace (259) deletes the character before the cursor. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Only Backspace is handled; Minecraft also moves the cursor with arrows, Home and End,
        // deletes forward and supports selection and clipboard keys.
        if (!isFocused() || keyCode != 259 || cursorPos == 0) return false;
        String next = value.substring(0, cursorPos - 1) + value.substring(cursorPos);
        if (!filter.test(next)) return false;
        value = next;
        cursorPos--;
        onValueChange();
        return true;
    }

    @Override
    public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (bordered) {
            guiGraphics.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, 0xFFA0A0A0);
            guiGraphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        }
        int textX = bordered ? getX() + 4 : getX();
        int textY = bordered ? getY() + (height - 8) / 2 : getY();
        // The whole value is drawn with no horizontal scrolling or cut at the box's width, and the
        // cursor shows steadily while focused, where Minecraft blinks it.
        guiGraphics.drawString(font, value, textX, textY, textColor, true);
        int cursorX = textX + font.width(value.substring(0, cursorPos));
        if (isFocused()) guiGraphics.fill(cursorX, textY - 1, cursorX + 1, textY + 9, 0xFFD0D0D0);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
    }
}
