// Stand-in for Minecraft 1.21.1's ServerPlayer: a player on the server; only the local one has a client connection.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

public class ServerPlayer {
    /** The local client's connection, or null for another player. */
    public final ClientPacketListener connection;
    private final GameProfile profile;

    public ServerPlayer(GameProfile profile, ClientPacketListener connection) {
        this.profile = profile;
        this.connection = connection;
    }

    public Component getName() {
        return Component.literal(profile.getName());
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this);
    }

    public void sendSystemMessage(Component message) {
        if (connection != null) connection.handleSystemChat(message);
        else System.out.println(profile.getName() + " received: " + message.getString());
    }
}
