// Stand-in for Minecraft 1.21.1's ChatComponent: the vanilla chat's lines and scroll, which the host never draws.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

public class ChatComponent {
    private final List<Component> trimmedMessages = new ArrayList<>();
    private int scrollDist;

    public void addMessage(Component message) {
        trimmedMessages.add(0, message);
    }

    public void clearMessages(boolean clearSentMsgHistory) {
        trimmedMessages.clear();
        scrollDist = 0;
    }

    public int getHeight() {
        return 90;
    }

    public int getLinesPerPage() {
        return getHeight() / 9;
    }

    /** Nothing of the vanilla chat is drawn, so no text is ever under the mouse. */
    public Style getClickedComponentStyleAt(double mouseX, double mouseY) {
        return null;
    }
}
