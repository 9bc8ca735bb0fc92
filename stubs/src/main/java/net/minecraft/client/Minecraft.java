// Stand-in for Minecraft 1.21.1's Minecraft client: game state, screens, input, chat in and frames.
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final MouseHandler mouseHandler = new MouseHandler();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    /**
     * Fixed 854 by 480 pixels at GUI scale 2, giving a 427 by 240 GUI; Minecraft sizes its window
     * from the display and options.
     */
    private final Window window = new Window(854, 480, 2);
    private final SoundManager soundManager = new SoundManager();
    private ClientPacketListener connection;

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }
    public Window getWindow() { return window; }
    public SoundManager getSoundManager() { return soundManager; }
    public ClientPacketListener getConnection() { return connection; }

    /**
     * Posts Closing and Opening but ignores cancelling or replacing the screen, and null stays
     * null, unlike Minecraft, which may show the title or death screen instead.
     */
    public void setScreen(Screen next) {
        if (screen != null) NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(screen));
        screen = next;
        if (next != null) {
            NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(next));
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** The local player enters the server's world. */
    public void joinWorld(MinecraftServer server, String name) {
        connection = new ClientPacketListener(server);
        connection.join(profile(name), true);
        player = new LocalPlayer(connection);
        level = new ClientLevel();
    }

    /** Another player joins the server and the tab list. */
    public void addPlayer(String name) {
        connection.join(profile(name), false);
    }

    private static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    public void disconnect() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        connection.leave();
        setScreen(null);
        connection = null;
        player = null;
        level = null;
    }

    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        if (screen != null) screen.tick();
    }

    /** A key press: the open screen takes it, else the key mappings, and T opens the chat; then one tick. */
    public void pressKey(int key) {
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, 1));
        if (screen != null) {
            screen.keyPressed(key, 0, 0);
        } else {
            KeyMapping.click(key);
            // A T press with no screen open always opens chat, unlike Minecraft, which opens it
            // through the rebindable chat key mapping.
            if (key == 'T') setScreen(new ChatScreen(""));
        }
        tick();
    }

    public void typeChar(char character) {
        if (screen != null) screen.charTyped(character, 0);
    }

    /** Moves the cursor to a point in GUI units. */
    public void moveMouse(double x, double y) {
        mouseHandler.setPosition(x * window.getGuiScale(), y * window.getGuiScale());
    }

    public void pressMouse(double x, double y) {
        moveMouse(x, y);
        if (screen == null) return;
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, 0)).isCanceled()) {
            screen.mouseClicked(x, y, 0);
        }
    }

    public void dragMouse(double x, double y) {
        double fromX = mouseHandler.xpos() / window.getGuiScale();
        double fromY = mouseHandler.ypos() / window.getGuiScale();
        moveMouse(x, y);
        if (screen != null) screen.mouseDragged(x, y, 0, x - fromX, y - fromY);
    }

    public void releaseMouse(double x, double y) {
        moveMouse(x, y);
        if (screen != null) screen.mouseReleased(x, y, 0);
    }

    public void scrollMouse(double x, double y, double amount) {
        moveMouse(x, y);
        if (screen == null) return;
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Pre(screen, amount)).isCanceled()) {
            screen.mouseScrolled(x, y, 0, amount);
        }
    }

    /** One frame: the hotbar and chat layers (which draw nothing themselves), then the open screen. */
    public BufferedImage renderFrame() {
        BufferedImage image = new BufferedImage(window.getWidth(), window.getHeight(), BufferedImage.TYPE_INT_ARGB);
        GuiGraphics graphics = new GuiGraphics(image, (int) window.getGuiScale());
        // Host.BACKGROUND matches this colour; Minecraft draws the world here instead.
        graphics.fill(0, 0, window.getGuiScaledWidth(), window.getGuiScaledHeight(), 0xFF6F8F5F);
        // Partial tick is fixed at 1.0 every frame; in Minecraft it varies between frames.
        DeltaTracker deltaTracker = runsNormally -> 1.0f;
        for (ResourceLocation layer : new ResourceLocation[] {VanillaGuiLayers.HOTBAR, VanillaGuiLayers.CHAT}) {
            if (!NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(layer, (g, d) -> { }, graphics, deltaTracker)).isCanceled()) {
                NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(layer, (g, d) -> { }, graphics, deltaTracker));
            }
        }
        Screen shown = screen;
        if (shown != null) {
            int mouseX = (int) (mouseHandler.xpos() / window.getGuiScale());
            int mouseY = (int) (mouseHandler.ypos() / window.getGuiScale());
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(shown, graphics, mouseX, mouseY, 1.0f)).isCanceled()) {
                shown.render(graphics, mouseX, mouseY, 1.0f);
            }
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(shown, graphics, mouseX, mouseY, 1.0f));
        }
        return image;
    }
}
