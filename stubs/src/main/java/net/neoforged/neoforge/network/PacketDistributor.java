// Stand-in for NeoForge 21.1's PacketDistributor: sends a payload to every player; the local client's copy goes through its codec as bytes.
package net.neoforged.neoforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class PacketDistributor {
    public static void sendToAllPlayers(CustomPacketPayload payload) {
        for (ServerPlayer player : MinecraftServer.current().getPlayers()) {
            sendToPlayer(player, payload);
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // A player without a connection only gets a console line here, whereas NeoForge sends over
        // the network.
        if (player.connection == null) {
            System.out.println(player.getName().getString() + " received packet " + payload.type().id());
            return;
        }
        PayloadRegistrar.ClientPayload<?> registered = PayloadRegistrar.TO_CLIENT.get(payload.type().id());
        if (registered == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        deliver(registered, payload);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(PayloadRegistrar.ClientPayload<T> registered, CustomPacketPayload payload) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        registered.codec().encode(buffer, (T) payload);
        T received = registered.codec().decode(buffer);
        // The handler runs at once, and enqueueWork runs the task on the calling thread, where
        // NeoForge queues it for the game thread.
        registered.handler().handle(received, task -> {
            task.run();
            return CompletableFuture.completedFuture(null);
        });
    }
}
