// Stand-in for Minecraft 1.21.1's ShaderInstance: a shader the stand-in never runs.
package net.minecraft.client.renderer;

public class ShaderInstance {
}
