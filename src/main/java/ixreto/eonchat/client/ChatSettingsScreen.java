/*
 * Draws and runs the chat settings menu: a centered 400x220 panel with a tab sidebar on the left
 * and a content column whose rows read and write static fields of CustomChatComponent, calling
 * saveConfig after every change. rebuildWidgets creates the three tab buttons plus only the
 * widgets of the current tab, recording each in rowWidgets under its row number. render draws the
 * panel, labels and widgets inside a pose scaled about the screen center by the open/close ease
 * times getScaleModifier, and slides and fades the content for a moment after a tab switch. The
 * mouse handlers undo those same transforms through getAdjustedMouse and the content offset, so
 * hits land where widgets appear. onClose only stamps closeTime, and render hands control back to
 * parentScreen once the 200 ms close animation has run.
 */
package ixreto.eonchat.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.lwjgl.glfw.GLFW;

public class ChatSettingsScreen extends Screen {
    /**
     * Screen restored when the close animation ends; the no-argument constructor leaves it null,
     * so render then calls setScreen(null).
     */
    private final Screen parentScreen;
    
    /**
     * Panel size in GUI pixels, centered by startX = (width - 400) / 2; for example a 480-wide
     * screen gives startX 40.
     */
    private static final int menuWidth = 400;
    private static final int menuHeight = 220;
    private static final int sidebarWidth = 105;
    
    /**
     * Vertical pitch of content rows: the k-th visible row sits at startY + 38 + k * 18, a formula
     * repeated in onWidthChange, rebuildWidgets and render that must stay identical so labels line
     * up with widgets.
     */
    private static final int rowHeight = 18;
    
    private static final int buttonWidth = 140;
    private static final int itemHeight = 15;

    @Deprecated public static final ResourceLocation BUT_BASE = ResourceLocation.fromNamespaceAndPath("eonchat", "textures/gui/but.png");
    @Deprecated public static final ResourceLocation BUT_HOVER = ResourceLocation.fromNamespaceAndPath("eonchat", "textures/gui/but_w.png");

    /**
     * Indexed by row number 0..9, matching labelKeys and labels; rows outside the current tab are
     * set to null in rebuildWidgets, so onWidthChange moves only the current tab's widgets.
     */
    private final AbstractWidget[] rowWidgets = new AbstractWidget[10];
    
    private EditBox nickColorInput;
    private EditBox themeColorInput;

    /**
     * Set only while still zero, so a re-init on window resize does not restart the opening
     * animation; closeTime of -1 means the screen is not closing.
     */
    private long openTime;
    private long closeTime = -1;
    /**
     * Both durations are in milliseconds and divide elapsed wall-clock time to get a 0..1
     * progress.
     */
    private static final float SCREEN_ANIM_DURATION = 200f;
    private static final float TAB_ANIM_DURATION = 150f;
    private long tabSwitchTime = 0;

    private Tab lastTab = null;
    
    /**
     * Sidebar tabs in display order; each carries a translation key and the fallback text shown
     * when that key has no translation.
     */
    private enum Tab {
        GENERAL("gui.eonchat.tab.general", "Основное"),
        ANIMATIONS("gui.eonchat.tab.animations", "Анимации"),
        CUSTOMIZATION("gui.eonchat.tab.customization", "Кастомизация");

        final String key;
        final String fallback;

        Tab(String key, String fallback) {
            this.key = key;
            this.fallback = fallback;
        }
    }

    private Tab currentTab = Tab.GENERAL;
    
    /**
     * -1 means no position known yet; render snaps animatedTabY straight to targetTabY on the
     * first frame and eases toward it afterwards.
     */
    private float targetTabY = -1;
    private float animatedTabY = -1;

    /**
     * Maps rows to tabs: GENERAL holds rows 0-1, ANIMATIONS rows 2-4, CUSTOMIZATION rows 5-7; rows
     * 8 and 9 match no tab, so they are never built or labeled.
     */
    private boolean isRowInCurrentTab(int index) {
        return switch (currentTab) {
            case GENERAL -> index == 0 || index == 1;
            case ANIMATIONS -> index >= 2 && index <= 4;
            case CUSTOMIZATION -> index >= 5 && index <= 7;
        };
    }

    public ChatSettingsScreen(Screen parentScreen) {
        super(Component.translatable("gui.eonchat.title"));
        this.parentScreen = parentScreen;
    }

    public ChatSettingsScreen() {
        this(null);
    }

    @Override
    protected void init() {
        // Runs on open and on every resize; resetting closeTime keeps a re-initialized screen from
        // finishing a pending close, and clearing animatedTabY makes the highlight snap to the
        // selected tab instead of gliding from a stale position.
        super.init();
        this.clearWidgets();
        
        if (this.openTime == 0) {
            this.openTime = System.currentTimeMillis();
        }
        this.closeTime = -1;
        this.tabSwitchTime = System.currentTimeMillis();
        this.animatedTabY = -1;
        
        onWidthChange();
        // Recreates every widget at coordinates for the current width and height, replacing the
        // ones onWidthChange just moved.
        rebuildWidgets();
    }

    /**
     * Repositions existing row widgets without recreating them; any exception is printed and
     * swallowed.
     */
    public void onWidthChange() {
        try {
            int startX = (this.width - menuWidth) / 2;
            int startY = (this.height - menuHeight) / 2;
            
            // Right-aligned control column: startX + 400 - 140 - 12 = startX + 248.
            int targetButtonX = startX + menuWidth - buttonWidth - 12;
            int activeRowVisualIndex = 0;
            
            for (int i = 0; i < rowWidgets.length; i++) {
                AbstractWidget w = rowWidgets[i];
                if (w != null) {
                    // The visual index advances only for non-null rows, so the current tab's rows
                    // stack from the top with no gaps.
                    int currentY = startY + 38 + activeRowVisualIndex * rowHeight;
                    
                    if (i == 5 || i == 6) {
                        // The 42-wide hex boxes end at the column's right edge: targetButtonX +
                        // 140 - 42 = targetButtonX + 98.
                        w.setX(targetButtonX + buttonWidth - 42);
                    } else if (i == 7) {
                        // The 80-wide stepper also ends at the right edge: targetButtonX + 60.
                        w.setX(targetButtonX + buttonWidth - 80);
                    } else {
                        w.setX(targetButtonX);
                    }
                    w.setY(currentY);
                    activeRowVisualIndex++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void rebuildWidgets() {
        // Clears all children, then re-adds the tab buttons and the current tab's rows; called
        // from init and from the tab click callback.
        this.clearWidgets();

        int startX = (this.width - menuWidth) / 2;
        int startY = (this.height - menuHeight) / 2;
        
        int targetButtonX = startX + menuWidth - buttonWidth - 12;

        // Tab buttons start 44 px below the panel top and are spaced 22 px apart, each 18 px tall.
        int tabY = startY + 44;
        for (Tab tab : Tab.values()) {
            this.addRenderableWidget(new TabButton(startX + 5, tabY, sidebarWidth - 10, 18, tab, () -> currentTab, chosenTab -> {
                // Clicking the already selected tab does nothing; otherwise tabSwitchTime restarts
                // the slide-in and the rebuild swaps in the new tab's widgets. mouseClicked
                // returns as soon as a child reports the click, so its loop over children() stops
                // right after this rebuild replaces that list.
                if (currentTab != chosenTab) {
                    lastTab = currentTab;
                    currentTab = chosenTab;
                    tabSwitchTime = System.currentTimeMillis();
                    rebuildWidgets();
                }
            }));
            tabY += 22;
        }

        // Keys are only used for their count here; the order must match labels in render and the
        // row numbers in the switch below.
        final String[] labelKeys = {
            "gui.eonchat.mode",
            "gui.eonchat.position",
            "gui.eonchat.animations",
            "gui.eonchat.history_animation",
            "gui.eonchat.typewriter",
            "gui.eonchat.nickcolor",
            "gui.eonchat.themecolor",
            "gui.eonchat.duration",
            "gui.eonchat.bind_scale",
            "gui.eonchat.chat_scale"
        };

        int activeRowVisualIndex = 0;
        for (int i = 0; i < labelKeys.length; i++) {
            if (!isRowInCurrentTab(i)) {
                rowWidgets[i] = null;
                continue;
            }
            int currentY = startY + 38 + activeRowVisualIndex * rowHeight;
            switch (i) {
                // Cycles through ChatMode in ordinal order and wraps; with three modes, ordinal 2
                // becomes (2 + 1) % 3 = 0. The caption is re-read every frame from a key built
                // from the lowercased enum name.
                case 0 -> rowWidgets[0] = this.addRenderableWidget(new CustomTextureButton(targetButtonX, currentY, buttonWidth, itemHeight, 
                    () -> Component.translatable("gui.eonchat.mode." + CustomChatComponent.currentMode.name().toLowerCase()).getString(),
                    () -> {
                        int next = (CustomChatComponent.currentMode.ordinal() + 1) % CustomChatComponent.ChatMode.values().length;
                        CustomChatComponent.currentMode = CustomChatComponent.ChatMode.values()[next];
                        CustomChatComponent.saveConfig();
                    }, false, () -> true));
                // Same wrap-around cycling as the mode button, over ChatPosition.
                case 1 -> rowWidgets[1] = this.addRenderableWidget(new CustomTextureButton(targetButtonX, currentY, buttonWidth, itemHeight,
                    () -> Component.translatable("gui.eonchat.position." + CustomChatComponent.currentPosition.name().toLowerCase()).getString(),
                    () -> {
                        int next = (CustomChatComponent.currentPosition.ordinal() + 1) % CustomChatComponent.ChatPosition.values().length;
                        CustomChatComponent.currentPosition = CustomChatComponent.ChatPosition.values()[next];
                        CustomChatComponent.saveConfig();
                    }, false, () -> true));
                // Toggle rows pass an empty caption because the toggle branch draws no text; the
                // state supplier is read every frame, so the switch always shows the current flag.
                case 2 -> rowWidgets[2] = this.addRenderableWidget(new CustomTextureButton(targetButtonX, currentY, buttonWidth, itemHeight,
                    () -> "", () -> {
                        CustomChatComponent.animationsEnabled = !CustomChatComponent.animationsEnabled;
                        CustomChatComponent.saveConfig();
                    }, true, () -> CustomChatComponent.animationsEnabled));
                case 3 -> rowWidgets[3] = this.addRenderableWidget(new CustomTextureButton(targetButtonX, currentY, buttonWidth, itemHeight,
                    () -> "", () -> {
                        CustomChatComponent.historyAnimationEnabled = !CustomChatComponent.historyAnimationEnabled;
                        CustomChatComponent.saveConfig();
                    }, true, () -> CustomChatComponent.historyAnimationEnabled));
                case 4 -> rowWidgets[4] = this.addRenderableWidget(new CustomTextureButton(targetButtonX, currentY, buttonWidth, itemHeight,
                    () -> "", () -> {
                        CustomChatComponent.typewriterEnabled = !CustomChatComponent.typewriterEnabled;
                        CustomChatComponent.saveConfig();
                    }, true, () -> CustomChatComponent.typewriterEnabled));
                case 5 -> {
                    // Falls back to "000000" when the stored color is null or empty.
                    String initialNickColor = (CustomChatComponent.nickColor != null && !CustomChatComponent.nickColor.isEmpty()) ? CustomChatComponent.nickColor : "000000";
                    // Uses minecraft.font, which the Screen has set by the time init runs, so this
                    // method must not run before init.
                    nickColorInput = new ScissorSafeEditBox(minecraft.font, targetButtonX + buttonWidth - 42, currentY, 42, itemHeight, Component.empty());
                    nickColorInput.setMaxLength(6);
                    nickColorInput.setValue(initialNickColor);
                    // Allows only hex digits, and the empty string so the user can delete
                    // everything; with max length 6, values such as "FF" are also stored as typed.
                    nickColorInput.setFilter(text -> text.matches("^[0-9a-fA-F]*$"));
                    // Writes and saves on every keystroke, storing "000000" while the box is
                    // empty.
                    nickColorInput.setResponder(text -> {
                        CustomChatComponent.nickColor = text.isEmpty() ? "000000" : text;
                        CustomChatComponent.saveConfig();
                    });
                    rowWidgets[5] = this.addRenderableWidget(nickColorInput);
                }
                case 6 -> {
                    String initialThemeColor = (CustomChatComponent.themeColor != null && !CustomChatComponent.themeColor.isEmpty()) ? CustomChatComponent.themeColor : "000000";
                    // Same setup as the nick color box, at the same x position.
                    themeColorInput = new ScissorSafeEditBox(minecraft.font, targetButtonX + buttonWidth - 42, currentY, 42, itemHeight, Component.empty());
                    themeColorInput.setMaxLength(6);
                    themeColorInput.setValue(initialThemeColor);
                    themeColorInput.setFilter(text -> text.matches("^[0-9a-fA-F]*$"));
                    themeColorInput.setResponder(text -> {
                        CustomChatComponent.themeColor = text.isEmpty() ? "000000" : text;
                        // Any edit also switches currentTheme to CUSTOM_COLOR, so typing a color
                        // selects the custom theme.
                        CustomChatComponent.currentTheme = CustomChatComponent.ChatTheme.CUSTOM_COLOR;
                        CustomChatComponent.saveConfig();
                    });
                    rowWidgets[6] = this.addRenderableWidget(themeColorInput);
                }
                // The stepper reads chatMessageDuration through the supplier on every frame and
                // click, and enforces its own 1..9999 step limits.
                case 7 -> rowWidgets[7] = this.addRenderableWidget(new NumericStepperWidget(targetButtonX + buttonWidth - 80, currentY, 80, itemHeight,
                    () -> CustomChatComponent.chatMessageDuration, val -> {
                        CustomChatComponent.chatMessageDuration = val;
                        CustomChatComponent.saveConfig();
                    }));
            }
            activeRowVisualIndex++;
        }
    }

    
    /**
     * Returns 1 when bound to the vanilla scale; otherwise customChatScale / guiScale, which
     * cancels the vanilla scale so the menu renders at customChatScale. For example custom 2 with
     * GUI scale 4 gives 0.5. A missing window returns 1, and a non-positive GUI scale is treated
     * as 1 to avoid dividing by zero.
     */
    public float getScaleModifier() {
        if (this.minecraft == null || this.minecraft.getWindow() == null) return 1.0f;
        float vanillaScale = (float) this.minecraft.getWindow().getGuiScale();
        if (vanillaScale <= 0.0f) vanillaScale = 1.0f;
        return CustomChatComponent.bindToVanillaScale ? 1.0f : CustomChatComponent.customChatScale / vanillaScale;
    }
    
    /**
     * Returns a 0..1 scale factor for the panel, with elapsed time clamped to the 200 ms duration.
     */
    private float getAnimationProgress() {
        float animProgress;
        if (this.closeTime != -1) {
            float t = Math.min(1.0f, (System.currentTimeMillis() - closeTime) / SCREEN_ANIM_DURATION);
            // Closing uses 1 - t^3: at t = 0.5 (100 ms) the panel is at 0.875 and it reaches 0 at
            // 200 ms.
            animProgress = 1.0f - (t * t * t);
        } else {
            float t = Math.min(1.0f, (System.currentTimeMillis() - openTime) / SCREEN_ANIM_DURATION);
            // Opening uses the ease-out 1 - (1 - t)^3: at t = 0.5 the panel is already at 0.875
            // and it reaches 1 at 200 ms.
            animProgress = 1.0f - (1.0f - t) * (1.0f - t) * (1.0f - t);
        }
        return animProgress;
    }

    
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scroll events are neither handled nor passed to children.
        return false;
    }
    
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The settings key also closes the screen, so it works as a toggle.
        if (ModKeyBinds.OPEN_CHAT_SETTINGS.matches(keyCode, scanCode) || keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Closing only starts the animation; render performs the actual screen switch.
            onClose();
            return true;
        }
        // Other keys, such as typing into the hex boxes, go to the default Screen handling for the
        // focused widget.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
    
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (closeTime != -1) {
            // Swaps screens once the close animation has finished and returns before drawing a
            // zero-scale frame.
            if (System.currentTimeMillis() - closeTime >= SCREEN_ANIM_DURATION) {
                this.minecraft.setScreen(this.parentScreen);
                return;
            }
        }
        
        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        
        float scaleModifier = getScaleModifier();
        // Size check comes after the background so at least the background is drawn.
        if (this.width <= 0 || this.height <= 0) return;
        
        Font font = this.minecraft.font;
        
        float easeProgress = getAnimationProgress();
        
        int startX = (this.width - menuWidth) / 2;
        int startY = (this.height - menuHeight) / 2;
        int contentX = startX + sidebarWidth + 12;
        int textYOffset = 3;
        
        float centerX = this.width / 2.0f;
        float centerY = this.height / 2.0f;
        
        // Hover tests need the mouse in the same transformed space the widgets are drawn in.
        double[] adj = getAdjustedMouse(mouseX, mouseY);
        int adjustedMouseX = (int) adj[0];
        int adjustedMouseY = (int) adj[1];

        graphics.pose().pushPose();
        // Scales about the screen center: translate to center, scale, translate back. With a scale
        // of 0.5 a point 100 px right of center is drawn 50 px right of it.
        graphics.pose().translate(centerX, centerY, 0);
        graphics.pose().scale(easeProgress * scaleModifier, easeProgress * scaleModifier, 1.0f);
        graphics.pose().translate(-centerX, -centerY, 0);

        graphics.fill(startX, startY, startX + menuWidth, startY + menuHeight, 0xFA141414);
        graphics.fill(startX, startY, startX + sidebarWidth, startY + menuHeight, 0xFA0E0E0E);
        graphics.fill(startX + sidebarWidth, startY, startX + sidebarWidth + 1, startY + menuHeight, 0xFF262626);
        graphics.renderOutline(startX, startY, menuWidth, menuHeight, 0xFF2D2D2D);
        graphics.drawString(font, "Story Chat", startX + 10, startY + 12, 0xFFFFFFFF, false);
        graphics.drawString(font, "settings", startX + 10, startY + 22, 0xFF8E8E8E, false);
        graphics.fill(startX + 10, startY + 35, startX + sidebarWidth - 10, startY + 36, 0x15FFFFFF);

        graphics.drawString(font, Component.translatable(currentTab.key, currentTab.fallback), contentX, startY + 12, 0xFF3B82F6, false);
        graphics.fill(contentX, startY + 26, startX + menuWidth - 12, startY + 27, 0x15FFFFFF);

        for (var r : children()) {
            // The target follows whichever button matches currentTab, so after a rebuild it picks
            // up the new button's Y.
            if (r instanceof TabButton tb && tb.tab == currentTab) {
                targetTabY = tb.getY();
                break;
            }
        }
        
        if (animatedTabY == -1) animatedTabY = targetTabY;
        else animatedTabY = Mth.lerp(0.3f * (partialTick * 2.0f), animatedTabY, targetTabY);

        if (animatedTabY != -1) {
            int selX = startX + 5;
            int selW = sidebarWidth - 10;
            // Highlight is 18 px tall like a TabButton, with a 2 px accent bar on the panel edge
            // inset 2 px top and bottom.
            graphics.fill(selX, (int)animatedTabY, selX + selW, (int)animatedTabY + 18, 0x263B82F6);
            graphics.fill(startX, (int)animatedTabY + 2, startX + 2, (int)animatedTabY + 16, 0xFF3B82F6);
        }

        this.children().forEach(renderable -> {
            // Tab buttons are drawn before the content pose and shader alpha are applied, so they
            // neither slide nor fade with a tab switch.
            if (renderable instanceof TabButton widget) widget.render(graphics, adjustedMouseX, adjustedMouseY, partialTick);
        });

        // Ease-out quadratic over 150 ms; the content starts 8 px to the right and settles at 0.
        // At 75 ms progress is 0.5, ease 0.75, offset 2 px. mouseClicked and mouseReleased repeat
        // this formula and must match it.
        float tabProgress = Math.min(1.0f, (System.currentTimeMillis() - tabSwitchTime) / TAB_ANIM_DURATION);
        float tabEase = 1.0f - (1.0f - tabProgress) * (1.0f - tabProgress);
        float contentOffsetX = (1.0f - tabEase) * 8.0f;
        
        graphics.pose().pushPose();
        graphics.pose().translate(contentOffsetX, 0, 0);
        // Label text alpha comes only from the tab ease, written into the top byte of the ARGB
        // color.
        int contentAlpha = (int)(255 * tabEase);
        
        RenderSystem.enableBlend();
        // Widgets and labels are tinted by the product of the open/close ease and the tab ease;
        // blending is enabled so that alpha takes effect.
        float globalAlpha = easeProgress * tabEase;
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, globalAlpha);
        graphics.setColor(1.0f, 1.0f, 1.0f, globalAlpha);

        // Resolved every frame in the same order as labelKeys, so index i names the widget in
        // rowWidgets[i].
        final String[] labels = {
            Component.translatable("gui.eonchat.mode").getString(),
            Component.translatable("gui.eonchat.position").getString(),
            Component.translatable("gui.eonchat.animations").getString(),
            Component.translatable("gui.eonchat.history_animation").getString(),
            Component.translatable("gui.eonchat.typewriter").getString(),
            Component.translatable("gui.eonchat.nickcolor").getString(),
            Component.translatable("gui.eonchat.themecolor").getString(),
            Component.translatable("gui.eonchat.duration").getString(),
            Component.translatable("gui.eonchat.bind_scale").getString(),
            Component.translatable("gui.eonchat.chat_scale").getString()
        };

        int activeRowVisualIndex = 0;
        for (int i = 0; i < labels.length; i++) {
            if (!isRowInCurrentTab(i)) continue;
            int currentY = startY + 38 + activeRowVisualIndex * rowHeight;
            
            // Skips labels whose row lies entirely above or below the screen.
            if (currentY + rowHeight > 0 && currentY < this.height) {
                int textColor = (contentAlpha << 24) | 0xFFFFFF; 
                graphics.drawString(font, labels[i], contentX, currentY + textYOffset, textColor, false);
            }
            activeRowVisualIndex++;
        }

        // Content widgets are drawn inside the sliding pose, so they get the mouse X shifted by
        // the same offset for hover checks.
        int adjustedTabMouseX = (int)((double)adjustedMouseX - contentOffsetX);
        this.children().forEach(renderable -> {
            if (renderable instanceof AbstractWidget widget && widget.visible && !(widget instanceof TabButton)) {
                widget.render(graphics, adjustedTabMouseX, adjustedMouseY, partialTick);
            }
        });

        // Pops the content pose, then the outer scale pose; the shader color is reset afterwards
        // so later rendering is not tinted.
        graphics.pose().popPose();
        graphics.pose().popPose();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        graphics.setColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    // Maps screen mouse coordinates into the animated, scaled menu space
    private double[] getAdjustedMouse(double mouseX, double mouseY) {
        // Inverse of render's transform, applied one factor at a time: first divide by the
        // open/close ease about the center, then by the scale modifier. With center 200 and ease
        // 0.5, mouse X 250 maps to (50 / 0.5) + 200 = 300. At an ease of 0.01 or below the ease
        // step is skipped to avoid dividing by a near-zero value.
        float easeProgress = getAnimationProgress();
        double centerX = this.width / 2.0;
        double centerY = this.height / 2.0;

        double animMouseX = (easeProgress > 0.01f) ? (mouseX - centerX) / easeProgress + centerX : mouseX;
        double animMouseY = (easeProgress > 0.01f) ? (mouseY - centerY) / easeProgress + centerY : mouseY;
        
        float scaleModifier = getScaleModifier();
        double adjustedX = (animMouseX - centerX) / scaleModifier + centerX;
        double adjustedY = (animMouseY - centerY) / scaleModifier + centerY;
        
        return new double[]{adjustedX, adjustedY};
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        double[] adj = getAdjustedMouse(mouseX, mouseY);
        double adjX = adj[0];
        double adjY = adj[1];

        float tabProgress = Math.min(1.0f, (System.currentTimeMillis() - tabSwitchTime) / TAB_ANIM_DURATION);
        float tabEase = 1.0f - (1.0f - tabProgress) * (1.0f - tabProgress);
        float contentOffsetX = (1.0f - tabEase) * 8.0f;

        for (var r : this.children()) {
            // ИСПОЛЬЗУЕМ ПРЯМОЕ СВОЙСТВО .visible
            if (r instanceof AbstractWidget widget && !widget.visible) continue; 
            
            // Tab buttons are outside the sliding pose, so only content widgets get the slide
            // offset subtracted.
            double finalX = r instanceof TabButton ? adjX : adjX - contentOffsetX;
            if (r.mouseClicked(finalX, adjY, button)) {
                this.setFocused(r);
                if (button == 0) this.setDragging(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        double[] adj = getAdjustedMouse(mouseX, mouseY);
        double adjX = adj[0];
        double adjY = adj[1];

        float tabProgress = Math.min(1.0f, (System.currentTimeMillis() - tabSwitchTime) / TAB_ANIM_DURATION);
        float tabEase = 1.0f - (1.0f - tabProgress) * (1.0f - tabProgress);
        float contentOffsetX = (1.0f - tabEase) * 8.0f;

        // Dragging always ends on release, before dispatch; if no child handles it, super receives
        // the raw coordinates.
        this.setDragging(false);
        for (var r : this.children()) {
            // ИСПОЛЬЗУЕМ ПРЯМОЕ СВОЙСТВО .visible
            if (r instanceof AbstractWidget widget && !widget.visible) continue;

            double finalX = r instanceof TabButton ? adjX : adjX - contentOffsetX;
            if (r.mouseReleased(finalX, adjY, button)) return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }
    
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drag deltas are divided by the scale modifier only, not by the open/close ease; they are
        // forwarded to the focused child only during a left-button drag.
        double[] adj = getAdjustedMouse(mouseX, mouseY);
        float scaleModifier = getScaleModifier();
        if (this.getFocused() != null && this.isDragging() && button == 0) {
            return this.getFocused().mouseDragged(adj[0], adj[1], button, dragX / scaleModifier, dragY / scaleModifier);
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }
    
    @Override
    public void onClose() {
        // Repeated close requests keep the first timestamp, so the animation is not restarted.
        if (this.closeTime == -1) {
            this.closeTime = System.currentTimeMillis();
        }
    }
    
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Reads the selection through a supplier, so its colors follow currentTab without a rebuild,
     * and clicks delegate to the screen's callback. The selected tab's background is the screen's
     * animated highlight, so this only fills a hover tint on unselected tabs.
     */
    private class TabButton extends AbstractWidget {
        public final Tab tab;
        private final Supplier<Tab> currentTabSupplier;
        private final Consumer<Tab> onClick;

        public TabButton(int x, int y, int width, int height, Tab tab, Supplier<Tab> currentTabSupplier, Consumer<Tab> onClick) {
            super(x, y, width, height, Component.translatable(tab.key, tab.fallback));
            this.tab = tab;
            this.currentTabSupplier = currentTabSupplier;
            this.onClick = onClick;
        }

        @Override
        public void onClick(double mouseX, double mouseY) {
            onClick.accept(tab);
        }

        @Override
        protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            Font font = Minecraft.getInstance().font;
            boolean isSelected = currentTabSupplier.get() == tab;
            
            int textColor = isSelected ? 0xFFFFFFFF : (isHovered() ? 0xFFDFDFDF : 0xFF8E8E8E);
            if (!isSelected && isHovered()) {
                guiGraphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0x0AFFFFFF);
            }

            guiGraphics.drawString(font, getMessage(), getX() + 8, getY() + 5, textColor, false);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {}
    }

    /**
     * Draws either a sliding on/off switch (isToggle) or a centered text button; the click action
     * runs only while the widget is active.
     */
    private class CustomTextureButton extends AbstractWidget {
        private final Supplier<String> textSupplier;
        private final Runnable onClick;
        private final boolean isToggle;
        private final Supplier<Boolean> stateSupplier;

        private float currentKnobOffset = -1;
        private float targetKnobOffset = 0;
        private float colorTransition = 0.0f;

        public CustomTextureButton(int x, int y, int width, int height, Supplier<String> textSupplier, Runnable onClick, boolean isToggle, Supplier<Boolean> stateSupplier) {
            super(x, y, width, height, Component.empty());
            this.textSupplier = textSupplier;
            this.onClick = onClick;
            this.isToggle = isToggle;
            this.stateSupplier = stateSupplier;
        }

        @Override
        public void onClick(double mouseX, double mouseY) {
            if (this.active) this.onClick.run();
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            int x = this.getX();
            int y = this.getY();
            int w = this.getWidth();
            int h = this.getHeight();
            // Hover is computed from the coordinates passed in, which are the adjusted ones from
            // the screen.
            boolean hovered = this.active && mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;

            if (this.isToggle) {
                boolean isOn = this.stateSupplier.get();
                int switchW = 26;
                int switchH = 14;
                // A 26x14 switch centered in the widget; for width 140, switchX = x + 57, the 8 px
                // knob moves between x + 60 and x + 57 + 26 - 8 - 3 = x + 72.
                int switchX = x + (w - switchW) / 2;
                int switchY = y + (h - switchH) / 2;

                int knobSize = switchH - 6; 
                int leftX = switchX + 3;
                int rightX = switchX + switchW - knobSize - 3;

                // The knob offset is an absolute X pixel; -1 marks the first frame, when knob and
                // color snap to their state instead of animating.
                this.targetKnobOffset = isOn ? rightX : leftX;
                if (this.currentKnobOffset == -1) {
                    this.currentKnobOffset = this.targetKnobOffset;
                    this.colorTransition = isOn ? 1.0f : 0.0f;
                } else {
                    // Covers 0.4 * partialTick * 2 of the remaining distance each frame for both
                    // the knob and the color.
                    float speed = 0.4f * (partialTick * 2.0f);
                    this.currentKnobOffset = Mth.lerp(speed, this.currentKnobOffset, this.targetKnobOffset);
                    this.colorTransition = Mth.lerp(speed, this.colorTransition, isOn ? 1.0f : 0.0f);
                }

                // Track color is blended per channel between the off and on RGB values; at
                // colorTransition 0.5 red is 79 + (72 - 79) * 0.5 = 75.5, cast to 75.
                int r = (int) Mth.lerp(this.colorTransition, 0x4F, 0x48);
                int g = (int) Mth.lerp(this.colorTransition, 0x54, 0xCF);
                int b = (int) Mth.lerp(this.colorTransition, 0x5C, 0x7A);
                int trackColor = 0xFF000000 | (r << 16) | (g << 8) | b;

                int borderBoxColor = hovered ? 0xFFFFFFFF : (isOn ? 0xFF5CE08E : 0xFF3A3D42);
                int knobColor = isOn ? 0xFFFFFFFF : 0xFFDCDCDC;

                graphics.fill(switchX, switchY, switchX + switchW, switchY + switchH, trackColor);
                graphics.renderOutline(switchX, switchY, switchW, switchH, borderBoxColor);

                graphics.fill((int)this.currentKnobOffset, switchY + 3, (int)this.currentKnobOffset + knobSize, switchY + 3 + knobSize, knobColor);
            } else {
                int baseColor = 0x14FFFFFF;
                int borderColor = 0x1CFFFFFF;

                // Inactive styling takes precedence over hover.
                if (!this.active) {
                    baseColor = 0x05FFFFFF;
                    borderColor = 0x0FFFFFFF;
                } else if (hovered) {
                    baseColor = 0x243B82F6;
                    borderColor = 0xFF3B82F6;
                }

                graphics.fill(x, y, x + w, y + h, baseColor);
                graphics.renderOutline(x, y, w, h, borderColor);

                Font font = Minecraft.getInstance().font;
                String text = this.textSupplier.get();
                int textColor = this.active ? (hovered ? 0xFFFFFFFF : 0xFFDDDDDD) : 0xFF777777;
                // Centers the text horizontally and uses 9, the font's line height, for vertical
                // centering.
                graphics.drawString(font, text, x + (w - font.width(text)) / 2, y + (h - 9) / 2, textColor, false);
            }
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {}
    }

    /**
     * Replaces EditBox's drawing with a flat box, plain left-aligned text starting 3 px in, and
     * its own blinking cursor; the text is not scrolled to the cursor.
     */
    private static class ScissorSafeEditBox extends EditBox {
        public ScissorSafeEditBox(Font font, int x, int y, int width, int height, Component message) {
            super(font, x, y, width, height, message);
        }

        @Override
        public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            if (!this.isVisible()) return;
            int bgBoxColor = 0x10FFFFFF;
            int borderBoxColor = this.isFocused() ? 0xFF3B82F6 : 0x1AFFFFFF;

            graphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, bgBoxColor);
            graphics.renderOutline(this.getX(), this.getY(), this.width, this.height, borderBoxColor);

            Font font = Minecraft.getInstance().font;
            String text = this.getValue();
            
            int textX = this.getX() + 3; 
            int textY = this.getY() + (this.height - 9) / 2;
            int textColor = this.active ? 0xFFFFFFFF : 0xFF777777;
            
            graphics.drawString(font, text, textX, textY, textColor, false);

            // The cursor is on during even half-second intervals of wall-clock time and only while
            // focused.
            boolean showCursor = this.isFocused() && (System.currentTimeMillis() / 500) % 2 == 0;
            // Clamped to the text length so substring cannot go out of range.
            int cursorPosition = Math.min(this.getCursorPosition(), text.length());
            int cursorX = textX + font.width(text.substring(0, cursorPosition));
            
            if (showCursor) graphics.fill(cursorX, textY - 1, cursorX + 1, textY + 10, 0xFF3B82F6);
        }
    }

    /**
     * A value with 15 px minus and plus zones at each end and the value text between them; changes
     * go out through onChange, never written locally.
     */
    private static class NumericStepperWidget extends AbstractWidget {
        private final Supplier<Integer> valueSupplier;
        private final Consumer<Integer> onChange;

        public NumericStepperWidget(int x, int y, int width, int height, Supplier<Integer> valueSupplier, Consumer<Integer> onChange) {
            super(x, y, width, height, Component.empty());
            this.valueSupplier = valueSupplier;
            this.onChange = onChange;
        }

        @Override
        public void onClick(double mouseX, double mouseY) {
            if (!this.active) return;
            // Clicks in the middle field do nothing. Steps keep the value within 1..9999: minus
            // only when above 1, plus only when below 9999; a value outside that range from
            // elsewhere is not clamped here.
            int currentVal = this.valueSupplier.get();
            int btnWidth = 15;
            if (mouseX >= this.getX() && mouseX < this.getX() + btnWidth) {
                if (currentVal > 1) this.onChange.accept(currentVal - 1);
            } else if (mouseX >= this.getX() + this.getWidth() - btnWidth && mouseX < this.getX() + this.getWidth()) {
                if (currentVal < 9999) this.onChange.accept(currentVal + 1);
            }
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            int x = this.getX();
            int y = this.getY();
            int w = this.getWidth();
            int h = this.getHeight();
            int btnW = 15;

            boolean hoverMinus = this.active && mouseX >= x && mouseX < x + btnW && mouseY >= y && mouseY < y + h;
            boolean hoverPlus = this.active && mouseX >= x + w - btnW && mouseX < x + w && mouseY >= y && mouseY < y + h;

            int minusBg = hoverMinus ? 0x243B82F6 : 0x14FFFFFF;
            int minusBorder = hoverMinus ? 0xFF3B82F6 : 0x1AFFFFFF;
            graphics.fill(x, y, x + btnW, y + h, minusBg);
            graphics.renderOutline(x, y, btnW, h, minusBorder);

            int plusBg = hoverPlus ? 0x243B82F6 : 0x14FFFFFF;
            int plusBorder = hoverPlus ? 0xFF3B82F6 : 0x1AFFFFFF;
            graphics.fill(x + w - btnW, y, x + w, y + h, plusBg);
            graphics.renderOutline(x + w - btnW, y, btnW, h, plusBorder);

            Font font = Minecraft.getInstance().font;
            
            // Glyphs are centered in their 15 px zones and nudged 1 px right and down.
            int minusX = x + (btnW - font.width("-")) / 2 + 1;
            int minusY = y + (h - 9) / 2 + 1;
            
            int plusX = x + w - btnW + (btnW - font.width("+")) / 2 + 1;
            int plusY = y + (h - 9) / 2 + 1;

            graphics.drawString(font, "-", minusX, minusY, 0xFFFFFFFF, false);
            graphics.drawString(font, "+", plusX, plusY, 0xFFFFFFFF, false);

            // The middle field sits between the buttons with 2 px gaps, so its width is w - 2 * 15
            // - 4, which is 46 px for the 80-wide row; it shows the value with an "s" suffix,
            // centered.
            graphics.fill(x + btnW + 2, y, x + w - btnW - 2, y + h, 0x0AFFFFFF);
            graphics.renderOutline(x + btnW + 2, y, w - btnW * 2 - 4, h, 0x14FFFFFF);
            String text = this.valueSupplier.get() + "s";
            graphics.drawString(font, text, x + btnW + 2 + (w - btnW * 2 - 4 - font.width(text)) / 2, y + (h - 9) / 2, 0xFFDDDDDD, false);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {}
    }
}
