// Stand-in for Minecraft 1.21.1's client entry point: boots the host with EonChat, then runs commands from standard input.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;

import ixreto.eonchat.EonChat;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Unlike Minecraft's entry point, which parses launcher options and opens a window, this takes the
 * game directory from the first argument and then runs script lines from standard input until quit
 * or end of input.
 */
public class Main {
    private static Minecraft minecraft;
    private static MinecraftServer server;

    public static void main(String[] args) throws Exception {
        boot(new File(args.length > 0 ? args[0] : "run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            run(line.trim());
        }
        System.exit(0);
    }

    /** Loads EonChat as FML and the client would, starts the integrated server and lets the player Dev join. */
    public static Minecraft boot(File gameDirectory) {
        // FML discovers mods and fires these events from its own loader; here EonChat is built
        // directly and each event is posted once, in this order, on one fresh bus.
        minecraft = new Minecraft(gameDirectory);
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer();
        new EonChat(modBus, container);
        for (ModConfig config : container.getConfigs()) modBus.post(new ModConfigEvent.Loading(config));
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent(minecraft.options));
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
        server = new MinecraftServer();
        minecraft.joinWorld(server, "Dev");
        return minecraft;
    }

    /** Runs one command line, then draws a frame so that animations go on. */
    public static void run(String line) throws Exception {
        String[] words = line.split(" +");
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
        Screen before = minecraft.screen;
        switch (words[0]) {
            case "join" -> minecraft.addPlayer(rest);
            case "chat" -> minecraft.getConnection().handleSystemChat(rest.startsWith("{") ? fromJson(JsonParser.parseString(rest).getAsJsonObject()) : Component.literal(rest));
            case "say" -> {
                if (rest.startsWith("/")) minecraft.player.connection.sendCommand(rest.substring(1));
                else minecraft.player.connection.sendChat(rest);
            }
            case "key" -> {
                String[] keys = rest.split("\\+");
                for (int i = 0; i < keys.length - 1; i++) InputConstants.HELD_KEYS.add(keyCode(keys[i]));
                minecraft.pressKey(keyCode(keys[keys.length - 1]));
                InputConstants.HELD_KEYS.clear();
            }
            case "type" -> rest.chars().forEach(c -> minecraft.typeChar((char) c));
            case "move" -> minecraft.moveMouse(number(words, 1), number(words, 2));
            case "click" -> {
                minecraft.pressMouse(number(words, 1), number(words, 2));
                minecraft.releaseMouse(number(words, 1), number(words, 2));
            }
            case "drag" -> {
                minecraft.pressMouse(number(words, 1), number(words, 2));
                minecraft.dragMouse(number(words, 3), number(words, 4));
                minecraft.releaseMouse(number(words, 3), number(words, 4));
            }
            case "scroll" -> minecraft.scrollMouse(number(words, 1), number(words, 2), number(words, 3));
            case "wait" -> {
                long end = System.currentTimeMillis() + (long) number(words, 1);
                while (System.currentTimeMillis() < end) {
                    Thread.sleep(Math.min(50, Math.max(1, end - System.currentTimeMillis())));
                    minecraft.tick();
                    minecraft.renderFrame();
                }
            }
            case "frame" -> {
                File file = new File(rest);
                ImageIO.write(minecraft.renderFrame(), "png", file);
                System.out.println("frame written " + file.getPath());
            }
            case "leave" -> minecraft.disconnect();
            case "" -> { }
            default -> System.out.println("unknown command: " + line);
        }
        if (minecraft.player != null) minecraft.renderFrame();
        if (minecraft.screen != before) {
            System.out.println(minecraft.screen == null ? "screen closed" : "screen " + minecraft.screen.getClass().getSimpleName());
        }
    }

    /** A JSON text component as a server sends it: text, extra, clickEvent and a show_text hoverEvent. */
    private static MutableComponent fromJson(JsonObject json) {
        Style style = Style.EMPTY;
        JsonObject click = json.getAsJsonObject("clickEvent");
        if (click != null) {
            ClickEvent.Action action = ClickEvent.Action.valueOf(click.get("action").getAsString().toUpperCase(Locale.ROOT));
            style = style.withClickEvent(new ClickEvent(action, click.get("value").getAsString()));
        }
        JsonObject hover = json.getAsJsonObject("hoverEvent");
        if (hover != null) style = style.withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal(hover.get("contents").getAsString())));
        MutableComponent component = Component.literal(json.has("text") ? json.get("text").getAsString() : "").setStyle(style);
        if (json.has("extra")) {
            for (JsonElement extra : json.getAsJsonArray("extra")) {
                component.append(extra.isJsonObject() ? fromJson(extra.getAsJsonObject()) : Component.literal(extra.getAsString()));
            }
        }
        return component;
    }

    /** A GLFW code, or one letter or digit. */
    private static int keyCode(String key) {
        return key.length() == 1 ? Character.toUpperCase(key.charAt(0)) : Integer.parseInt(key);
    }

    private static double number(String[] words, int index) {
        return Double.parseDouble(words[index]);
    }
}
