/*
 * Carries one player's name and nickname colour from the server to clients. The codec writes and
 * reads the two strings in record order, and handle stores the pair in the client's colour map.
 */
package ixreto.eonchat.network;

import ixreto.eonchat.EonChat;
import ixreto.eonchat.client.CustomChatComponent;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Tells the client a player's nickname colour, as a hex string without "#".
 */
public record SyncColorPacket(String playerName, String hexColor) implements CustomPacketPayload {
    /**
     * The payload id is the mod id with the path sync_color. Sender and receiver must register the
     * same id for the packet to be routed.
     */
    public static final CustomPacketPayload.Type<SyncColorPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(EonChat.MODID, "sync_color"));

    /**
     * Field order is the wire order, name first and colour second. Swapping them would make both
     * sides disagree on the bytes.
     */
    public static final StreamCodec<ByteBuf, SyncColorPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, SyncColorPacket::playerName,
            ByteBufCodecs.STRING_UTF8, SyncColorPacket::hexColor,
            SyncColorPacket::new
    );

    @Override
    public CustomPacketPayload.Type<SyncColorPacket> type() {
        return TYPE;
    }

    /**
     * enqueueWork defers the map write to the client's main thread. The colour is stored as
     * received, with no hex check here.
     */
    public static void handle(SyncColorPacket payload, IPayloadContext context) {
        // The same map that [SYSTEM_PLAYER_COLOR_SYNC] lines fill.
        context.enqueueWork(() -> CustomChatComponent.playersColorsMap.put(payload.playerName(), payload.hexColor()));
    }
}
