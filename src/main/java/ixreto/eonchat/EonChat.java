/*
 * Mod entry point. The constructor hooks setup, network and config-load listeners onto the mod
 * bus, subscribes this instance to the game bus and registers Config.SPEC as a COMMON config. On
 * the client it also creates the one CustomChatComponent that getChat returns, and registers the
 * client event handler and key binding hooks. On a dedicated server the chat component is never
 * created.
 */
package ixreto.eonchat;

import com.mojang.logging.LogUtils;

import ixreto.eonchat.client.ClientEventHandler;
import ixreto.eonchat.client.CustomChatComponent;
import ixreto.eonchat.client.ModKeyBinds;
import ixreto.eonchat.command.EonChatCommand;
import ixreto.eonchat.network.SyncColorPacket;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;

@Mod("eonchat")
public class EonChat {
    public static final String MODID = "eonchat";
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Assigned only in the client branch of the constructor, so it stays null on a server; callers
     * check for null before use.
     */
    private static CustomChatComponent customChat;

    public EonChat(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::registerNetworkPackets);
        modEventBus.addListener(Config::onLoad);
        // Subscribes the @SubscribeEvent methods below, onServerStarting and onRegisterCommands,
        // to the game event bus.
        NeoForge.EVENT_BUS.register(this);
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        
        // Client-only objects are created only on the client distribution, so the server never
        // builds any of them.
        if (FMLEnvironment.dist.isClient()) {
            customChat = new CustomChatComponent();
            NeoForge.EVENT_BUS.register(new ClientEventHandler());
            modEventBus.addListener(ClientModEvents::onClientSetup);
            modEventBus.addListener(ModKeyBinds::registerKeys);
            NeoForge.EVENT_BUS.addListener(ModKeyBinds::onClientTick);
        }
    }

    public static CustomChatComponent getChat() {
        return customChat;
    }

    private void registerNetworkPackets(final RegisterPayloadHandlersEvent event) {
        // All payloads of this registrar share the protocol version "1"; the two sides must agree
        // on it to connect.
        final PayloadRegistrar registrar = event.registrar(MODID).versioned("1");
        // Registers SyncColorPacket as server-to-client only, encoded with its STREAM_CODEC and
        // handled by SyncColorPacket.handle.
        registrar.playToClient(
                SyncColorPacket.TYPE,
                SyncColorPacket.STREAM_CODEC,
                (payload, context) -> SyncColorPacket.handle(payload, context)
        );
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        LOGGER.info("EonChat Core initialized.");
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("EonChat Server starting...");
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Adds the mod's commands to the dispatcher each time commands are registered.
        EonChatCommand.register(event.getDispatcher());
    }

    public static class ClientModEvents {
        
        public static void onClientSetup(final FMLClientSetupEvent event) {
            LOGGER.info("EonChat Client setup complete.");
        }
    }
}
