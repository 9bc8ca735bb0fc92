// Stand-in for Minecraft 1.21.1's ClientLevel: the world the local player is in.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
