// Stand-in for Minecraft 1.21.1's ClientPacketListener: the local client's link to the integrated server, with its tab list.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.common.NeoForge;

public class ClientPacketListener {
    private final Map<String, PlayerInfo> players = new LinkedHashMap<>();
    private final MinecraftServer server;
    private ServerPlayer serverPlayer;

    public ClientPacketListener(MinecraftServer server) {
        this.server = server;
    }

    /** Puts a player on the server and in the tab list; only the local one is linked to this client. */
    public void join(GameProfile profile, boolean local) {
        ServerPlayer player = new ServerPlayer(profile, local ? this : null);
        if (local) serverPlayer = player;
        server.getPlayers().add(player);
        players.put(profile.getName(), new PlayerInfo(profile));
    }

    public void leave() {
        server.getPlayers().remove(serverPlayer);
    }

    public Collection<PlayerInfo> getOnlinePlayers() { return players.values(); }
    public PlayerInfo getPlayerInfo(String name) { return players.get(name); }

    public void sendChat(String message) {
        server.broadcastChat(serverPlayer, message);
    }

    public void sendCommand(String command) {
        server.getCommands().performPrefixedCommand(serverPlayer.createCommandSourceStack(), command);
    }

    public void handleSystemChat(Component message) {
        ClientChatReceivedEvent event = NeoForge.EVENT_BUS.post(new ClientChatReceivedEvent(message));
        if (!event.isCanceled()) Minecraft.getInstance().gui.getChat().addMessage(event.getMessage());
    }
}
