// Stand-in for Minecraft 1.21.1's GuiGraphics: draws into an image of the window's pixels, in GUI units through the pose.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    private static final Map<ResourceLocation, Optional<BufferedImage>> TEXTURES = new ConcurrentHashMap<>();
    /**
     * Letters come from a system monospaced font rather than Minecraft's font textures, so their
     * shapes differ from the game's.
     */
    private static final java.awt.Font GLYPHS = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8);

    private final BufferedImage image;
    private final int guiScale;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    public GuiGraphics(BufferedImage image, int guiScale) {
        this.image = image;
        this.guiScale = guiScale;
    }

    public PoseStack pose() {
        return pose;
    }

    /** A pen in GUI units under the current pose, clipped to the current scissor, in pixels. */
    private Graphics2D pen() {
        Graphics2D pen = image.createGraphics();
        if (!scissors.isEmpty()) pen.setClip(scissors.peek());
        pen.scale(guiScale, guiScale);
        pen.transform(pose.transform());
        return pen;
    }

    private static Color tint(int argb) {
        float[] shader = RenderSystem.getShaderColor();
        return new Color((int) (((argb >> 16) & 0xFF) * shader[0]), (int) (((argb >> 8) & 0xFF) * shader[1]),
                (int) ((argb & 0xFF) * shader[2]), (int) (((argb >>> 24) & 0xFF) * Math.min(1f, Math.max(0f, shader[3]))));
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        Graphics2D pen = pen();
        pen.setColor(tint(color));
        pen.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        pen.dispose();
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        Graphics2D pen = pen();
        Rectangle area = pen.getTransform().createTransformedShape(new Rectangle(x1, y1, x2 - x1, y2 - y1)).getBounds();
        pen.dispose();
        scissors.push(scissors.isEmpty() ? area : area.intersection(scissors.peek()));
    }

    public void disableScissor() {
        scissors.pop();
    }

    public void setColor(float red, float green, float blue, float alpha) {
        RenderSystem.setShaderColor(red, green, blue, alpha);
    }

    /**
     * Drawing here lands in the image at once, so there is no batch to end; Minecraft's flush
     * draws what it has buffered.
     */
    public void flush() {
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        blit(texture, x, y, width, height, u, v, width, height, textureWidth, textureHeight);
    }

    /** Draws the region u, v, uWidth, vHeight of a textureWidth x textureHeight texture into width x height; no texture: a grey box. */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight,
                     int textureWidth, int textureHeight) {
        BufferedImage source = TEXTURES.computeIfAbsent(texture, GuiGraphics::load).orElse(null);
        Graphics2D pen = pen();
        // A texture that can't be found gives a plain grey box here, where Minecraft shows its
        // magenta and black missing texture.
        if (source == null) {
            pen.setColor(tint(0xFF808080));
            pen.fillRect(x, y, width, height);
        } else {
            pen.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.min(1f, Math.max(0f, RenderSystem.getShaderColor()[3]))));
            double kx = source.getWidth() / (double) textureWidth;
            double ky = source.getHeight() / (double) textureHeight;
            pen.drawImage(source, x, y, x + width, y + height, (int) (u * kx), (int) (v * ky),
                    (int) ((u + uWidth) * kx), (int) ((v + vHeight) * ky), null);
        }
        pen.dispose();
    }

    private static Optional<BufferedImage> load(ResourceLocation texture) {
        try (InputStream in = GuiGraphics.class.getClassLoader().getResourceAsStream("assets/" + texture.namespace() + "/" + texture.path())) {
            return Optional.ofNullable(in == null ? null : ImageIO.read(in));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, FormattedCharSequence.of(Collections.nCopies(text.length(), Style.EMPTY), text), x, y, color, dropShadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        List<FormattedCharSequence> lines = font.split(text, Integer.MAX_VALUE);
        return lines.isEmpty() ? x : drawString(font, lines.get(0), x, y, color, dropShadow);
    }

    /** A style's colour replaces the RGB of color but keeps its alpha; the shadow is a quarter as bright, 1 px down and right. */
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        Graphics2D pen = pen();
        int[] cursor = {x};
        text.accept((position, style, codePoint) -> {
            int argb = (color & 0xFF000000) | (style.getColor() != null ? style.getColor() : color & 0xFFFFFF);
            String glyph = style.isObfuscated()
                    ? String.valueOf((char) ThreadLocalRandom.current().nextInt('A', 'Z' + 1))
                    : new String(Character.toChars(codePoint));
            pen.setFont(GLYPHS.deriveFont(style.isItalic() ? java.awt.Font.ITALIC : java.awt.Font.PLAIN));
            if (dropShadow) glyph(pen, glyph, cursor[0] + 1, y + 1, (argb & 0xFF000000) | ((argb & 0xFCFCFC) >> 2), style.isBold());
            glyph(pen, glyph, cursor[0], y, argb, style.isBold());
            cursor[0] += Font.advance(style);
            return true;
        });
        pen.dispose();
        return cursor[0];
    }

    private static void glyph(Graphics2D pen, String glyph, int x, int y, int argb, boolean bold) {
        pen.setColor(tint(argb));
        pen.drawString(glyph, x, y + 7);
        if (bold) pen.drawString(glyph, x + 1, y + 7);
    }

    public void renderComponentHoverEffect(Font font, Style style, int mouseX, int mouseY) {
        // Only show_text hover events give a tooltip here; Minecraft also shows item and entity
        // tooltips and moves the box to keep it inside the screen, which this one doesn't.
        Component text = style == null || style.getHoverEvent() == null ? null : style.getHoverEvent().getValue(HoverEvent.Action.SHOW_TEXT);
        if (text == null) return;
        List<FormattedCharSequence> lines = font.split(text, 200);
        int width = lines.stream().mapToInt(font::width).max().orElse(0);
        int x = mouseX + 12;
        int y = mouseY - 12;
        fill(x - 3, y - 3, x + width + 3, y + lines.size() * 10 + 1, 0xF0100010);
        renderOutline(x - 3, y - 3, width + 6, lines.size() * 10 + 4, 0x505000FF);
        for (int i = 0; i < lines.size(); i++) drawString(font, lines.get(i), x, y + i * 10, 0xFFFFFFFF, true);
    }
}
