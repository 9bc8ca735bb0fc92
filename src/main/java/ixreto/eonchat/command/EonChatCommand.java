/*
 * Registers the /eonchat command tree with Brigadier. Every leaf ends in send, which delivers a
 * system chat line made of a bracketed tag plus a value to the player who ran it. Position, theme
 * and colour arguments are parsed as any single word and then checked here, so bad input gets a
 * failure message and returns 0 before anything is sent. The nickname colour leaf also broadcasts
 * a SyncColorPacket so other clients learn it. Each leaf needs a player source, since
 * getPlayerOrException throws for anything else.
 */
package ixreto.eonchat.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import ixreto.eonchat.client.CustomChatComponent;
import ixreto.eonchat.network.SyncColorPacket;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * /eonchat: each subcommand sends the executing player one of the update lines that
 * CustomChatComponent.addMessage reads.
 */
public final class EonChatCommand {

    private EonChatCommand() { }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The mode leaves send the words STORY and VANILLA rather than enum constant names. The
        // duration range of 1 to 9999 is enforced by the parser, so 0 or 10000 is refused before
        // send runs. The word() arguments accept any single token and leave checking to sendEnum
        // and sendHex.
        dispatcher.register(Commands.literal("eonchat")
                .then(Commands.literal("mode")
                        .then(Commands.literal("story").executes(ctx -> send(ctx, "[SYSTEM_CHAT_MODE_UPDATE]: STORY")))
                        .then(Commands.literal("vanilla").executes(ctx -> send(ctx, "[SYSTEM_CHAT_MODE_UPDATE]: VANILLA"))))
                .then(Commands.literal("position").then(Commands.argument("position", StringArgumentType.word())
                        .executes(ctx -> sendEnum(ctx, "position", CustomChatComponent.ChatPosition.values(), "[SYSTEM_CHAT_POS_UPDATE]: "))))
                .then(Commands.literal("theme").then(Commands.argument("theme", StringArgumentType.word())
                        .executes(ctx -> sendEnum(ctx, "theme", CustomChatComponent.ChatTheme.values(), "[SYSTEM_CHAT_THEME_UPDATE]: "))))
                .then(Commands.literal("themecolor").then(Commands.argument("hex", StringArgumentType.word())
                        .executes(ctx -> sendHex(ctx, "[SYSTEM_CHAT_THEME_CLR_UPDATE]: ", false))))
                .then(Commands.literal("nickcolor").then(Commands.argument("hex", StringArgumentType.word())
                        .executes(ctx -> sendHex(ctx, "[SYSTEM_CHAT_NICK_UPDATE]: ", true))))
                .then(Commands.literal("duration").then(Commands.argument("seconds", IntegerArgumentType.integer(1, 9999))
                        .executes(ctx -> send(ctx, "[SYSTEM_CHAT_DURATION_UPDATE]: " + IntegerArgumentType.getInteger(ctx, "seconds")))))
                .then(toggle("animations", "[SYSTEM_CHAT_ANIM_UPDATE]: "))
                .then(toggle("guianimations", "[SYSTEM_CHAT_GUI_ANIM_UPDATE]: "))
                .then(toggle("historyanimations", "[SYSTEM_CHAT_HIST_ANIM_UPDATE]: "))
                .then(toggle("typewriter", "[SYSTEM_CHAT_PRINT_UPDATE]: ")));
    }

    /**
     * Builds "name <enabled>"; the boolean is appended as "true" or "false", e.g.
     * "[SYSTEM_CHAT_ANIM_UPDATE]: true".
     */
    private static LiteralArgumentBuilder<CommandSourceStack> toggle(String name, String tag) {
        return Commands.literal(name).then(Commands.argument("enabled", BoolArgumentType.bool())
                .executes(ctx -> send(ctx, tag + BoolArgumentType.getBool(ctx, "enabled"))));
    }

    /**
     * Returns 1 as Brigadier's success count. It throws CommandSyntaxException when the source is
     * not a player, and that becomes the command's error.
     */
    private static int send(CommandContext<CommandSourceStack> ctx, String line) throws CommandSyntaxException {
        ctx.getSource().getPlayerOrException().sendSystemMessage(Component.literal(line));
        return 1;
    }

    /** Takes an enum constant's name in any case; another word is refused. */
    private static int sendEnum(CommandContext<CommandSourceStack> ctx, String argument, Enum<?>[] values, String tag) throws CommandSyntaxException {
        // Locale.ROOT keeps upper-casing independent of the JVM locale. For example, "top_left"
        // becomes "TOP_LEFT", which matches the constant name.
        String name = StringArgumentType.getString(ctx, argument).toUpperCase(Locale.ROOT);
        // Matches exact constant names only. "middle" becomes "MIDDLE", no constant has that name,
        // and so the failure branch runs.
        if (Arrays.stream(values).noneMatch(value -> value.name().equals(name))) {
            ctx.getSource().sendFailure(Component.literal("Unknown " + argument + ": " + name.toLowerCase(Locale.ROOT)));
            return 0;
        }
        // For example, "[SYSTEM_CHAT_POS_UPDATE]: TOP_LEFT".
        return send(ctx, tag + name);
    }

    /** Takes six hex digits, with or without "#"; the nickname colour also goes to every player. */
    private static int sendHex(CommandContext<CommandSourceStack> ctx, String tag, boolean syncToAll) throws CommandSyntaxException {
        // Every '#' is removed, not just a leading one, before upper-casing. "#abcdef" becomes
        // "ABCDEF".
        String hex = StringArgumentType.getString(ctx, "hex").replace("#", "").toUpperCase(Locale.ROOT);
        // Requires exactly six digits. "#123" reduces to "123" and is refused.
        if (!hex.matches("^[0-9A-F]{6}$")) {
            ctx.getSource().sendFailure(Component.literal("Not a hex colour: " + hex));
            return 0;
        }
        // The player is needed for its name in the broadcast packet.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        send(ctx, tag + hex);
        // The player's own update line is sent first, and then all players, the sender included,
        // get the name-to-colour pair.
        if (syncToAll) PacketDistributor.sendToAllPlayers(new SyncColorPacket(player.getName().getString(), hex));
        return 1;
    }
}
