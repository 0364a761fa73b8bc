/*
 * Drives the title screen around the intro. The first init after startup can hand over to
 * IntroScreen; after that, a loop-config-plus-pack check decides how the screen draws. With the
 * title loop enabled and the pack having a loop, the panorama is replaced by a black fill and the
 * current loop frame scaled to cover the screen. The logo, splash, version text, branding lines
 * and some widgets are also dropped. Without the loop, a loaded FrameStreamer texture can be drawn
 * over the panorama and faded out using the title screen's own fade timestamp. That fade is
 * decided once per screen instance.
 */
package valnonia.reimaginedintro.client.mixin;

import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.class_10799;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3532;
import net.minecraft.class_364;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_7077;
import net.minecraft.class_8020;
import net.minecraft.class_8519;

import valnonia.reimaginedintro.client.FrameStreamer;
import valnonia.reimaginedintro.client.IntroManager;
import valnonia.reimaginedintro.client.IntroScreen;
import valnonia.reimaginedintro.client.config.ModConfig;
import valnonia.reimaginedintro.client.pack.IntroPackManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to class_442 to:
 * 1. Open IntroScreen on first launch (when a pack with intro is active).
 * 2. Hide Mojang logo when using loops.
 * 3. Render the looping background if enabled.
 * 4. Render the initial frame as a fading background
 *    after the intro just ended.
 * 5. Remove copyright, version, and FancyMenu widgets if the loop is enabled.
 */
@Mixin(value = class_442.class, priority = 2000)
public abstract class TitleScreenMixin extends class_437 {

    /**
     * field_18222 gates both the fade-in backdate and the intro-frame fade. field_17772 is the
     * timestamp both fades measure from.
     */
    @Shadow private boolean field_18222;
    @Shadow private long field_17772;

    /**
     * fadeChecked makes the fade decision once per title screen instance. fadeFromIntroActive
     * holds that decision and is cleared when the fade ends or the frame texture is gone.
     */
    @Unique private boolean reimaginedIntro$fadeChecked;
    @Unique private boolean reimaginedIntro$fadeFromIntroActive;

    /**
     * Exists so the class can extend class_437 and compile.
     */
    protected TitleScreenMixin(class_2561 title) {
        super(title);
    }

    // Open IntroScreen on first launch instead of the title screen.
    @Inject(method = "method_25426", at = @At("HEAD"), cancellable = true)
    private void openIntroOnFirstLaunch(CallbackInfo ci) {
        // The flag is set whether or not the intro opens, so every later init builds the title
        // screen normally.
        if (!IntroManager.hasPlayed()) {
            IntroManager.setHasPlayed(true);
            if (ModConfig.get().enableIntro
                && IntroPackManager.getActivePack().hasIntro()) {
                // Cancelling skips the rest of this init because another screen replaces this one.
                class_310.method_1551().method_1507(IntroScreen.fromSplash());
                ci.cancel();
            }
        }
    }

    // Strip down copyright/version widgets iff looping background is enabled.
    @Inject(method = "method_25426", at = @At("TAIL"))
    private void removeCopyrightAndFancyMenuWidgets(CallbackInfo ci) {
        // Widgets are removed only when both the loop config and a pack loop are present.
        if (!ModConfig.get().enableTitleScreenLoop
            || !IntroPackManager.getActivePack().hasLoop()) {
            return;
        }

        // Copies the child list first, so removing children inside the loop does not change the
        // list being walked.
        List<class_364> widgetsToRemove = new ArrayList<>(this.method_25396());
        for (class_364 child : widgetsToRemove) {
            if (isSuppressedWidget(child)) {
                this.method_37066(child);
                if (child instanceof class_339 widget) {
                    // class_339 children also get field_22764 set to false after removal.
                    widget.field_22764 = false;
                }
            }
        }
    }

    // Check if widget should be suppressed
    private static boolean isSuppressedWidget(Object child) {
        // class_7077 children are always suppressed.
        if (child instanceof class_7077) return true;
        try {
            // Reflection tests children of types not known at compile time. A child is suppressed
            // when its getWidgetIdentifierFancyMenu returns a string starting with minecraft_.
            Object widgetId = child.getClass().getMethod("getWidgetIdentifierFancyMenu").invoke(child);
            return widgetId instanceof String id && id.startsWith("minecraft_");
        } catch (Throwable ignored) {
            // Children without that method, or whose call fails, end up here and are kept.
            return false;
        }
    }

    // Make the first fade immediate.
    // set splashTime far in the past so the title screen skips its own fade-in.
    @Inject(method = "method_25394", at = @At("HEAD"))
    private void eliminateFadeInDelay(class_332 g, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // Backdating by 1000 ms also affects fadePanoramaFromIntroFrame, which measures from the
        // same field, so its elapsed fraction starts at 0.5 on the first frame.
        if (this.field_18222 && this.field_17772 == 0L) {
            this.field_17772 = class_156.method_658() - 1000L;
        }
    }

    // Hide the vanilla Mojang logo texture if looping.
    @WrapWithCondition(
        method = "method_25394",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_8020;method_48209(Lnet/minecraft/class_332;IF)V"
        ),
        require = 0
    )
    private boolean shouldRenderLogo(class_8020 instance, class_332 g, int width, float alpha) {
        // Every wrapped call in this class uses this loop condition. require = 0 lets the mixin
        // apply even when a target call matches nothing.
        return !ModConfig.get().enableTitleScreenLoop
            || !IntroPackManager.getActivePack().hasLoop();
    }

    @WrapWithCondition(
        method = "method_25394",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_8020;method_48210(Lnet/minecraft/class_332;IFI)V"
        ),
        require = 0
    )
    private boolean shouldRenderLogoWithHeight(class_8020 instance, class_332 g, int width, float alpha, int height) {
        // Same condition for the overload that also takes a height argument.
        return !ModConfig.get().enableTitleScreenLoop
            || !IntroPackManager.getActivePack().hasLoop();
    }

    // Remove the yellow splash text if looping.
    @WrapWithCondition(
            method = "method_25394",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_8519;method_51453(Lnet/minecraft/class_332;ILnet/minecraft/class_327;F)V"
            ),
            require = 0
    )
    private boolean shouldRenderSplash(class_8519 instance, class_332 g, int width, class_327 font, float alpha) {
        return !ModConfig.get().enableTitleScreenLoop
                || !IntroPackManager.getActivePack().hasLoop();
    }

    // Remove Minecraft version/copyright lines iff looping.
    @WrapWithCondition(
            method = "method_25394",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_332;method_25303(Lnet/minecraft/class_327;Ljava/lang/String;III)V"
            ),
            require = 0
    )
    private boolean shouldRenderVersionText(class_332 instance, class_327 font, String text, int x, int y, int color) {
        return !ModConfig.get().enableTitleScreenLoop
                || !IntroPackManager.getActivePack().hasLoop();
    }

    // Hide NeoForge branding line iff looping.
    @WrapWithCondition(
            method = "method_25394",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/neoforged/neoforge/internal/BrandingControl;forEachLine(ZZLjava/util/function/BiConsumer;)V"
            ),
            require = 0
    )
    private boolean shouldRenderNeoForgeBrandingLine(boolean includeMC, boolean reverse, BiConsumer<?, ?> lineConsumer) {
        // These two hooks target NeoForge branding calls. Where those calls are absent, require =
        // 0 lets them match nothing without failing.
        return !ModConfig.get().enableTitleScreenLoop
                || !IntroPackManager.getActivePack().hasLoop();
    }

    // Hide NeoForge above-copyright branding iff looping.
    @WrapWithCondition(
            method = "method_25394",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/neoforged/neoforge/internal/BrandingControl;forEachAboveCopyrightLine(Ljava/util/function/BiConsumer;)V"
            ),
            require = 0
    )
    private boolean shouldRenderNeoForgeBrandingAboveCopyright(BiConsumer<?, ?> lineConsumer) {
        return !ModConfig.get().enableTitleScreenLoop
                || !IntroPackManager.getActivePack().hasLoop();
    }

    // Hide the default panorama if looping.
    @WrapWithCondition(
            method = "method_25394",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_442;method_57728(Lnet/minecraft/class_332;F)V"
            ),
            require = 0
    )
    private boolean shouldRenderPanorama(class_442 instance, class_332 g, float alpha) {
        // fadePanoramaFromIntroFrame checks the same loop condition, so hiding the panorama here
        // also makes that hook return early.
        return !ModConfig.get().enableTitleScreenLoop
                || !IntroPackManager.getActivePack().hasLoop();
    }

    // Fade our intro texture into the panorama after intro.
    @Inject(
            method = "method_25394",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_442;method_57728(Lnet/minecraft/class_332;F)V",
                    shift = At.Shift.AFTER
            )
    )
    private void fadePanoramaFromIntroFrame(class_332 g, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // The intro-frame fade runs only when the loop is off.
        if (ModConfig.get().enableTitleScreenLoop && IntroPackManager.getActivePack().hasLoop()) {
            return;
        }
        // Needs field_18222 and a pack with an intro.
        if (!this.field_18222 || !IntroPackManager.getActivePack().hasIntro()) {
            return;
        }
        // consumeFadeFromIntro is called at most once per screen instance, on the first eligible
        // frame.
        if (!this.reimaginedIntro$fadeChecked) {
            this.reimaginedIntro$fadeChecked = true;
            this.reimaginedIntro$fadeFromIntroActive = IntroManager.consumeFadeFromIntro()
                    && FrameStreamer.hasLoadedFrameTexture();
        }
        // The texture is re-checked every frame, and its loss turns the fade off for the rest of
        // this screen.
        if (!this.reimaginedIntro$fadeFromIntroActive || !FrameStreamer.hasLoadedFrameTexture()) {
            this.reimaginedIntro$fadeFromIntroActive = false;
            return;
        }

        // Time since field_17772 in units of 2000 ms; after the 1000 ms backdate it starts at 0.5.
        // The value is passed through method_37958 with bounds 0.5, 1 and 0, 1, then clamped to
        // 0..1.
        float elapsedFraction = (class_156.method_658() - field_17772) / 2000.0F;
        float easedProgress = Math.clamp(class_3532.method_37958(elapsedFraction, 0.5F, 1.0F, 0.0F, 1.0F), 0.0F, 1.0F);
        float frameAlpha = 1.0F - easedProgress;
        // Scales to a byte; for example, frameAlpha 0.6 gives 153.
        int alpha = (int)(frameAlpha * 255.0F);
        // Once alpha reaches 0 the fade ends and stays off for this screen.
        if (alpha <= 0) {
            this.reimaginedIntro$fadeFromIntroActive = false;
            return;
        }

        // Panorama fade
        float screenAspect = (float)this.field_22789 / this.field_22790;
        // Fits a 16:9 box to cover the screen. On a 1920x1200 screen (aspect 1.6) the else branch
        // gives 2133x1200 at x = -106, cropping the sides.
        float targetAspect = 16f / 9f;

        int renderWidth, renderHeight, x, y;

        if (screenAspect > targetAspect) {
            renderWidth = this.field_22789;
            renderHeight = (int)(this.field_22789 / targetAspect);
            x = 0;
            y = (this.field_22790 - renderHeight) / 2;
        } else {
            renderHeight = this.field_22790;
            renderWidth = (int)(this.field_22790 * targetAspect);
            x = (this.field_22789 - renderWidth) / 2;
            y = 0;
        }

        // A black fill with the same alpha goes under the frame, so the panorama shows through
        // only as alpha drops.
        g.method_25294(0, 0, this.field_22789, this.field_22790, alpha << 24);
        // A white tint keeps the frame's colours and carries the fade alpha in the top byte.
        int tintColor = (alpha << 24) | 0x00FFFFFF;
        g.method_25293(
            class_10799.field_56883,
            FrameStreamer.getTextureId(),
            x, y,
            0.0f, 0.0f,
            renderWidth, renderHeight,
            1, 1,
            1, 1,
            tintColor
        );
    }

    // Loop background (if enabled).
    @Inject(
            method = "method_25394",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_437;method_25394(Lnet/minecraft/class_332;IIF)V"
            )
    )
    private void renderCustomBackground(class_332 g, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // Injected just before the super render call, so the loop frame is drawn before anything
        // that call draws.
        if (ModConfig.get().enableTitleScreenLoop
                && IntroPackManager.getActivePack().hasLoop()) {
            // The streamer is advanced to the intro manager's elapsed time on every render, before
            // its texture is drawn.
            long elapsed = IntroManager.getElapsedMs();
            FrameStreamer.update(elapsed);

            // Skip panorama, just render a black background for the loop.
            g.method_25294(0, 0, this.field_22789, this.field_22790, 0xFF000000);

            float screenAspect = (float)this.field_22789 / this.field_22790;
            float targetAspect = 16f / 9f;

            int renderWidth, renderHeight, x, y;

            // Same cover fit as the fade above. On 2560x1080 (aspect about 2.37) the first branch
            // gives 2560x1440 at y = -180.
            if (screenAspect > targetAspect) {
                renderWidth = this.field_22789;
                renderHeight = (int)(this.field_22789 / targetAspect);
                x = 0;
                y = (this.field_22790 - renderHeight) / 2;
            } else {
                renderHeight = this.field_22790;
                renderWidth = (int)(this.field_22790 * targetAspect);
                x = (this.field_22789 - renderWidth) / 2;
                y = 0;
            }

            g.method_70845(
                FrameStreamer.getTextureId(),
                x, y,
                x + renderWidth, y + renderHeight,
                0f, 1f,
                0f, 1f
            );
        }
    }
}
