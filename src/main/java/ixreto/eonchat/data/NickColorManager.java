package ixreto.eonchat.data;

import ixreto.eonchat.client.CustomChatComponent;

public final class NickColorManager {

    private NickColorManager() { }

    /**
     * Forgets every player's synced nickname colour, as when leaving a server.
     */
    public static void clearClientCache() {
        CustomChatComponent.playersColorsMap.clear();
    }
}
