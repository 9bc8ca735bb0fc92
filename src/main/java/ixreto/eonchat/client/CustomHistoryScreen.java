/*
 * Draws a full-screen chat history view whose behaviour is picked on every frame and event by
 * CustomChatComponent.currentMode. In VANILLA_PLUS mode it keeps the game's own chat widget, eases
 * that widget's scroll position through reflection and draws its own scrollbar beside it. In any
 * other mode it lays out each message from EonChat.getChat() as a padded box, with a player head
 * and name header when the message has a sender, stacks the boxes from the top or bottom edge and
 * eases them in from the screen centre. render stores layout results (maximum scroll, scrollbar
 * geometry) in fields, and the mouse handlers hit-test and scroll against those values from the
 * most recent frame. In the custom mode with animation enabled, closing is deferred: onClose
 * starts a reverse animation and render completes the close when that animation ends.
 */
package ixreto.eonchat.client;

import com.mojang.blaze3d.systems.RenderSystem;

import ixreto.eonchat.EonChat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * The screen does not pause the world and routes wheel, click, drag and release input to whichever
 * mode is active.
 */
public class CustomHistoryScreen extends Screen {
    /**
     * Cached client instance; font, window size, player and the vanilla chat widget are all read
     * through it.
     */
    private final Minecraft minecraft = Minecraft.getInstance();

    // 부드러운 스크롤용 변수
    private double scrollOffset = 0;
    /**
     * Pixel scroll of the custom view; render eases scrollOffset toward this target, and the wheel
     * and drag handlers write it. Both stay within 0..maxPixelScroll.
     */
    private double targetScrollOffset = 0;
    /**
     * Time of the previous frame in milliseconds, shared by both modes; 0 means no previous frame,
     * so the first frame does no easing over an unknown gap.
     */
    private long lastRenderTime = 0;

    // 바닐라 스크롤 애니메이션용 변수
    private double vanillaTargetScroll = 0;
    /**
     * Scroll of the vanilla widget measured in lines, kept as a double so easing can move by
     * fractions before it is rounded and written back.
     */
    private double vanillaCurrentScroll = 0;
    /**
     * False until the first vanilla-mode frame copies the widget's existing scroll, so opening the
     * screen does not jump to the bottom.
     */
    private boolean vanillaScrollInitialized = false;

    /**
     * Start time of the current open or close animation; init and onClose reset it.
     */
    private long stateTime;
    private static final float ANIMATION_DURATION = 300.0F;
    /**
     * Set once by onClose; from then on render runs the open animation backwards and closes the
     * screen when it finishes.
     */
    private boolean isClosing = false;

    // 스크롤 바 드래그 상태 관리를 위한 필드
    private boolean isDraggingScrollbar = false;
    /**
     * Mouse Y at drag start: scaled coordinates in the custom mode, raw screen coordinates in the
     * vanilla mode.
     */
    private double dragStartY = 0;
    /**
     * Scroll position as a 0..1 fraction at drag start; drags move relative to it rather than to
     * the current offset.
     */
    private double scrollPercentAtStart = 0;

    /**
     * Sum of every box height plus a 4 px gap per box, rebuilt on each custom-mode frame.
     */
    private int totalRenderedHeight = 0;
    /**
     * Largest pixel scroll, equal to totalRenderedHeight minus the visible chat height, or 0 when
     * everything fits; the wheel and drag handlers clamp against the last frame's value.
     */
    private int maxPixelScroll = 0;

    // 드래그 연산용 스크롤 바 캐시 변수 (새로운 채팅창용)
    private int cachedBarX = 0;
    /**
     * Scrollbar geometry written by render in scaled coordinates and read by mouseClicked and
     * mouseDragged for hit tests and drag conversion.
     */
    private int cachedBarY = 0;
    private int cachedBarWidth = 4;
    private int cachedBarHeight = 15;
    private int cachedTrackTopY = 0;
    private int cachedTrackHeight = 0;
    private int cachedMaxScrollSpace = 0;
    /**
     * Whether the last frame stacked messages from the top; a drag inverts its direction when this
     * is false.
     */
    private boolean cachedIsTop = false;

    // 드래그 연산용 바닐라 스크롤 바 캐시 변수 (바닐라용)
    private int cachedVanillaBarX = 0;
    /**
     * Vanilla scrollbar geometry, written only when drawVanillaScrollbar gets past its early
     * returns, so it keeps older values while the chat fits on one page.
     */
    private int cachedVanillaBarY = 0;
    private int cachedVanillaBarWidth = 5;
    private int cachedVanillaBarHeight = 15;
    private int cachedVanillaMaxScrollSpace = 0;
    private int cachedVanillaTrackTopY = 0;

    // 미리 계산된 메시지 데이터를 보유하는 내부 클래스
    private static class PreparedMessage {
        final ChatMessage message;
        final List<FormattedCharSequence> lines;
        /**
         * Height and width both include padding; height is 14 per wrapped line plus 12.
         */
        final int height;
        final int width;
        /**
         * Pixel width of the head plus the "[name]: " prefix, or 0 for a message drawn without a
         * header.
         */
        final int headerWidth;

        PreparedMessage(ChatMessage message, List<FormattedCharSequence> lines, int height, int width, int headerWidth) {
            this.message = message;
            this.lines = lines;
            this.height = height;
            this.width = width;
            this.headerWidth = headerWidth;
        }
    }

    public CustomHistoryScreen() {
        super(Component.literal("Chat History"));
    }

    /**
     * Every scaled coordinate divides by this value, so it must not return zero; at 1.0 scaled and
     * screen coordinates match.
     */
    public float getScaleModifier() {
        return 1.0F;
    }

    @Override
    protected void init() {
        // Tells the chat component its history is open; both close paths set this back to false.
        CustomChatComponent chat = EonChat.getChat();
        if (chat != null) chat.setChatOpen(true);
        this.stateTime = System.currentTimeMillis();
        this.isClosing = false;
        // Clearing the frame time stops the first frame after reopening from easing across the
        // whole time the screen was closed.
        this.lastRenderTime = 0;
        this.vanillaScrollInitialized = false; // 오픈 시 바닐라 스크롤 상태 초기화
    }

    @Override
    public boolean isPauseScreen() {
        return false; // 월드를 일시 정지시키지 않음
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        long currentTime = System.currentTimeMillis();
        Font font = minecraft.font;
        CustomChatComponent chat = EonChat.getChat();

        // The vanilla path returns before the custom layout code, so the close animation in the
        // custom branch never runs here; this is why onClose closes immediately in this mode.
        if (CustomChatComponent.currentMode == CustomChatComponent.ChatMode.VANILLA_PLUS) {
            graphics.fill(0, 0, width, height, 0x55000000);

            int totalLines = getVanillaTotalLines();
            // Maximum scroll in lines is total lines minus lines per page; for example 100 lines
            // with 20 per page allows 0..80.
            int chatLinesPerPage = minecraft.gui.getChat().getLinesPerPage();
            int maxVanillaScroll = Math.max(0, totalLines - chatLinesPerPage);

            // 초기화
            if (!vanillaScrollInitialized) {
                int currentDist = getVanillaScrollDist();
                vanillaTargetScroll = currentDist;
                vanillaCurrentScroll = currentDist;
                vanillaScrollInitialized = true;
            }

            if (lastRenderTime > 0) {
                long delta = currentTime - lastRenderTime;
                if (!CustomChatComponent.historyAnimationEnabled) {
                    vanillaCurrentScroll = vanillaTargetScroll;
                } else {
                    // Frame-rate independent easing: the remaining gap shrinks to 0.005 of itself
                    // per second. At a 16 ms frame, alpha = 1 - 0.005^0.016 ≈ 0.081, so about 8%
                    // of the gap closes each frame.
                    double alpha = 1.0 - Math.pow(0.005, delta / 1000.0);
                    vanillaCurrentScroll += (vanillaTargetScroll - vanillaCurrentScroll) * alpha;
                }
            }
            lastRenderTime = currentTime;

            // Clamping each frame keeps both values valid when lines are added or removed while
            // the screen is open.
            vanillaTargetScroll = Mth.clamp(vanillaTargetScroll, 0, maxVanillaScroll);
            vanillaCurrentScroll = Mth.clamp(vanillaCurrentScroll, 0, maxVanillaScroll);
            // Writes the rounded scroll into the vanilla widget, so the chat drawn by the
            // renderables below shows the eased position.
            setVanillaScrollDist((int) Math.round(vanillaCurrentScroll));

            this.renderables.forEach(r -> r.render(graphics, mouseX, mouseY, partialTick));
            drawVanillaScrollbar(graphics, mouseX, mouseY);

            // 바닐라 모드에서도 호버 효과 렌더링
            Style hoveredStyle = minecraft.gui.getChat().getClickedComponentStyleAt(mouseX, mouseY);
            if (hoveredStyle != null && hoveredStyle.getHoverEvent() != null) {
                graphics.renderComponentHoverEffect(font, hoveredStyle, mouseX, mouseY);
            }
            return;
        }

        float easeOutCubic;
        if (!CustomChatComponent.historyAnimationEnabled) {
            easeOutCubic = 1.0F;
        } else {
            // Progress runs 0..1 over 300 ms since stateTime and the cubic ease-out front-loads
            // motion: at 150 ms progress 0.5 gives 1 - 0.5³ = 0.875.
            float progress = Mth.clamp((float) (currentTime - this.stateTime) / ANIMATION_DURATION, 0.0F, 1.0F);
            easeOutCubic = 1.0F - (float) Math.pow(1.0F - progress, 3.0);

            if (this.isClosing) {
                // Closing reuses the same curve reversed, so boxes fly back toward the centre
                // while the backdrop fades out.
                easeOutCubic = 1.0F - easeOutCubic;
                if (progress >= 1.0F) {
                    // The close happens here, at the end of the animation, rather than in onClose.
                    if (chat != null) chat.setChatOpen(false);
                    super.onClose();
                    return;
                }
            }
        }

        // The backdrop reaches half opacity when fully open: 255 × 1.0 × 0.5 = 127, giving colour
        // 0x7F000000.
        int bgAlpha = (int) (255 * easeOutCubic * 0.5F);
        graphics.fill(0, 0, width, height, bgAlpha << 24);

        // The backdrop is drawn before this return, so the fade still shows when there is no chat
        // component or no player.
        if (chat == null || minecraft.player == null) return;

        float scaleModifier = getScaleModifier();
        int scaledWidth = (int)(width / scaleModifier);
        int scaledHeight = (int)(height / scaleModifier);
        int adjustedMouseX = (int)(mouseX / scaleModifier);
        int adjustedMouseY = (int)(mouseY / scaleModifier);

        if (lastRenderTime > 0) {
            long delta = currentTime - lastRenderTime;
            if (!CustomChatComponent.historyAnimationEnabled) {
                scrollOffset = targetScrollOffset;
            } else {
                double alpha = 1.0 - Math.pow(0.005, delta / 1000.0);
                scrollOffset += (targetScrollOffset - scrollOffset) * alpha;
            }
        }
        lastRenderTime = currentTime;

        // Text may take up to 45% of the scaled width, for example 192 px on a 427 px wide screen.
        int maxTextWidth = (int)(scaledWidth * 0.45F);
        int centerX = scaledWidth / 2;
        int centerY = scaledHeight / 2;

        // The loop runs over a copy of the message list.
        List<ChatMessage> visible = new ArrayList<>(chat.getAllMessages());
        // With no messages only the widgets are drawn, and no layout or scrollbar values are
        // updated.
        if (visible.isEmpty()) {
            graphics.pose().pushPose();
            graphics.pose().scale(scaleModifier, scaleModifier, 1.0F);
            this.renderables.forEach(r -> r.render(graphics, adjustedMouseX, adjustedMouseY, partialTick));
            graphics.pose().popPose();
            return;
        }

        boolean isTop = CustomChatComponent.currentPosition == CustomChatComponent.ChatPosition.TOP_LEFT
                || CustomChatComponent.currentPosition == CustomChatComponent.ChatPosition.TOP_RIGHT
                || CustomChatComponent.currentPosition == CustomChatComponent.ChatPosition.TOP_CENTER;

        // The chat area runs from 10 px below the top to 15 px above the bottom of the screen; its
        // height sets both scroll limits and scrollbar track length.
        int chatAreaTop = (int)(10 / scaleModifier);
        int chatAreaBottomVanilla = height - 15;
        int chatAreaBottom = (int)(chatAreaBottomVanilla / scaleModifier);
        int maxChatHeight = chatAreaBottom - chatAreaTop;
        int HEAD_SIZE = 14;
        int HEAD_GAP = 6;
        int actualHeadWidth = HEAD_SIZE + HEAD_GAP;
        int paddingHorizontal = 10;
        int paddingVertical = 6;

        List<PreparedMessage> preparedMessages = new ArrayList<>(visible.size());
        totalRenderedHeight = 0;

        for (ChatMessage msg : visible) {
            String sender = msg.getSenderName();
            // A message gets the head and name header only when it is a player message with a
            // non-empty sender; the draw loop repeats this test so the two passes agree.
            boolean renderAsPlayer = msg.isPlayerMessage() && sender != null && !sender.isEmpty();

            // The header is 20 px for the head and gap plus the rendered width of "[name]: ", and
            // it takes that room away from the first line's wrap width.
            int headerTextWidth = renderAsPlayer ? actualHeadWidth + font.width("[" + sender + "]: ") : 0;
            int allowedWidth = renderAsPlayer ? maxTextWidth - headerTextWidth : maxTextWidth;

            // The wrap width never drops below 20 px, so a very long name cannot leave a zero or
            // negative width for the text.
            List<FormattedCharSequence> lines = font.split(msg.getAnimatedContent(), Math.max(20, allowedWidth));

            int maxLineWidth = 0;
            for (FormattedCharSequence line : lines) {
                int lineW = font.width(line);
                // For player messages each line is measured as though it followed the header, so
                // the box is sized for the first line's offset.
                maxLineWidth = renderAsPlayer ? Math.max(maxLineWidth, headerTextWidth + lineW) : Math.max(maxLineWidth, lineW);
            }

            int bgWidth = maxLineWidth + paddingHorizontal * 2;
            // At least one row is counted, so an empty message still gets a 26 px box; three lines
            // give 14 × 3 + 12 = 54 px, plus 4 px of gap in the total.
            int bgHeight = 14 * Math.max(1, lines.size()) + paddingVertical * 2;

            preparedMessages.add(new PreparedMessage(msg, lines, bgHeight, bgWidth, headerTextWidth));
            totalRenderedHeight += (bgHeight + 4);
        }

        // Example: boxes totalling 600 px in a 215 px area give a maximum scroll of 385; the
        // offsets are clamped again in case the content shrank.
        this.maxPixelScroll = Math.max(0, totalRenderedHeight - maxChatHeight);
        this.targetScrollOffset = Mth.clamp(this.targetScrollOffset, 0, this.maxPixelScroll);
        this.scrollOffset = Mth.clamp(this.scrollOffset, 0, this.maxPixelScroll);

        // The scissor is set in unscaled screen pixels and matches the chat area bounds at a scale
        // of 1.
        graphics.enableScissor(0, 10, this.width, chatAreaBottomVanilla);
        graphics.pose().pushPose();
        graphics.pose().scale(scaleModifier, scaleModifier, 1.0F);

        // The top layout starts at the top edge minus the offset and moves downward; the bottom
        // layout starts at the bottom edge plus the offset and moves upward.
        double currentY = isTop ? chatAreaTop - this.scrollOffset : chatAreaBottom + this.scrollOffset;

        for (PreparedMessage pre : preparedMessages) {
            ChatMessage msg = pre.message;
            List<FormattedCharSequence> lines = pre.lines;
            int bgHeight = pre.height;
            int bgWidth = pre.width;

            String sender = msg.getSenderName();
            boolean renderAsPlayer = msg.isPlayerMessage() && sender != null && !sender.isEmpty();

            int bgX;
            int marginHorizontal = (int)(10 / scaleModifier);

            // Left positions use a fixed margin, right positions subtract the box width from the
            // right edge, and any other position centres the box.
            if (CustomChatComponent.currentPosition == CustomChatComponent.ChatPosition.BOTTOM_LEFT || CustomChatComponent.currentPosition == CustomChatComponent.ChatPosition.TOP_LEFT) {
                bgX = marginHorizontal;
            } else if (CustomChatComponent.currentPosition == CustomChatComponent.ChatPosition.BOTTOM_RIGHT || CustomChatComponent.currentPosition == CustomChatComponent.ChatPosition.TOP_RIGHT) {
                bgX = scaledWidth - bgWidth - marginHorizontal;
            } else {
                bgX = scaledWidth / 2 - bgWidth / 2;
            }

            // In the bottom layout the cursor moves up before drawing, so each box ends where the
            // previous one began.
            if (!isTop) currentY -= (bgHeight + 4);

            int targetY = (int) currentY;
            // Linear interpolation from a box centred on the screen toward its final spot: at ease
            // 0 the box sits in the centre, and at ease 1 it sits exactly at bgX and targetY.
            float renderX = centerX - (bgWidth / 2) + (bgX - (centerX - bgWidth / 2)) * easeOutCubic;
            float renderY = centerY - (bgHeight / 2) + (targetY - (centerY - bgHeight / 2)) * easeOutCubic;

            // Boxes entirely above or below the chat area are skipped, but the cursor still
            // advances past them.
            if (renderY + bgHeight >= chatAreaTop && renderY <= chatAreaBottom) {
                boolean isHovered = adjustedMouseX >= renderX && adjustedMouseX <= renderX + bgWidth &&
                        adjustedMouseY >= renderY && adjustedMouseY <= renderY + bgHeight;

                int baseBgColor;
                if (CustomChatComponent.currentTheme == CustomChatComponent.ChatTheme.MINT) {
                    baseBgColor = isHovered ? 0x990A3326 : 0x7F0D241E;
                } else if (CustomChatComponent.currentTheme == CustomChatComponent.ChatTheme.COSMOS) {
                    baseBgColor = isHovered ? 0x99240A33 : 0x7F180D24;
                } else if (CustomChatComponent.currentTheme == CustomChatComponent.ChatTheme.GLASS) {
                    baseBgColor = isHovered ? 0x4DFFFFFF : 0x1AFFFFFF;
                } else {
                    // A non-default theme colour also applies when the theme is not CUSTOM_COLOR;
                    // for example "FF8800" hovered gives 0x99FF8800. A null or non-hex value falls
                    // into the catch and uses the dark default.
                    if (CustomChatComponent.currentTheme == CustomChatComponent.ChatTheme.CUSTOM_COLOR || (CustomChatComponent.themeColor != null && !CustomChatComponent.themeColor.equals("000000"))) {
                        try {
                            int parsedColor = (int) Long.parseLong(CustomChatComponent.themeColor.trim(), 16);
                            int alphaChannel = isHovered ? 0x99000000 : 0x7F000000;
                            baseBgColor = alphaChannel | (parsedColor & 0xFFFFFF);
                        } catch (Exception e) {
                            baseBgColor = isHovered ? 0xAA1A1A1A : 0x7F000000;
                        }
                    } else {
                        baseBgColor = isHovered ? 0xAA1A1A1A : 0x7F000000;
                    }
                }

                // Only the alpha byte is scaled by the ease value, so the box fades without its
                // hue changing.
                int alpha = (int) (((baseBgColor >> 24) & 0xFF) * easeOutCubic);
                int finalBgColor = (alpha << 24) | (baseBgColor & 0x00FFFFFF);

                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                RenderSystem.setShaderColor(1f, 1f, 1f, easeOutCubic);
                graphics.setColor(1f, 1f, 1f, easeOutCubic);
                graphics.fill((int) renderX, (int) renderY, (int) (renderX + bgWidth), (int) (renderY + bgHeight), finalBgColor);

                // Flushing sends the batched background before the head and text are drawn on top
                // of it.
                graphics.flush();

                graphics.pose().pushPose();
                // From here on content is drawn relative to the box's top-left corner, raised 50
                // units in z above the background.
                graphics.pose().translate(renderX, renderY, 50.0F);

                int contentStartX = paddingHorizontal;
                int contentY = paddingVertical;
                int textAlphaInt = (int) (255 * easeOutCubic);

                if (renderAsPlayer) {
                    // The 14 px head is centred vertically in the box.
                    int headY = (bgHeight - HEAD_SIZE) / 2;
                    ResourceLocation skinLoc = SkinManager.getPlayerSkin(sender);

                    RenderSystem.enableBlend();
                    RenderSystem.defaultBlendFunc();
                    RenderSystem.setShader(GameRenderer::getPositionTexShader);
                    RenderSystem.setShaderColor(1f, 1f, 1f, easeOutCubic);
                    graphics.setColor(1f, 1f, 1f, easeOutCubic);

                    // The head comes from the 64×64 skin texture: first the 8×8 face region at
                    // (8,8) scaled to 14 px, then the overlay region at (40,8) drawn over it.
                    graphics.blit(skinLoc, contentStartX, headY, HEAD_SIZE, HEAD_SIZE, 8, 8, 8, 8, 64, 64);
                    graphics.blit(skinLoc, contentStartX, headY, HEAD_SIZE, HEAD_SIZE, 40, 8, 8, 8, 64, 64);

                    graphics.flush();
                    // The text starts after the head and its gap.
                    contentStartX += actualHeadWidth;

                    int nColor = CustomChatComponent.getNicknameColor(sender);
                    // On hover, a white or black nickname turns yellow so it stands out; any other
                    // colour stays as it is.
                    if (isHovered) nColor = (nColor == 0xFFFFFF || nColor == 0x000000) ? 0xFFFF00 : nColor;

                    int nickColorFinal = (nColor & 0x00FFFFFF) | (textAlphaInt << 24);
                    int textColorFinal = 0xFFFFFFFF | (textAlphaInt << 24);
                    int lineY = contentY + 2;
                    int drawX = contentStartX;

                    RenderSystem.setShaderColor(1f, 1f, 1f, easeOutCubic);

                    // The bracket, name and suffix are drawn as separate pieces, each advancing
                    // drawX by its own width, and the first body line follows on the same row.
                    graphics.drawString(font, "[", drawX, lineY + 1, nickColorFinal, false); drawX += font.width("[");
                    graphics.drawString(font, sender, drawX, lineY + 1, nickColorFinal, false); drawX += font.width(sender);
                    graphics.drawString(font, "]: ", drawX, lineY + 1, nickColorFinal, false); drawX += font.width("]: ");

                    graphics.drawString(font, !lines.isEmpty() ? lines.get(0) : FormattedCharSequence.EMPTY, drawX, lineY + 1, textColorFinal, false);

                    // Later lines start just after the head, not after the name, and each row is
                    // 14 px lower.
                    if (lines.size() > 1) {
                        for (int k = 1; k < lines.size(); k++) {
                            int nextLineY = contentY + (k * 14) + 2;
                            graphics.drawString(font, lines.get(k), contentStartX, nextLineY + 1, textColorFinal, false);
                        }
                    }
                } else {
                    int sysColorFinal = 0xFFFFFFFF | (textAlphaInt << 24);
                    RenderSystem.setShaderColor(1f, 1f, 1f, easeOutCubic);
                    for (int k = 0; k < lines.size(); k++) {
                        int lineY = contentY + (k * 14) + 2;
                        graphics.drawString(font, lines.get(k), contentStartX, lineY, sysColorFinal, false);
                    }
                }

                graphics.pose().popPose();
                graphics.flush();

                // Colour state goes back to opaque so the fade does not carry over to later
                // drawing.
                graphics.setColor(1f, 1f, 1f, 1f);
                RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            }

            // The top layout moves the cursor down only after drawing, the mirror of the bottom
            // layout's step before drawing.
            if (isTop) currentY += bgHeight + 4;
        }

        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        graphics.setColor(1f, 1f, 1f, 1f);

        // The scrollbar is drawn and its geometry cached only when content overflows, which also
        // means totalRenderedHeight is non-zero for the division below.
        if (this.maxPixelScroll > 0) {
            cachedTrackHeight = maxChatHeight;
            cachedIsTop = isTop;

            int targetBarX = (CustomChatComponent.currentPosition == CustomChatComponent.ChatPosition.BOTTOM_LEFT || CustomChatComponent.currentPosition == CustomChatComponent.ChatPosition.TOP_LEFT)
                    ? 4
                    : (CustomChatComponent.currentPosition == CustomChatComponent.ChatPosition.BOTTOM_RIGHT || CustomChatComponent.currentPosition == CustomChatComponent.ChatPosition.TOP_RIGHT)
                    ? scaledWidth - 8
                    : scaledWidth - 10;

            // The bar slides in from 20 px past the right edge; for a right-side chat 427 px wide
            // it moves from 447 toward 419, reaching 433 at ease 0.5.
            int startBarX = scaledWidth + 20;
            cachedBarX = (int) (startBarX + (targetBarX - startBarX) * easeOutCubic);
            cachedTrackTopY = chatAreaTop;
            // Bar height is the visible fraction of the content applied to the track, at least 15
            // px: 215 / 600 × 215 ≈ 77 px, leaving 138 px of travel.
            cachedBarHeight = Math.max(15, (int)((maxChatHeight / (float)totalRenderedHeight) * maxChatHeight));
            cachedMaxScrollSpace = cachedTrackHeight - cachedBarHeight;

            double scrollPercent = this.scrollOffset / this.maxPixelScroll;
            // In the top layout the bar moves down as the offset grows; in the bottom layout it
            // starts at the track bottom and moves up.
            cachedBarY = isTop
                    ? cachedTrackTopY + (int)(scrollPercent * cachedMaxScrollSpace)
                    : cachedTrackTopY + cachedMaxScrollSpace - (int)(scrollPercent * cachedMaxScrollSpace);
            cachedBarY = Mth.clamp(cachedBarY, cachedTrackTopY, cachedTrackTopY + cachedMaxScrollSpace); // 화면 밖 방어

            boolean isBarHovered = adjustedMouseX >= cachedBarX && adjustedMouseX <= cachedBarX + cachedBarWidth
                    && adjustedMouseY >= cachedBarY && adjustedMouseY <= cachedBarY + cachedBarHeight;

            int scrollAlpha = (int) (170 * easeOutCubic);
            if (isBarHovered) scrollAlpha = (int) (220 * easeOutCubic);

            int baseScrollColor = scrollAlpha << 24;

            // Z축 깊이 상향
            graphics.pose().pushPose();
            // The bar is raised to z 60, above the message content at z 50.
            graphics.pose().translate(0.0F, 0.0F, 60.0F);
            graphics.fill(cachedBarX, cachedBarY, cachedBarX + cachedBarWidth, cachedBarY + cachedBarHeight, baseScrollColor);
            graphics.pose().popPose();
        }

        // Widgets are drawn inside the scaled pose and scissor using scaled mouse coordinates.
        this.renderables.forEach(r -> r.render(graphics, adjustedMouseX, adjustedMouseY, partialTick));

        graphics.pose().popPose();
        graphics.disableScissor();

        // 새로운 채팅창 모드일 때 링크 및 아이템 호버 효과 렌더링
        Style hoveredStyle = chat.getClickedComponentStyleAt(mouseX, mouseY, (int)this.scrollOffset);
        if (hoveredStyle != null && hoveredStyle.getHoverEvent() != null) {
            graphics.renderComponentHoverEffect(font, hoveredStyle, mouseX, mouseY);
        }
    }

    private void drawVanillaScrollbar(GuiGraphics graphics, int mouseX, int mouseY) {
        int totalLines = getVanillaTotalLines();
        // No scrollbar is drawn, and the cached geometry is not updated, when the chat is
        // unreadable or fits on one page.
        if (totalLines <= 0) return;

        int chatLinesPerPage = minecraft.gui.getChat().getLinesPerPage();
        if (totalLines <= chatLinesPerPage) return;

        int maxVanillaScroll = totalLines - chatLinesPerPage;
        int screenHeight = minecraft.getWindow().getGuiScaledHeight();
        int chatHeight = minecraft.gui.getChat().getHeight();

        // The track sits 40 px above the bottom of the screen and is as tall as the vanilla chat.
        int trackTopY = screenHeight - chatHeight - 40;
        int trackHeight = chatHeight;

        int barWidth = 5;
        int barX = 2;
        // Bar height is the page fraction of the track, at least 15 px: 20 of 100 lines on a 180
        // px track gives 36 px.
        int barHeight = Math.max(15, (int) ((float) chatLinesPerPage / totalLines * trackHeight));
        int maxScrollSpace = trackHeight - barHeight;

        float scrollPercent = (maxVanillaScroll > 0) ? (float) vanillaCurrentScroll / maxVanillaScroll : 0;
        // The bar rises from the track bottom as scroll grows; 40 of 80 lines puts it halfway up
        // its travel.
        int barY = (trackTopY + maxScrollSpace) - (int) (scrollPercent * maxScrollSpace);
        barY = Mth.clamp(barY, trackTopY, trackTopY + maxScrollSpace); // 화면 밖 방어

        // 드래그 이벤트 연산 캐싱
        cachedVanillaBarX = barX;
        cachedVanillaBarY = barY;
        cachedVanillaBarWidth = barWidth;
        cachedVanillaBarHeight = barHeight;
        cachedVanillaMaxScrollSpace = maxScrollSpace;
        cachedVanillaTrackTopY = trackTopY;

        boolean isHovered = mouseX >= barX && mouseX <= barX + barWidth && mouseY >= barY && mouseY <= barY + barHeight;
        int barColor = isHovered ? 0xAA000000 : 0x55000000;

        // Z축 깊이 상향
        graphics.pose().pushPose();
        graphics.pose().translate(0.0F, 0.0F, 50.0F);
        // A 2 px wide faint line marks the whole track behind the bar.
        graphics.fill(barX + 1, trackTopY, barX + 3, trackTopY + trackHeight, 0x22000000);
        graphics.fill(barX, barY, barX + barWidth, barY + barHeight, barColor);
        graphics.pose().popPose();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (CustomChatComponent.currentMode == CustomChatComponent.ChatMode.VANILLA_PLUS) {
            int totalLines = getVanillaTotalLines();
            int chatLinesPerPage = minecraft.gui.getChat().getLinesPerPage();
            int maxVanillaScroll = Math.max(0, totalLines - chatLinesPerPage);
            // In vanilla mode each wheel step moves the target by one line; a positive scrollY
            // raises it, and the eased value follows in render.
            vanillaTargetScroll = Mth.clamp(vanillaTargetScroll + scrollY, 0, maxVanillaScroll);
            return true;
        }

        CustomChatComponent chat = EonChat.getChat();
        if (chat != null) {
            // In the custom mode each wheel step moves the target 18 px, with a positive scrollY
            // lowering it; the clamp uses the maximum from the last frame, so it is 0 before any
            // frame has been drawn.
            this.targetScrollOffset = Mth.clamp(this.targetScrollOffset + (-scrollY * 18), 0, this.maxPixelScroll);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (CustomChatComponent.currentMode == CustomChatComponent.ChatMode.VANILLA_PLUS) {
            int totalLines = getVanillaTotalLines();
            int chatLinesPerPage = minecraft.gui.getChat().getLinesPerPage();
            int maxVanillaScroll = Math.max(0, totalLines - chatLinesPerPage);

            if (button == 0 && maxVanillaScroll > 0) {
                // The hit test uses the bar geometry drawVanillaScrollbar cached on an earlier
                // frame.
                boolean isHovered = mouseX >= cachedVanillaBarX && mouseX <= cachedVanillaBarX + cachedVanillaBarWidth &&
                        mouseY >= cachedVanillaBarY && mouseY <= cachedVanillaBarY + cachedVanillaBarHeight;

                if (isHovered) {
                    this.isDraggingScrollbar = true;
                    this.dragStartY = mouseY;
                    // The start fraction comes from the eased value rather than the target, so
                    // grabbing the bar mid-animation does not jump.
                    this.scrollPercentAtStart = (maxVanillaScroll > 0) ? vanillaCurrentScroll / maxVanillaScroll : 0;
                    return true;
                }
            }

            // Link and other click events in the vanilla chat go through Screen's standard
            // component click handling before the default click handling.
            Style clickedStyle = minecraft.gui.getChat().getClickedComponentStyleAt(mouseX, mouseY);
            if (clickedStyle != null && this.handleComponentClicked(clickedStyle)) return true;
            return super.mouseClicked(mouseX, mouseY, button);
        }

        CustomChatComponent chat = EonChat.getChat();
        if (chat != null) {
            float scaleModifier = getScaleModifier();
            int adjustedMouseX = (int)(mouseX / scaleModifier);
            int adjustedMouseY = (int)(mouseY / scaleModifier);

            // The scrollbar takes priority over links and widgets; it is tested in scaled
            // coordinates against the last frame's geometry.
            if (button == 0 && this.maxPixelScroll > 0) {
                boolean isBarHovered = adjustedMouseX >= cachedBarX && adjustedMouseX <= cachedBarX + cachedBarWidth &&
                        adjustedMouseY >= cachedBarY && adjustedMouseY <= cachedBarY + cachedBarHeight;

                if (isBarHovered) {
                    this.isDraggingScrollbar = true;
                    this.dragStartY = adjustedMouseY;
                    this.scrollPercentAtStart = this.scrollOffset / this.maxPixelScroll;
                    return true;
                }
            }

            if (button == 0) {
                // Link clicks are tested with raw coordinates and the rounded-down offset, the
                // same values used for the hover tooltip.
                Style clickedStyle = chat.getClickedComponentStyleAt(mouseX, mouseY, (int)this.scrollOffset);
                if (clickedStyle != null && this.handleComponentClicked(clickedStyle)) return true;
            }

            // Widgets receive scaled coordinates; a left click that a widget accepts marks the
            // screen as dragging so mouseDragged forwards movement to it.
            for (GuiEventListener r : this.children()) {
                if (r.mouseClicked(adjustedMouseX, adjustedMouseY, button)) {
                    this.setFocused(r);
                    if (button == 0) this.setDragging(true);
                    return true;
                }
            }
        }
        return false; // 어떤 곳도 클릭되지 않았을 때 false 반환
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (CustomChatComponent.currentMode == CustomChatComponent.ChatMode.VANILLA_PLUS) {
            int totalLines = getVanillaTotalLines();
            int chatLinesPerPage = minecraft.gui.getChat().getLinesPerPage();
            int maxVanillaScroll = Math.max(0, totalLines - chatLinesPerPage);

            if (this.isDraggingScrollbar && button == 0 && maxVanillaScroll > 0 && cachedVanillaMaxScrollSpace > 0) {
                double deltaY = mouseY - this.dragStartY;
                double deltaPercent = deltaY / cachedVanillaMaxScrollSpace;
                // The vanilla bar measures from the bottom, so dragging down (positive deltaY)
                // lowers the scroll fraction; for example 69 px down on 138 px of travel from 0.5
                // gives 0.0.
                double newPercent = Mth.clamp(this.scrollPercentAtStart - deltaPercent, 0.0, 1.0);

                vanillaTargetScroll = newPercent * maxVanillaScroll;
                // The current scroll is set as well as the target, so the widget follows the
                // pointer with no easing lag.
                vanillaCurrentScroll = vanillaTargetScroll;
                setVanillaScrollDist((int) Math.round(vanillaCurrentScroll));
                return true;
            }
            return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        }

        CustomChatComponent chat = EonChat.getChat();
        if (this.isDraggingScrollbar && button == 0 && chat != null) {
            float scaleModifier = getScaleModifier();
            int adjustedMouseY = (int)(mouseY / scaleModifier);

            if (this.maxPixelScroll > 0 && cachedMaxScrollSpace > 0) {
                double deltaY = adjustedMouseY - this.dragStartY;
                double deltaPercent = deltaY / cachedMaxScrollSpace;
                // Because the bottom-stacked bar moves up as the offset grows, the drag direction
                // is flipped so the bar still follows the pointer.
                if (!cachedIsTop) deltaPercent = -deltaPercent;

                double newPercent = Mth.clamp(this.scrollPercentAtStart + deltaPercent, 0.0, 1.0);
                this.targetScrollOffset = newPercent * this.maxPixelScroll;
                // The eased offset is set directly so the content follows the drag without lag.
                this.scrollOffset = this.targetScrollOffset;
            }
            // While a scrollbar drag is active the event is consumed even when there is nothing to
            // scroll, so it is not passed on to widgets.
            return true;
        }

        float scaleModifier = getScaleModifier();
        double adjX = mouseX / scaleModifier;
        double adjY = mouseY / scaleModifier;
        double adjDX = dragX / scaleModifier;
        double adjDY = dragY / scaleModifier;

        // Other drags go to the focused widget only while the dragging flag set by mouseClicked is
        // on, with position and movement divided by the scale.
        if (this.getFocused() != null && this.isDragging() && button == 0) {
            return this.getFocused().mouseDragged(adjX, adjY, button, adjDX, adjDY);
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // A scrollbar drag ends on any left release, whichever mode is active.
            this.isDraggingScrollbar = false;
        }

        if (CustomChatComponent.currentMode == CustomChatComponent.ChatMode.VANILLA_PLUS) {
            return super.mouseReleased(mouseX, mouseY, button);
        }

        float scaleModifier = getScaleModifier();
        double adjX = mouseX / scaleModifier;
        double adjY = mouseY / scaleModifier;

        // The widget drag flag is cleared before the release is offered to widgets in scaled
        // coordinates.
        this.setDragging(false);
        for (GuiEventListener r : this.children()) {
            if (r.mouseReleased(adjX, adjY, button)) return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    // --- 바닐라 스크롤 Reflection 헬퍼 메서드들 ---
    private int getVanillaScrollDist() {
        try {
            // Reads the widget's scroll in lines by field name, falling back to a second field
            // name, and returns 0 if neither can be read.
            Field f = ChatComponent.class.getDeclaredField("scrollDist");
            f.setAccessible(true);
            return f.getInt(minecraft.gui.getChat());
        } catch (Exception e) {
            try { Field f = ChatComponent.class.getDeclaredField("f_93766_"); f.setAccessible(true); return f.getInt(minecraft.gui.getChat()); } catch (Exception ex) { return 0; }
        }
    }

    private void setVanillaScrollDist(int dist) {
        try {
            // Writes the scroll in the same way; if neither field can be written the call has no
            // effect.
            Field f = ChatComponent.class.getDeclaredField("scrollDist");
            f.setAccessible(true);
            f.setInt(minecraft.gui.getChat(), dist);
        } catch (Exception e) {
            try { Field f = ChatComponent.class.getDeclaredField("f_93766_"); f.setAccessible(true); f.setInt(minecraft.gui.getChat(), dist); } catch (Exception ignored) {}
        }
    }

    @SuppressWarnings("unchecked")
    private int getVanillaTotalLines() {
        try {
            // The line count is the size of the widget's list field under either name, or 0 when
            // it cannot be read, which hides the vanilla scrollbar and makes the maximum scroll 0.
            Field f = ChatComponent.class.getDeclaredField("trimmedMessages");
            f.setAccessible(true);
            List<?> list = (List<?>) f.get(minecraft.gui.getChat());
            return list != null ? list.size() : 0;
        } catch (Exception e) {
            try { Field f = ChatComponent.class.getDeclaredField("f_93767_"); f.setAccessible(true); List<?> list = (List<?>) f.get(minecraft.gui.getChat()); return list != null ? list.size() : 0; } catch (Exception ex) { return 0; }
        }
    }

    @Override
    public void onClose() {
        // Repeated calls during a close animation do nothing, so the animation is not restarted.
        if (!this.isClosing) {
            // An animated close applies only in the custom mode, because vanilla-mode render
            // returns before the code that finishes the close.
            if (CustomChatComponent.historyAnimationEnabled && CustomChatComponent.currentMode != CustomChatComponent.ChatMode.VANILLA_PLUS) {
                this.isClosing = true;
                this.stateTime = System.currentTimeMillis();
            } else {
                CustomChatComponent chat = EonChat.getChat();
                if (chat != null) chat.setChatOpen(false);
                super.onClose();
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The key bound as OPEN_CHAT_HISTORY closes this screen, using the same animated path as
        // any other close.
        if (ModKeyBinds.OPEN_CHAT_HISTORY.matches(keyCode, scanCode)) {
            this.onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
