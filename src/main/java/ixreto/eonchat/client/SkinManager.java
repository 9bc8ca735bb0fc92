/*
 * Resolves a player name to a skin texture for client rendering. The current server connection's
 * player list is asked first; failing that, a default skin is derived from an offline-style UUID
 * built from the name and cached per name in a concurrent map. Null or empty names get the default
 * skin of a fixed fallback UUID, and clearCache forces later lookups to derive again.
 */
package ixreto.eonchat.client;

import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.slf4j.Logger;

@OnlyIn(Dist.CLIENT)
public final class SkinManager {

    private static final Minecraft minecraft = Minecraft.getInstance();
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Filled only by the offline path, so skins from the player list are never cached and are
     * looked up fresh on every call.
     */
    private static final Map<String, ResourceLocation> offlineCache = new ConcurrentHashMap<>();
    private static final UUID FALLBACK_UUID = new UUID(0, 0);

    private SkinManager() { }

    public static ResourceLocation getPlayerSkin(String playerName) {
        if (playerName == null || playerName.isEmpty()) {
            return DefaultPlayerSkin.get(FALLBACK_UUID).texture();
        }

        // Try to get skin from PlayerInfo
        ResourceLocation skinFromPlayerInfo = getFromPlayerInfo(playerName);
        // A listed player's real skin is returned even if an offline skin was cached for that name
        // earlier.
        if (skinFromPlayerInfo != null) {
            return skinFromPlayerInfo;
        }

        // Fallback to offline mode: generate default skin from UUID
        return offlineCache.computeIfAbsent(playerName, name -> {
            try {
                // nameUUIDFromBytes builds a name-based MD5 UUID, so the same name always yields
                // the same UUID and therefore the same default skin, even after the cache is
                // cleared.
                UUID offlineUuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
                return DefaultPlayerSkin.get(offlineUuid).texture();
            } catch (Exception e) {
                // The fallback returned here is also stored by computeIfAbsent, so a failing name
                // is not retried until clearCache.
                LOGGER.debug("Failed to generate offline skin for {}: {}", name, e.getMessage());
                return DefaultPlayerSkin.get(FALLBACK_UUID).texture();
            }
        });
    }

    private static ResourceLocation getFromPlayerInfo(String playerName) {
        // With no connection the caller falls through to the offline path.
        if (minecraft.getConnection() == null) {
            return null;
        }
        try {
            PlayerInfo info = minecraft.getConnection().getPlayerInfo(playerName);
            if (info != null) {
                return info.getSkin().texture();
            }
        } catch (Exception e) {
            // Any lookup exception is logged at debug level only and treated as "not found".
            LOGGER.debug("Error getting skin from PlayerInfo for {}: {}", playerName, e.getMessage());
        }
        return null;
    }

    public static void clearCache() {
        offlineCache.clear();
    }
}
