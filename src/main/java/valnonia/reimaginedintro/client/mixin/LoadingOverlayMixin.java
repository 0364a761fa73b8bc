/*
 * Changes the loading overlay when the intro is enabled and the active pack has one. The logo draw
 * is skipped and the progress bar is moved to the vertical centre. Once field_17771 passes -1
 * while an IntroScreen is current, the bar is pushed to full and faded over 250 ms, then the
 * overlay is cleared and the intro started. The handoff start time is stored on the first render
 * frame that meets the handoff condition. Both the render hook and the bar hook read it, so the
 * fade and the handoff delay share one clock.
 */
package valnonia.reimaginedintro.client.mixin;

import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_425;
import net.minecraft.class_437;

import valnonia.reimaginedintro.client.IntroManager;
import valnonia.reimaginedintro.client.IntroScreen;
import valnonia.reimaginedintro.client.config.ModConfig;
import valnonia.reimaginedintro.client.pack.IntroPackManager;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to LoadingOverlay to:
 * 1. Skip Mojang logo rendering when a custom intro pack is active.
 * 2. Center the progress bar when the logo isn't rendering.
 * 3. After the bar has faded, hand off to our IntroScreen.
 */
@Mixin(class_425.class)
public abstract class LoadingOverlayMixin {

    // How long (ms) after LoadingOverlay finishes before handing off.
    private static final long INTRO_BAR_FADE_MS = 250;

    /**
     * field_17771 above -1 is one of the handoff conditions. field_17770 is only ever raised here
     * during handoff.
     */
    @Shadow @Final private class_310 field_18217;
    @Shadow protected long field_17771;
    @Shadow private float field_17770;

    /**
     * -1 means the handoff delay has not started. It is set once and never reset in this class.
     */
    @Unique
    private long reimaginedIntro$handoffStartMs = -1;

    /**
     * Shared by all three hooks. With the intro disabled, or a pack without an intro, every hook
     * leaves the vanilla behaviour in place.
     */
    private static boolean shouldSuppressMojangLogo() {
        return ModConfig.get().enableIntro
            && IntroPackManager.getActivePack().hasIntro();
    }

    @Unique
    private boolean reimaginedIntro$isHandingOffToIntro() {
        // All three must hold: field_17771 past -1, the client's current screen already an
        // IntroScreen, and logo suppression active.
        return field_17771 > -1
            && field_18217.field_1755 instanceof IntroScreen
            && shouldSuppressMojangLogo();
    }

    // Once LoadingOverlay finishes, keep the bar visible
    // for a short time, then hand off to the IntroScreen.
    @Inject(method = "method_25394", at = @At("HEAD"), cancellable = true)
    private void handOffToIntroWhenBarFaded(class_332 g, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // Outside handoff the original render runs unchanged.
        if (!reimaginedIntro$isHandingOffToIntro()) return;

        long now = class_156.method_658();
        // The first handoff frame records the start time, and later frames measure against it.
        if (reimaginedIntro$handoffStartMs == -1) {
            reimaginedIntro$handoffStartMs = now;
        }

        // Let the loading bar fade out first.
        if (now - reimaginedIntro$handoffStartMs < INTRO_BAR_FADE_MS) return;

        // Bar is gone. Hand off to the intro.
        field_18217.method_18502(null);
        // The current screen is read only after startIntro returns, so whichever screen is current
        // after the call gets drawn.
        IntroManager.startIntro();

        class_437 next = field_18217.field_1755;
        if (next != null) {
            // Renders that screen in this same frame, since the rest of this overlay render is
            // cancelled below.
            next.method_47413(g, mouseX, mouseY, partialTick);
        }
        ci.cancel();
    }

    @WrapWithCondition(
            method = "method_25394",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_332;method_25293(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIFFIIIIIII)V"
            )
    )
    private boolean shouldRenderMojangLogo(
        class_332 instance,
        RenderPipeline pipeline,
        class_2960 texture,
        int x0,
        int y0,
        float u0,
        float v0,
        int width,
        int height,
        int uWidth,
        int vHeight,
        int textureWidth,
        int textureHeight,
        int color
    ) {
        // Returning false skips the logo blit. The parameter list must match the target call for
        // the wrap to apply.
        return !shouldSuppressMojangLogo();
    }

    @WrapOperation(
            method = "method_25394",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_425;method_18103(Lnet/minecraft/class_332;IIIIF)V"
            )
    )
    private void centerProgressBarWhenLogoHidden(
            class_425 instance,
            class_332 g,
            int x0,
            int y0,
            int x1,
            int y1,
            float fade,
            Operation<Void> original
    ) {
        // During handoff the bar is drawn with time-based values instead of the caller's fade.
        if (reimaginedIntro$isHandingOffToIntro()) {
            // Falls back to now if the render hook has not stored a start yet, which makes t equal
            // 0 on that frame.
            long start = reimaginedIntro$handoffStartMs > -1 ? reimaginedIntro$handoffStartMs : class_156.method_658();
            // t runs from 0 to 1 over 250 ms; for example, 100 ms in gives t = 0.4.
            float t = class_3532.method_15363((class_156.method_658() - start) / (float) INTRO_BAR_FADE_MS, 0f, 1f);
            // Progress reaches full by t = 0.4, since 0.4 * 2.5 = 1. Math.max keeps it from ever
            // moving backward.
            field_17770 = Math.max(field_17770, class_3532.method_15363(t * 2.5f, 0f, 1f));
            // Quadratic fade: at t = 0.4 the fade is 0.36, and at t = 1 it reaches 0.
            fade = (1f - t) * (1f - t);
        }

        if (shouldSuppressMojangLogo()) {
            // Move the progress bar to the vertical center when the logo won't render above it.
            int barHeight = y1 - y0;
            // For example, if method_51443 returns 480 and the bar is 10 tall, this gives y0 = 235
            // and y1 = 245; the bar height is kept.
            int centerY = g.method_51443() / 2;
            y0 = centerY - barHeight / 2;
            y1 = y0 + barHeight;
        }

        // Passes the possibly changed coordinates and fade on to the original draw.
        original.call(instance, g, x0, y0, x1, y1, fade);
    }
}
