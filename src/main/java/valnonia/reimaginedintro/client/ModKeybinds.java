/*
 * Declares three key bindings under one shared category, with R, O and P as defaults;
 * ReimaginedIntroClient registers them at client start.
 */
package valnonia.reimaginedintro.client;

import net.minecraft.class_304;

import org.lwjgl.glfw.GLFW;

public class ModKeybinds {
    private static final String CATEGORY = "key.categories.reimaginedintro";

    public static final class_304 REPLAY_INTRO = new class_304("key.reimaginedintro.replay_intro", GLFW.GLFW_KEY_R, CATEGORY);
    public static final class_304 OPEN_OPTIONS = new class_304("key.reimaginedintro.open_options", GLFW.GLFW_KEY_O, CATEGORY);
    public static final class_304 OPEN_PACKS = new class_304("key.reimaginedintro.open_packs", GLFW.GLFW_KEY_P, CATEGORY);
}
