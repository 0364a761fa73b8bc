/*
 * Builds four option buttons and a Done button; each option flips or cycles a ModConfig value and
 * relabels itself from the config right after. Closing, by Done or Escape, compares the resolution
 * with the one taken when the screen was made, clamps a changed value for the active pack and
 * starts its cache, then saves and returns to the parent.
 */
package valnonia.reimaginedintro.client.config;

import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import valnonia.reimaginedintro.client.pack.FrameCacheManager;
import valnonia.reimaginedintro.client.pack.IntroPack;
import valnonia.reimaginedintro.client.pack.IntroPackManager;

/**
 * The mod's options. Changes go into ModConfig at once and are saved when the screen closes.
 */
public class ModConfigScreen extends class_437 {
    private static final class_2561 TITLE = class_2561.method_43470("Reimagined Intro Options");

    private final class_437 parent;
    /**
     * Captured once at construction; every close compares against it.
     */
    private final VideoResolution resolutionAtOpen = ModConfig.get().getVideoResolution();

    public ModConfigScreen(class_437 parent) {
        super(TITLE);
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        ModConfig config = ModConfig.get();
        // Options start a quarter of the way down and stack 24 px apart, each 200 px wide and
        // centred.
        int y = this.field_22790 / 4;
        addOption(y, () -> "Intro: " + (config.enableIntro ? "ON" : "OFF"),
                () -> config.enableIntro = !config.enableIntro);
        addOption(y + 24, () -> "Title Screen Loop: " + (config.enableTitleScreenLoop ? "ON" : "OFF"),
                () -> config.enableTitleScreenLoop = !config.enableTitleScreenLoop);
        addOption(y + 48, () -> "Video FPS: " + config.getVideoFps().getLabel(), () -> {
            VideoFps[] values = VideoFps.values();
            // Cycles in declaration order and wraps: from FPS_15 (ordinal 3), (3 + 1) % 4 gives
            // ORIGINAL.
            config.setVideoFps(values[(config.getVideoFps().ordinal() + 1) % values.length]);
        });
        addOption(y + 72, () -> "Video Resolution: " + config.getVideoResolution().getLabel(), () -> {
            VideoResolution[] values = VideoResolution.values();
            config.setVideoResolution(values[(config.getVideoResolution().ordinal() + 1) % values.length]);
        });
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Done"), b -> this.method_25419())
                .method_46434(this.field_22789 / 2 - 100, this.field_22790 - 28, 200, 20).method_46431());
    }

    /** A button whose label is read from the config again after each press. */
    private void addOption(int y, Supplier<String> label, Runnable action) {
        this.method_37063(class_4185.method_46430(class_2561.method_43470(label.get()), b -> {
            action.run();
            b.method_25355(class_2561.method_43470(label.get()));
        }).method_46434(this.field_22789 / 2 - 100, y, 200, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.method_25294(0, 0, this.field_22789, this.field_22790, 0xFF101010);
        guiGraphics.method_27534(this.field_22793, TITLE, this.field_22789 / 2, 15, 0xFFFFFFFF);
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Saves and returns to the parent. A changed resolution is clamped for the active pack and its
     * frame cache prepared, as IntroPackManager does on a pack switch.
     */
    @Override
    public void method_25419() {
        ModConfig config = ModConfig.get();
        VideoResolution resolution = config.getVideoResolution();
        // Cycling all the way back to the starting value counts as unchanged and does nothing.
        if (resolution != this.resolutionAtOpen) {
            IntroPack pack = IntroPackManager.getActivePack();
            // For a pack whose frames are 720 tall, choosing 1080p stores ORIGINAL, so no larger
            // cache is made; choosing 480p keeps P480.
            resolution = FrameCacheManager.clampResolutionForPack(pack, resolution);
            config.setVideoResolution(resolution);
            if (resolution != VideoResolution.ORIGINAL) {
                // Passing null means nothing runs once the cache is done.
                FrameCacheManager.prepareCacheAsync(pack, resolution, null);
            }
        }
        ModConfig.save();
        this.field_22787.method_1507(this.parent);
    }
}
