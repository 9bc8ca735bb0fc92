// Stand-in for Minecraft 1.21.1's InputConstants: key types and the held-key query.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public class InputConstants {
    /** Keys the host holds down at the moment, by GLFW code. */
    public static final Set<Integer> HELD_KEYS = new HashSet<>();

    public enum Type { KEYSYM }

    public static boolean isKeyDown(long window, int key) {
        return HELD_KEYS.contains(key);
    }
}
