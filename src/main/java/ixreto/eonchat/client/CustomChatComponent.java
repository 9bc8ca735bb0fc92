/*
 * Collects chat messages into two capped, newest-first lists and draws them as themed boxes with
 * optional player heads, fade and slide animations, and scrolling. addMessage first checks the
 * flattened text for bracketed control prefixes, which change the static settings and persist them
 * through saveConfig. Any other non-empty message has its sender matched against online player
 * names, and the leading name and separator are cut from a style-preserving copy. render walks
 * hudMessages from newest to oldest, stacking boxes from the chosen screen edge, and records
 * maxScrollHeight, which handleScroll and the click lookup then read. getClickedComponentStyleAt
 * repeats that layout from historyMessages without animation, and setChatOpen must be called on
 * each open and close because its timestamp drives the open/close easing.
 */
package ixreto.eonchat.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

public final class CustomChatComponent {

    /**
     * Cap applied to both lists after each add; the oldest entry at the tail is dropped first.
     */
    private static final int MAX_MESSAGES = 100;
    private static final int PADDING_HORIZONTAL = 10;
    private static final int PADDING_VERTICAL = 6;
    /**
     * Vertical step between wrapped lines; a box of n lines is 14*n + 12 tall, so one line gives
     * 26 and two give 40.
     */
    private static final int LINE_HEIGHT = 14;
    private static final int MESSAGE_GAP = 4;
    /**
     * Share of the scaled screen width that text may wrap to; at a scaled width of 480, lines wrap
     * at 216, less 20 for a head when a player sent the message.
     */
    private static final float MAX_WIDTH_RATIO = 0.45f;

    public enum ChatMode { VANILLA_PLUS, EON_STORY }
    public enum ChatTheme { DARK, MINT, COSMOS, GLASS, CUSTOM_COLOR }
    public enum ChatPosition { BOTTOM_CENTER, BOTTOM_LEFT, BOTTOM_RIGHT, TOP_LEFT, TOP_RIGHT, TOP_CENTER }
    public enum NickColorMode { ONLY_ME, ALL_PLAYERS }

    /**
     * Newest entry first. hudMessages feeds render, and historyMessages feeds the click lookup and
     * getAllMessages; each add puts the same ChatMessage object into both.
     */
    private final LinkedList<ChatMessage> hudMessages = new LinkedList<>();
    private final LinkedList<ChatMessage> historyMessages = new LinkedList<>();
    
    private final Minecraft minecraft = Minecraft.getInstance();

    private boolean chatOpen = false;
    /**
     * Start time of the last open/close change, used by render for a 550 ms ease.
     */
    private long chatOpenTransitionTime = 0L;
    /**
     * scrollOffset is in scaled pixels; maxScrollHeight is written by render only while
     * VANILLA_PLUS is open, and handleScroll and the click lookup read it as the upper bound.
     */
    private int scrollOffset = 0;
    private int maxScrollHeight = 0;

    /**
     * When true, render draws nothing and the click lookup returns null.
     */
    public static boolean forceHideHUD = false;

    /**
     * The settings below are static and shared by all instances; saveConfig writes them in a fixed
     * line order that loadConfig reads back by index.
     */
    public static ChatMode currentMode = ChatMode.EON_STORY;
    public static boolean guiAnimationsEnabled = true;
    public static boolean animationsEnabled = true;
    public static boolean historyAnimationEnabled = true;
    public static boolean typewriterEnabled = true;
    public static ChatTheme currentTheme = ChatTheme.DARK;
    public static ChatPosition currentPosition = ChatPosition.BOTTOM_CENTER;
    /**
     * Six hex digits with no '#'; the update handlers in addMessage only accept values of that
     * form.
     */
    public static String nickColor = "FFFFFF";
    public static String themeColor = "000000";
    /**
     * Seconds a message stays on the HUD while history is not shown; the last second of that time
     * is a fade.
     */
    public static int chatMessageDuration = 10;
    public static float settingsAnimSpeed = 1.0f;
    public static NickColorMode nickColorMode = NickColorMode.ALL_PLAYERS;
    
    /**
     * Maps a player name to a six-digit hex color. It is filled by SYSTEM_PLAYER_COLOR_SYNC
     * messages and read by getNicknameColor, which falls back to nickColor for names not present.
     */
    public static final Map<String, String> playersColorsMap = new HashMap<>();

    public static boolean bindToVanillaScale = true;
    /**
     * Only used when bindToVanillaScale is false; see getChatScale.
     */
    public static int customChatScale = 2;

    /**
     * Resolved once, when the class loads, relative to the game directory.
     */
    private static final File CONFIG_FILE = new File(Minecraft.getInstance().gameDirectory, "config/eonchat_options.txt");

    public CustomChatComponent() {
        // Fills the static settings from disk, so every new instance reloads them.
        loadConfig();
    }

    public static void saveConfig() {
        try {
            File dir = CONFIG_FILE.getParentFile();
            if (!dir.exists()) dir.mkdirs();
            String data = currentMode.name() + "\n" +
                          animationsEnabled + "\n" +
                          currentTheme.name() + "\n" +
                          typewriterEnabled + "\n" +
                          nickColor + "\n" +
                          currentPosition.name() + "\n" +
                          historyAnimationEnabled + "\n" +
                          guiAnimationsEnabled + "\n" +
                          themeColor + "\n" +
                          chatMessageDuration + "\n" +
                          settingsAnimSpeed + "\n" +
                          nickColorMode.name() + "\n" +
                          bindToVanillaScale + "\n" +
                          customChatScale;
            Files.writeString(CONFIG_FILE.toPath(), data);
        } catch (Exception e) { e.printStackTrace(); }
    }

    public static void loadConfig() {
        try {
            // Each field is read only if the file has that many lines, so a shorter file keeps the
            // current values for the missing fields. A bad enum name or number falls back to that
            // field's default, and Boolean.parseBoolean yields false for anything but "true" in
            // any letter case.
            if (CONFIG_FILE.exists()) {
                List<String> lines = Files.readAllLines(CONFIG_FILE.toPath());
                if (!lines.isEmpty()) {
                    try { currentMode = ChatMode.valueOf(lines.get(0).trim()); } catch (Exception e) { currentMode = ChatMode.EON_STORY; }
                }
                if (lines.size() > 1) animationsEnabled = Boolean.parseBoolean(lines.get(1).trim());
                if (lines.size() > 2) {
                    try { currentTheme = ChatTheme.valueOf(lines.get(2).trim()); } catch (Exception e) { currentTheme = ChatTheme.DARK; }
                }
                if (lines.size() > 3) typewriterEnabled = Boolean.parseBoolean(lines.get(3).trim());
                if (lines.size() > 4) nickColor = lines.get(4).trim();
                if (lines.size() > 5) {
                    try { currentPosition = ChatPosition.valueOf(lines.get(5).trim()); } catch (Exception e) { currentPosition = ChatPosition.BOTTOM_CENTER; }
                }
                if (lines.size() > 6) historyAnimationEnabled = Boolean.parseBoolean(lines.get(6).trim());
                if (lines.size() > 7) guiAnimationsEnabled = Boolean.parseBoolean(lines.get(7).trim());
                // A leading '#' is dropped, so both "#3366CC" and "3366CC" are stored as "3366CC".
                if (lines.size() > 8) themeColor = lines.get(8).trim().replace("#", "");
                if (lines.size() > 9) {
                    try { chatMessageDuration = Integer.parseInt(lines.get(9).trim()); } catch (Exception e) { chatMessageDuration = 10; }
                }
                if (lines.size() > 10) {
                    try { settingsAnimSpeed = Float.parseFloat(lines.get(10).trim()); } catch (Exception e) { settingsAnimSpeed = 1.0f; }
                }
                if (lines.size() > 11) {
                    nickColorMode = NickColorMode.ALL_PLAYERS;
                }
                if (lines.size() > 12) {
                    bindToVanillaScale = Boolean.parseBoolean(lines.get(12).trim());
                }
                if (lines.size() > 13) {
                    try { customChatScale = Integer.parseInt(lines.get(13).trim()); } catch (Exception e) { customChatScale = 2; }
                }
            } else {
                // A missing file or any read error resets every setting and, through saveConfig,
                // writes a new file.
                resetToDefaults();
            }
        } catch (Exception e) { resetToDefaults(); }
    }

    /**
     * Restores every setting to the same values the field initializers use, then persists them.
     */
    private static void resetToDefaults() {
        currentMode = ChatMode.EON_STORY;
        animationsEnabled = true;
        historyAnimationEnabled = true;
        guiAnimationsEnabled = true;
        typewriterEnabled = true;
        currentTheme = ChatTheme.DARK;
        currentPosition = ChatPosition.BOTTOM_CENTER;
        nickColor = "FFFFFF";
        themeColor = "000000";
        chatMessageDuration = 10;
        settingsAnimSpeed = 1.0f;
        nickColorMode = NickColorMode.ALL_PLAYERS;
        bindToVanillaScale = true;
        customChatScale = 2;
        saveConfig();
    }

    /**
     * Resets scroll state; the next render while VANILLA_PLUS is open recomputes maxScrollHeight
     * from the new layout.
     */
    public void onWidthChange() {
        scrollOffset = 0;
        maxScrollHeight = 0;
    }

    /**
     * Null input is ignored. The text is flattened by visiting every part with Style.EMPTY,
     * joining the strings and trimming the result.
     */
    public void addMessage(Component message) {
        if (message == null) return;
        StringBuilder rawTextBuilder = new StringBuilder();
        message.visit((style, string) -> { rawTextBuilder.append(string); return Optional.empty(); }, Style.EMPTY);
        String fullText = rawTextBuilder.toString().trim();

        // Control messages update one setting, save it and return without being stored. The number
        // added to indexOf in each branch equals that prefix's length, so the substring is the
        // value after the colon.
        if (fullText.startsWith("[SYSTEM_CHAT_MODE_UPDATE]:")) {
            String modeStr = fullText.substring(fullText.indexOf("[SYSTEM_CHAT_MODE_UPDATE]:") + 26).trim();
            // Any of the three story names selects EON_STORY; every other value, including an
            // empty one, selects VANILLA_PLUS.
            currentMode = (modeStr.equals("STORY_CHAT") || modeStr.equals("EON_STORY") || modeStr.equals("STORY")) ? ChatMode.EON_STORY : ChatMode.VANILLA_PLUS;
            saveConfig();
            return;
        }
        if (fullText.startsWith("[SYSTEM_CHAT_GUI_ANIM_UPDATE]:")) {
            guiAnimationsEnabled = Boolean.parseBoolean(fullText.substring(fullText.indexOf("[SYSTEM_CHAT_GUI_ANIM_UPDATE]:") + 30).trim());
            saveConfig();
            return;
        }
        if (fullText.startsWith("[SYSTEM_CHAT_ANIM_UPDATE]:")) {
            animationsEnabled = Boolean.parseBoolean(fullText.substring(fullText.indexOf("[SYSTEM_CHAT_ANIM_UPDATE]:") + 26).trim());
            saveConfig();
            return;
        }
        if (fullText.startsWith("[SYSTEM_CHAT_HIST_ANIM_UPDATE]:")) {
            historyAnimationEnabled = Boolean.parseBoolean(fullText.substring(fullText.indexOf("[SYSTEM_CHAT_HIST_ANIM_UPDATE]:") + 31).trim());
            saveConfig();
            return;
        }
        if (fullText.startsWith("[SYSTEM_CHAT_PRINT_UPDATE]:")) {
            typewriterEnabled = Boolean.parseBoolean(fullText.substring(fullText.indexOf("[SYSTEM_CHAT_PRINT_UPDATE]:") + 27).trim());
            saveConfig();
            return;
        }
        if (fullText.startsWith("[SYSTEM_CHAT_THEME_UPDATE]:")) {
            // An unknown theme name sets DARK and still saves.
            try { currentTheme = ChatTheme.valueOf(fullText.substring(fullText.indexOf("[SYSTEM_CHAT_THEME_UPDATE]:") + 27).trim()); } catch (Exception e) { currentTheme = ChatTheme.DARK; }
            saveConfig(); return;
        }
        if (fullText.startsWith("[SYSTEM_CHAT_THEME_CLR_UPDATE]:")) {
            String color = fullText.substring(fullText.indexOf("[SYSTEM_CHAT_THEME_CLR_UPDATE]:") + 31).trim().replace("#", "");
            // A color failing the six-hex-digit check is discarded without saving, so the current
            // value stays.
            if (color.matches("^[0-9a-fA-F]{6}$")) { themeColor = color; saveConfig(); }
            return;
        }
        if (fullText.startsWith("[SYSTEM_CHAT_DURATION_UPDATE]:")) {
            // A non-numeric duration prints the error and keeps the old value.
            try { chatMessageDuration = Integer.parseInt(fullText.substring(fullText.indexOf("[SYSTEM_CHAT_DURATION_UPDATE]:") + 30).trim()); saveConfig(); } catch (Exception e) { e.printStackTrace(); }
            return;
        }
        if (fullText.startsWith("[SYSTEM_CHAT_POS_UPDATE]:")) {
            // An unknown position name sets BOTTOM_CENTER and still saves.
            try { currentPosition = ChatPosition.valueOf(fullText.substring(fullText.indexOf("[SYSTEM_CHAT_POS_UPDATE]:") + 25).trim()); } catch (Exception e) { currentPosition = ChatPosition.BOTTOM_CENTER; }
            saveConfig();
            return;
        }
        if (fullText.startsWith("[SYSTEM_CHAT_NICK_UPDATE]:")) {
            String color = fullText.substring(fullText.indexOf("[SYSTEM_CHAT_NICK_UPDATE]:") + 26).trim().replace("#", "");
            if (color.matches("^[0-9a-fA-F]{6}$")) { nickColor = color; saveConfig(); }
            return;
        }
        // Expects exactly "name color" separated by one space: "Alex #FF8800" stores Alex →
        // FF8800. Any other part count or a malformed color is ignored, and the map is not written
        // to the config file.
        if (fullText.startsWith("[SYSTEM_PLAYER_COLOR_SYNC]:")) {
            try {
                String data = fullText.substring(fullText.indexOf("[SYSTEM_PLAYER_COLOR_SYNC]:") + 27).trim();
                String[] parts = data.split(" ");
                if (parts.length == 2) {
                    String targetPlayer = parts[0].trim();
                    String targetColor = parts[1].trim().replace("#", "");
                    if (targetColor.matches("^[0-9a-fA-F]{6}$")) {
                        playersColorsMap.put(targetPlayer, targetColor);
                    }
                }
            } catch (Exception e) { e.printStackTrace(); }
            return;
        }

        // Empty text is dropped only here, after every control prefix has been checked.
        if (fullText.isEmpty()) return;

        String sender = ""; 
        boolean isPlayer = false; 
        Component contentComponent = message;
        String cleanFullText = ChatFormatting.stripFormatting(fullText);

        // The online name found earliest in the formatting-stripped text wins; on a tie at the
        // same index, the longer name wins. For "<Alex> hi" with players Al and Alex, both match
        // at index 1, and Alex is kept because it is longer. With no connection or no match, the
        // message is stored as a non-player message with an empty sender.
        int bestNameIdx = Integer.MAX_VALUE;
        
        if (minecraft.getConnection() != null) {
            for (PlayerInfo info : minecraft.getConnection().getOnlinePlayers()) {
                String name = info.getProfile().getName();
                if (!name.isEmpty() && cleanFullText.contains(name)) {
                    int nameIdx = cleanFullText.indexOf(name);
                    if (nameIdx >= 0 && (nameIdx < bestNameIdx || (nameIdx == bestNameIdx && name.length() > sender.length()))) {
                        bestNameIdx = nameIdx; sender = name; isPlayer = true;
                    }
                }
            }
        }
        if (isPlayer && !sender.isEmpty()) {
            // The cut point is measured on fullText, just past the first occurrence of the name.
            // If the name ends the text, the whole message is kept as content.
            int cutIndex = fullText.indexOf(sender) + sender.length();
            if (cutIndex < fullText.length()) {
                String remainder = fullText.substring(cutIndex);
                String contentText = remainder.trim();
                // strippedChars counts everything between the name and the content: leading
                // whitespace, one separator from > : ] », and then an optional extra colon with
                // its whitespace. For "<Alex> hi", cutIndex is 5 and the remainder "> hi" adds 1
                // for '>' and 1 for the space, so finalCutIndex is 7.
                int strippedChars = remainder.length() - remainder.stripLeading().length();
                
                if (contentText.startsWith(">") || contentText.startsWith(":") || contentText.startsWith("]") || contentText.startsWith("»")) {
                    strippedChars++;
                    String next = contentText.substring(1);
                    strippedChars += (next.length() - next.stripLeading().length());
                    contentText = next.trim();
                }
                // Handles a colon that follows the first stripped symbol, as in "]: "; only the
                // count is needed, so contentText is not updated here.
                if (contentText.startsWith(":")) {
                    strippedChars++;
                    String next = contentText.substring(1);
                    strippedChars += (next.length() - next.stripLeading().length());
                }

                int finalCutIndex = cutIndex + strippedChars;
                MutableComponent builtContent = Component.empty();
                // A one-element array lets the lambda advance a running character position across
                // parts.
                int[] currentIdx = {0};

                // Rebuild the message without the sender prefix, keeping each part's style
                message.visit((style, string) -> {
                    int len = string.length();
                    int cellStart = currentIdx[0];
                    int cellEnd = cellStart + len;
                    currentIdx[0] += len;

                    // Each part covers the characters from cellStart up to cellEnd. Parts wholly
                    // before the cut are skipped, parts wholly after it are copied with their
                    // style, and the part containing the cut keeps only its tail. With parts
                    // "<Alex" (0..5) and "> hi" (5..9) and a cut of 7, the first is skipped and
                    // the second is cut at local index 2, giving "hi".
                    if (cellEnd <= finalCutIndex) return Optional.empty();
                    if (cellStart >= finalCutIndex) {
                        builtContent.append(Component.literal(string).setStyle(style));
                        return Optional.empty();
                    }
                    
                    int localCut = finalCutIndex - cellStart;
                    if (localCut < string.length()) {
                        builtContent.append(Component.literal(string.substring(localCut)).setStyle(style));
                    }
                    return Optional.empty();
                }, Style.EMPTY);
                contentComponent = builtContent;
            }
        }

        // The same object goes into both lists, and each list is trimmed back to MAX_MESSAGES from
        // its oldest end.
        ChatMessage newMsg = new ChatMessage(message, sender, contentComponent, isPlayer);
        hudMessages.addFirst(newMsg);
        while (hudMessages.size() > MAX_MESSAGES) { hudMessages.removeLast(); }
        
        historyMessages.addFirst(newMsg);
        while (historyMessages.size() > MAX_MESSAGES) { historyMessages.removeLast(); }
    }

    public void render(GuiGraphics graphics, DeltaTracker partialTick) {
        // Nothing is drawn without a player, while forced hidden, while the settings or history
        // screen is open, or with no messages. With the GUI hidden, the chat still draws when
        // open.
        if (minecraft.player == null || forceHideHUD) return;
        if (minecraft.options.hideGui && !chatOpen) return;
        if (minecraft.screen instanceof ChatSettingsScreen) return;
        if (minecraft.screen instanceof CustomHistoryScreen) return;
        if (hudMessages.isEmpty()) return;

        Font font = minecraft.font;
        int vanillaWidth = minecraft.getWindow().getGuiScaledWidth();
        int vanillaHeight = minecraft.getWindow().getGuiScaledHeight();
        if (vanillaWidth <= 0 || vanillaHeight <= 0) return;

        // Values at or below 0.05 are treated as 1.0. Layout is done in units divided by the scale
        // and then drawn under a pose scaled back up, so a scale of 0.5 doubles the working width.
        float scaleModifier = getChatScale();
        if (scaleModifier <= 0.05f) scaleModifier = 1.0f;
        
        int screenWidth = (int)(vanillaWidth / scaleModifier);
        int screenHeight = (int)(vanillaHeight / scaleModifier);
        int maxTextWidth = (int) (screenWidth * MAX_WIDTH_RATIO);
        
        // Window pixels are converted to GUI-scaled units and then into the chat's scaled units,
        // so hover tests use the same coordinates as the boxes. For a 1920-pixel window with a
        // scaled width of 480 at scale 1, a cursor at 960 becomes 240.
        double mouseX = minecraft.mouseHandler.xpos() * vanillaWidth / (double) minecraft.getWindow().getWidth() / scaleModifier;
        double mouseY = minecraft.mouseHandler.ypos() * vanillaHeight / (double) minecraft.getWindow().getHeight() / scaleModifier;

        boolean isTop = currentPosition == ChatPosition.TOP_LEFT || currentPosition == ChatPosition.TOP_RIGHT || currentPosition == ChatPosition.TOP_CENTER;
        boolean isCenter = currentPosition == ChatPosition.BOTTOM_CENTER || currentPosition == ChatPosition.TOP_CENTER;
        
        int chatAreaTop = (int)(10 / scaleModifier);
        // Bottom edge of the chat area in GUI units: 20 above the screen bottom for top positions,
        // 48 for bottom center, and 26 for bottom left and right.
        int chatAreaBottomVanilla = isTop ? vanillaHeight - 20 : (isCenter ? vanillaHeight - 48 : vanillaHeight - 26);
        int chatAreaBottom = (int)(chatAreaBottomVanilla / scaleModifier);

        // Scrolling only applies to an open VANILLA_PLUS chat; in every other state the offset is
        // forced back to 0.
        if (currentMode == ChatMode.VANILLA_PLUS && chatOpen) {
            if (scrollOffset > maxScrollHeight) {
                scrollOffset = Math.max(0, maxScrollHeight);
            }
        } else {
            scrollOffset = 0;
        }

        // The scissor is set before the pose scale, so the scaled bounds are multiplied back into
        // GUI units. Bottom positions clip from the screen top down to the chat area bottom.
        int scissorMinY = isTop ? (int)(chatAreaTop * scaleModifier) : 0;
        graphics.enableScissor(0, scissorMinY, vanillaWidth, (int)(chatAreaBottom * scaleModifier));

        graphics.pose().pushPose();
        graphics.pose().scale(scaleModifier, scaleModifier, 1.0f);

        int renderCount = hudMessages.size();
        long currentTime = System.currentTimeMillis();
        
        // Ease-out over 550 ms computed as 1 - (1 - t)^5: at 275 ms, t is 0.5 and the progress is
        // 0.96875. When the chat is closed, the value is inverted so it runs from 1 down to 0.
        long elapsedChat = currentTime - chatOpenTransitionTime;
        float chatT = Mth.clamp(elapsedChat / 550.0f, 0.0f, 1.0f);
        float chatAnimProgress = 1.0f - (float)Math.pow(1.0f - chatT, 5.0);
        if (!chatOpen) chatAnimProgress = 1.0f - chatAnimProgress;

        // With any of these settings off, or in VANILLA_PLUS, the progress jumps straight to 1
        // when open and 0 when closed.
        if (!animationsEnabled || !historyAnimationEnabled || currentMode == ChatMode.VANILLA_PLUS) {
            chatAnimProgress = chatOpen ? 1.0f : 0.0f;
        }
        
        // While history is visible, messages ignore their age and neither expire nor fade out.
        boolean isHistoryVisible = currentMode == ChatMode.VANILLA_PLUS && (chatOpen || chatAnimProgress > 0.001f);
        // The offset starts at minus the scroll offset and grows by each drawn box's height plus
        // MESSAGE_GAP, so each box is placed after all newer ones.
        int verticalOffset = (currentMode == ChatMode.VANILLA_PLUS && chatOpen) ? -scrollOffset : 0;

        for (int i = 0; i < renderCount; i++) {
            // EON_STORY shows only the newest message.
            if (currentMode == ChatMode.EON_STORY && i > 0) break;
            ChatMessage msg = hudMessages.get(i);
            long age = currentTime - msg.getCreationTime();
            float hudOpacity = 1.0f;

            if (!isHistoryVisible) {
                // With a duration of 10, a message lives 10000 ms and fades linearly from 9000 ms,
                // so at 9500 ms its opacity is 0.5. A duration of 1 fades over its whole second,
                // and a duration of 0 or less skips the message at once.
                long totalLifetimeMs = chatMessageDuration * 1000L;
                long fadeStartMs = Math.max(0L, totalLifetimeMs - 1000L);
                if (age >= totalLifetimeMs) continue;
                if (age > fadeStartMs) hudOpacity = 1.0f - (float)(age - fadeStartMs) / 1000.0f;
            }

            // In VANILLA_PLUS the opacity is blended toward 1 by the open progress. Boxes at 0.03
            // or less are skipped before the offset advances, so they take no space.
            float finalOpacity = (currentMode == ChatMode.VANILLA_PLUS) ? Mth.lerp(chatAnimProgress, hudOpacity, 1.0f) : hudOpacity;
            if (finalOpacity <= 0.03f) continue;

            final int HEAD_SIZE = 14;
            final int HEAD_GAP = 6;
            // A head takes 14 pixels plus a 6-pixel gap, 20 in total.
            int actualHeadWidth = HEAD_SIZE + HEAD_GAP;

            String sender = msg.getSenderName();
            boolean renderAsPlayer = msg.isPlayerMessage() && sender != null && !sender.isEmpty();
            Component finalRenderComponent;

            if (renderAsPlayer) {
                int nColor = getNicknameColor(sender);
                // Player messages are drawn as "[name]: " in the nickname color, followed by the
                // animated content, and both are wrapped together.
                MutableComponent header = Component.literal("[" + sender + "]: ").withStyle(Style.EMPTY.withColor(nColor));
                finalRenderComponent = Component.empty().append(header).append(msg.getAnimatedContent());
            } else {
                finalRenderComponent = msg.getAnimatedContent();
            }

            int allowedWidth = maxTextWidth;
            if (renderAsPlayer) allowedWidth -= actualHeadWidth;

            // The wrap width never goes below 20. bgWidth adds both paddings and the head: a
            // widest line of 100 for a player gives 100 + 20 + 20 = 140.
            List<FormattedCharSequence> linesToDraw = font.split(finalRenderComponent, Math.max(20, allowedWidth));
            int maxLineWidth = 0;
            for (FormattedCharSequence line : linesToDraw) maxLineWidth = Math.max(maxLineWidth, font.width(line));

            int bgWidth = maxLineWidth + PADDING_HORIZONTAL * 2 + (renderAsPlayer ? actualHeadWidth : 0);
            int bgHeight = LINE_HEIGHT * Math.max(1, linesToDraw.size()) + PADDING_VERTICAL * 2;
            int bgX; 
            // The side margin shrinks in scaled units as the scale grows, which keeps it 10 GUI
            // pixels on screen. Center positions ignore it.
            int marginHorizontal = (int)(PADDING_HORIZONTAL / scaleModifier);
            
            if (currentPosition == ChatPosition.BOTTOM_LEFT || currentPosition == ChatPosition.TOP_LEFT) bgX = marginHorizontal;
            else if (currentPosition == ChatPosition.BOTTOM_RIGHT || currentPosition == ChatPosition.TOP_RIGHT) bgX = screenWidth - bgWidth - marginHorizontal;
            else bgX = (screenWidth / 2) - (bgWidth / 2);

            // Top positions stack downward from chatAreaTop and bottom positions stack upward from
            // chatAreaBottom; each box is moved by the running offset of the newer ones.
            int renderY = isTop ? (chatAreaTop + verticalOffset) : (chatAreaBottom - bgHeight - verticalOffset);
            verticalOffset += (bgHeight + MESSAGE_GAP);

            int finalX = bgX;
            int finalY = renderY;

            if (animationsEnabled) {
                // While history is visible, each box is interpolated by the open progress from a
                // box centered on screen toward its own place; at progress 0.5 it sits halfway.
                if (isHistoryVisible) {
                    if (historyAnimationEnabled) {
                        int centerX = screenWidth / 2; 
                        int centerY = screenHeight / 2;
                        finalX = (int)((centerX - bgWidth / 2) + (bgX - (centerX - bgWidth / 2)) * chatAnimProgress);
                        finalY = (int)((centerY - bgHeight / 2) + (renderY - (centerY - bgHeight / 2)) * chatAnimProgress);
                    }
                } else {
                    // A new message eases in over its first 300 ms. At 150 ms, t is 0.5 and the
                    // ease is 0.75, so opacity is halved and the box sits 3.75 pixels (rounded to
                    // 4) from its place: down for bottom positions, up for top ones.
                    if (age < 300L) {
                        float msgT = age / 300.0f;
                        float easeOutMsg = msgT * (2.0f - msgT);
                        finalOpacity *= msgT; 
                        float animOffset = (1.0f - easeOutMsg) * (isTop ? -15.0f : 15.0f);
                        finalY = renderY + Math.round(animOffset);
                    }
                }
            }

            // This box lies beyond the far edge of the area. With the chat closed, every older box
            // lies further out, so the loop stops; while the chat is open, it keeps going.
            if ((isTop && finalY > chatAreaBottom) || (!isTop && finalY + bgHeight < chatAreaTop)) {
                if (!chatOpen) break; 
                else continue;
            }

            // Hover is only tested while the chat is open, in the same scaled units as the box.
            boolean isHovered = chatOpen && mouseX >= finalX && mouseX <= finalX + bgWidth && mouseY >= finalY && mouseY <= finalY + bgHeight;

            int baseBgColor = 0x7F000000;
            // Hovered boxes get a higher alpha. Any theme other than MINT, COSMOS or GLASS takes
            // the custom branch when themeColor is not "000000", so DARK with a custom color uses
            // it too. That branch combines alpha 0x7F or 0x99 with the parsed RGB: "3366CC"
            // hovered gives 0x993366CC, and an unparsable value falls back to the dark colors.
            if (currentTheme == ChatTheme.MINT) baseBgColor = isHovered ? 0x990A3326 : 0x7F0D241E;
            else if (currentTheme == ChatTheme.COSMOS) baseBgColor = isHovered ? 0x99240A33 : 0x7F180D24;
            else if (currentTheme == ChatTheme.GLASS) baseBgColor = isHovered ? 0x4DFFFFFF : 0x1AFFFFFF;
            else if (currentTheme == ChatTheme.CUSTOM_COLOR || !(themeColor == null || themeColor.equals("000000"))) {
                try { int parsedColor = (int) Long.parseLong(themeColor.trim(), 16); baseBgColor = (isHovered ? 0x99000000 : 0x7F000000) | (parsedColor & 0x00FFFFFF); } catch (Exception e) { baseBgColor = isHovered ? 0xAA1A1A1A : 0x7F000000; }
            } else baseBgColor = isHovered ? 0xAA1A1A1A : 0x7F000000;

            // The background alpha is scaled by the message opacity.
            int bgColor = colorWithOpacity(baseBgColor, finalOpacity);
            RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc(); RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            
            graphics.fill(finalX, finalY, finalX + bgWidth, finalY + bgHeight, bgColor);
            
            graphics.pose().pushPose();
            // Head and text are pushed forward in depth before drawing; the matching popPose
            // restores the matrix for the next box.
            graphics.pose().translate(0, 0, 500);

            int contentStartX = finalX + PADDING_HORIZONTAL;
            int contentY = finalY + PADDING_VERTICAL;

            if (renderAsPlayer) {
                // The head is centered vertically in the box and drawn from two 8x8 regions of a
                // 64x64 skin texture, scaled to 14x14: the face at (8,8) and the overlay layer at
                // (40,8). The shader alpha carries the fade and is reset to 1 afterwards, so later
                // draws are not tinted.
                int headY = finalY + (bgHeight - HEAD_SIZE) / 2;
                ResourceLocation skinLoc = SkinManager.getPlayerSkin(sender);
                RenderSystem.enableBlend();
                RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
                RenderSystem.setShaderColor(1f, 1f, 1f, finalOpacity);
                RenderSystem.setShader(GameRenderer::getPositionTexShader);
                graphics.blit(skinLoc, contentStartX, headY, HEAD_SIZE, HEAD_SIZE, 8.0f, 8.0f, 8, 8, 64, 64);
                graphics.blit(skinLoc, contentStartX, headY, HEAD_SIZE, HEAD_SIZE, 40.0f, 8.0f, 8, 8, 64, 64);
                RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
                contentStartX += actualHeadWidth;
            }

            int textColorFinal = colorWithOpacity(0xFFFFFFFF, finalOpacity);
            for (int k = 0; k < linesToDraw.size(); k++) {
                // Each line is drawn 3 pixels below the top of its 14-pixel slot, with a shadow,
                // in white faded to the message opacity.
                int lineY = contentY + k * LINE_HEIGHT + 2;
                graphics.drawString(font, linesToDraw.get(k), contentStartX, lineY + 1, textColorFinal, true);
            }
            
            graphics.pose().popPose();
        }

        // After the loop, verticalOffset equals minus scrollOffset plus every drawn box height and
        // gap, so adding scrollOffset back gives the content height. Three one-line boxes make
        // 3*26 + 3*4 = 90; with a visible height of 200, the maximum scroll is 0.
        if (currentMode == ChatMode.VANILLA_PLUS && chatOpen) {
            int totalContentHeight = verticalOffset + scrollOffset;
            int visibleHeight = chatAreaBottom - chatAreaTop;
            maxScrollHeight = Math.max(0, totalContentHeight - visibleHeight);
            scrollOffset = Mth.clamp(scrollOffset, 0, maxScrollHeight);
        }
        
        // The pose, scissor and blend state opened above are closed in reverse order.
        graphics.pose().popPose();
        graphics.disableScissor();
        RenderSystem.disableBlend();
    }

    /**
     * Returns the style of the text under the cursor, or null. It rebuilds render's layout from
     * historyMessages without animation, using the given scroll offset instead of the field. When
     * the history screen is open, it uses that screen's own scale and a chat area bottom 15 above
     * the screen bottom.
     */
    public Style getClickedComponentStyleAt(double mouseX, double mouseY, int customScrollOffset) {
        boolean isHistoryScreen = minecraft.screen instanceof CustomHistoryScreen;
        boolean isChatScreen = minecraft.screen instanceof ChatScreen;

        // EON_STORY cannot be clicked outside the chat and history screens. hideGui blocks clicks
        // unless the chat is open or the history screen is shown.
        if (currentMode == ChatMode.EON_STORY && !isHistoryScreen && !isChatScreen) return null;
        if (minecraft.player == null || forceHideHUD) return null;
        if (minecraft.options.hideGui && !chatOpen && !isHistoryScreen) return null;
        if (minecraft.screen instanceof ChatSettingsScreen) return null;

        Font font = minecraft.font;
        int vanillaWidth = minecraft.getWindow().getGuiScaledWidth();
        int vanillaHeight = minecraft.getWindow().getGuiScaledHeight();
        if (vanillaWidth <= 0 || vanillaHeight <= 0) return null;

        float scaleModifier = isHistoryScreen ? ((CustomHistoryScreen) minecraft.screen).getScaleModifier() : getChatScale();
        if (scaleModifier <= 0.05f) scaleModifier = 1.0f;
        
        int scaledWidth = (int)(vanillaWidth / scaleModifier);
        int scaledHeight = (int)(vanillaHeight / scaleModifier);
        
        // The mouse position arrives in GUI units and is converted into the scaled units used for
        // layout.
        double adjMouseX = mouseX / scaleModifier;
        double adjMouseY = mouseY / scaleModifier;

        boolean isTop = currentPosition == ChatPosition.TOP_LEFT || currentPosition == ChatPosition.TOP_RIGHT || currentPosition == ChatPosition.TOP_CENTER;
        boolean isCenter = currentPosition == ChatPosition.BOTTOM_CENTER || currentPosition == ChatPosition.TOP_CENTER;
        
        int chatAreaTop = (int)(10 / scaleModifier);
        int chatAreaBottomVanilla = isHistoryScreen ? vanillaHeight - 15 : (isTop ? vanillaHeight - 20 : (isCenter ? vanillaHeight - 48 : vanillaHeight - 26));
        int chatAreaBottom = (int)(chatAreaBottomVanilla / scaleModifier);
        
        int maxTextWidth = (int) (scaledWidth * MAX_WIDTH_RATIO);
        final int centerX = scaledWidth / 2;
        final int centerY = scaledHeight / 2;
        
        final int HEAD_SIZE = 14;
        final int HEAD_GAP = 6;
        int actualHeadWidth = HEAD_SIZE + HEAD_GAP;

        // The first pass wraps each message and records its height, so the second pass can stack
        // boxes from the chosen edge.
        class LocalPrep { ChatMessage msg; List<FormattedCharSequence> lines; int height; int headerWidth; LocalPrep(ChatMessage m, List<FormattedCharSequence> l, int h, int hw) { msg = m; lines = l; height = h; headerWidth = hw; } }
        List<LocalPrep> prepared = new ArrayList<>();
        long currentTime = System.currentTimeMillis();

        for (ChatMessage msg : historyMessages) {
            // Outside the history screen, EON_STORY considers only the newest message still within
            // its duration, matching the single box that render shows.
            if (currentMode == ChatMode.EON_STORY && !isHistoryScreen) {
                long age = currentTime - msg.getCreationTime();
                if (age >= (chatMessageDuration * 1000L)) continue; 
            }
            if (currentMode == ChatMode.EON_STORY && !isHistoryScreen && prepared.size() >= 1) break;
            
            String sender = msg.getSenderName();
            boolean renderAsPlayer = msg.isPlayerMessage() && sender != null && !sender.isEmpty();
            
            // As drawn: the history screen wraps the content after the header, the chat screen
            // wraps the header and content together after the head.
            int headerTextWidth = renderAsPlayer ? font.width("[" + sender + "]: ") : 0;
            Component content = renderAsPlayer && !isHistoryScreen ? Component.empty().append(Component.literal("[" + sender + "]: ")).append(msg.getAnimatedContent()) : msg.getAnimatedContent();
            // The wrap width is reduced by the head, and on the history screen also by the header
            // width, since there the content wraps beside the header.
            int inset = renderAsPlayer ? actualHeadWidth + (isHistoryScreen ? headerTextWidth : 0) : 0;
            List<FormattedCharSequence> lines = font.split(content, Math.max(20, maxTextWidth - inset));
            int bgHeight = LINE_HEIGHT * Math.max(1, lines.size()) + PADDING_VERTICAL * 2;
            prepared.add(new LocalPrep(msg, lines, bgHeight, headerTextWidth));
        }

        // Fixed at 1, so the centre interpolation below returns bgX and targetY unchanged and the
        // click targets match boxes at rest.
        float easeOutCubic = 1.0f;
        int actualScroll = customScrollOffset;
        // The scroll is capped by the maxScrollHeight that the last render stored.
        if (currentMode == ChatMode.VANILLA_PLUS && chatOpen && actualScroll > maxScrollHeight) actualScroll = maxScrollHeight;
        // The chat screen puts the gap above each bottom box, the history screen below it.
        double currentY = isTop ? (chatAreaTop - actualScroll) : (chatAreaBottom + actualScroll + (isHistoryScreen ? 0 : MESSAGE_GAP));

        for (LocalPrep pre : prepared) {
            ChatMessage msg = pre.msg;
            List<FormattedCharSequence> lines = pre.lines;
            int bgHeight = pre.height;
            int headerTextWidth = pre.headerWidth;
            
            String sender = msg.getSenderName();
            boolean renderAsPlayer = msg.isPlayerMessage() && sender != null && !sender.isEmpty();

            int maxLineWidth = 0; 
            for (FormattedCharSequence line : lines) maxLineWidth = Math.max(maxLineWidth, font.width(line));
            
            int bgWidth = maxLineWidth + PADDING_HORIZONTAL * 2 + (renderAsPlayer ? actualHeadWidth + (isHistoryScreen ? headerTextWidth : 0) : 0);
            int bgX; 
            int marginHorizontal = (int)(PADDING_HORIZONTAL / scaleModifier);
            if (currentPosition == ChatPosition.BOTTOM_LEFT || currentPosition == ChatPosition.TOP_LEFT) bgX = marginHorizontal;
            else if (currentPosition == ChatPosition.BOTTOM_RIGHT || currentPosition == ChatPosition.TOP_RIGHT) bgX = scaledWidth - bgWidth - marginHorizontal;
            else bgX = (scaledWidth / 2) - (bgWidth / 2);

            // Bottom positions move up before placing a box and top positions move down after it,
            // in both cases by its height plus the gap.
            if (!isTop) currentY -= (bgHeight + MESSAGE_GAP);
            int targetY = (int) currentY;

            int renderX = (int)((centerX - bgWidth / 2) + (bgX - (centerX - bgWidth / 2)) * easeOutCubic);
            int renderY = (int)((centerY - bgHeight / 2) + (targetY - (centerY - bgHeight / 2)) * easeOutCubic);

            // Only boxes overlapping the chat area are tested.
            if (renderY + bgHeight >= chatAreaTop && renderY <= chatAreaBottom) {
                if (adjMouseX >= renderX && adjMouseX <= renderX + bgWidth && adjMouseY >= renderY && adjMouseY <= renderY + bgHeight) {
                    int contentStartX = renderX + PADDING_HORIZONTAL + (renderAsPlayer ? actualHeadWidth : 0);
                    int contentY = renderY + PADDING_VERTICAL;
                    // Each 14-pixel line slot is checked, and the cursor's x is measured from
                    // where that line's text starts.
                    for (int k = 0; k < lines.size(); k++) {
                        int lineTop = contentY + (k * LINE_HEIGHT);
                        int lineBottom = lineTop + LINE_HEIGHT;
                        if (adjMouseY >= lineTop && adjMouseY <= lineBottom) {
                            FormattedCharSequence line = lines.get(k);
                            int textStartX = contentStartX;
                            // On the history screen the header comes before the first line's
                            // content, so that line's text starts after the header width.
                            if (renderAsPlayer && k == 0 && isHistoryScreen) textStartX += headerTextWidth;
                            int xOffset = (int)(adjMouseX - textStartX);
                            // In the chat screen the first line starts with the header, which finds no style.
                            int firstX = renderAsPlayer && k == 0 && !isHistoryScreen ? headerTextWidth : 0;
                            if (xOffset >= firstX && xOffset <= font.width(line)) {
                                // Plain unstyled text returns nothing, so the search continues
                                // with later lines and boxes.
                                Style style = font.getSplitter().componentStyleAtWidth(line, xOffset);
                                if (style != null && style != Style.EMPTY) return style;
                            }
                        }
                    }
                }
            }
            
            if (isTop) currentY += (bgHeight + MESSAGE_GAP);
        }
        // Reached when no box, line or styled part lies under the cursor.
        return null;
    }

    public Style getClickedComponentStyleAt(double mouseX, double mouseY) {
        // Only VANILLA_PLUS uses the live scroll offset; other modes look up with no scroll.
        return getClickedComponentStyleAt(mouseX, mouseY, currentMode == ChatMode.VANILLA_PLUS ? scrollOffset : 0);
    }

    /**
     * Scales the alpha byte by opacity; an alpha of 0 counts as 255, so colors given without alpha
     * can still fade. For example, 0x7F000000 at 0.5 gives alpha 63, that is 0x3F000000.
     */
    private int colorWithOpacity(int argb, float opacity) {
        int originalAlpha = (argb >> 24) & 0xFF;
        if (originalAlpha == 0) originalAlpha = 255;
        int newAlpha = (int) (originalAlpha * opacity);
        return (newAlpha << 24) | (argb & 0x00FFFFFF);
    }

    /**
     * When bound to the vanilla scale, the chat uses a factor of 1. Otherwise the factor makes
     * customChatScale the effective GUI scale: with customChatScale 2 and a GUI scale of 4, it
     * returns 0.5. A non-positive GUI scale gives 1.
     */
    public float getChatScale() {
        if (bindToVanillaScale) return 1.0f;
        float vanillaScale = (float) minecraft.getWindow().getGuiScale();
        return vanillaScale <= 0 ? 1.0f : customChatScale / vanillaScale;
    }

    /**
     * Works only in an open VANILLA_PLUS chat. Each unit of delta moves 14 pixels, clamped to
     * 0..maxScrollHeight; top positions subtract so the wheel moves the stack in the same visual
     * direction as for bottom positions.
     */
    public void handleScroll(double delta) {
        if (currentMode == ChatMode.VANILLA_PLUS && chatOpen) {
            boolean isTop = currentPosition == ChatPosition.TOP_LEFT || currentPosition == ChatPosition.TOP_RIGHT || currentPosition == ChatPosition.TOP_CENTER;
            if (isTop) scrollOffset = Mth.clamp(scrollOffset - (int)(delta * LINE_HEIGHT), 0, Math.max(0, maxScrollHeight));
            else scrollOffset = Mth.clamp(scrollOffset + (int)(delta * LINE_HEIGHT), 0, Math.max(0, maxScrollHeight));
        }
    }

    public void setChatOpen(boolean open) {
        // The timestamp is taken only on an actual change, so repeated calls do not restart the
        // animation; closing also resets the scroll.
        if (this.chatOpen != open) { chatOpenTransitionTime = System.currentTimeMillis(); if (!open) scrollOffset = 0; }
        this.chatOpen = open;
    }
    
    public boolean isChatOpen() { return chatOpen; }
    /**
     * Clears both lists together.
     */
    public void clearMessages() { hudMessages.clear(); historyMessages.clear(); }

    /**
     * Returns the live history list, so changes made by the caller affect what the click lookup
     * sees.
     */
    public LinkedList<ChatMessage> getAllMessages() { return historyMessages; }

    /**
     * Returns the sender's synced color, or else nickColor, as RGB parsed from hex: "FF8800" gives
     * 0xFF8800. A null or empty name, any other mode, or an unparsable color gives -1.
     */
    public static int getNicknameColor(String sender) {
        if (sender == null || sender.isEmpty()) return -1;
        if (nickColorMode == NickColorMode.ALL_PLAYERS) {
            try { return (int) Long.parseLong(playersColorsMap.getOrDefault(sender, nickColor).trim(), 16); } catch (Exception e) { return -1; }
        } else { return -1; }
    }
}
