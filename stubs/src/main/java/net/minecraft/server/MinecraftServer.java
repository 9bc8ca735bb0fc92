// Stand-in for Minecraft 1.21.1's MinecraftServer: the integrated server with its commands and players.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

public class MinecraftServer {
    private static MinecraftServer current;

    private final Commands commands = new Commands();
    private final List<ServerPlayer> players = new ArrayList<>();

    public MinecraftServer() {
        current = this;
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent());
    }

    public static MinecraftServer current() {
        return current;
    }

    public Commands getCommands() {
        return commands;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    /** A player's chat line goes to everyone as "<name> text". */
    public void broadcastChat(ServerPlayer sender, String text) {
        // The line goes out as a system message to every player, sender included, whereas
        // Minecraft sends player chat as signed chat in its own packet.
        Component line = Component.literal("<" + sender.getName().getString() + "> " + text);
        players.forEach(player -> player.sendSystemMessage(line));
    }
}
