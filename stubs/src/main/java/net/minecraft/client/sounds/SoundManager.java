// Stand-in for Minecraft 1.21.1's SoundManager: prints each sound it is asked to play.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public void play(SoundInstance sound) {
        System.out.println("sound " + sound.getLocation());
    }
}
