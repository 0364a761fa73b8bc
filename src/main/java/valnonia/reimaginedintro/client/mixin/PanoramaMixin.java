package valnonia.reimaginedintro.client.mixin;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.class_1044;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_766;

import valnonia.reimaginedintro.client.PanoramaOverlayManager;
import valnonia.reimaginedintro.client.pack.IntroPack;
import valnonia.reimaginedintro.client.pack.IntroPackManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Mixin for PanoramaRenderer to replace the fade overlay with the one in the active pack.
 */
@Mixin(class_766.class)
public class PanoramaMixin {

    /**
     * Redirect the overlay blit in PanoramaRenderer to draw the pack's overlay image.
     * The target call takes (RenderPipeline, Identifier, 2 ints, 2 floats, 6 ints), so the
     * redirect mirrors those 12 parameters.
     */
    @Redirect(
        method = "method_3317",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_332;method_25302(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIFFIIIIII)V"
        )
    )
    private void fillPanoramaOverlay(class_332 guiGraphics, RenderPipeline pipeline, class_2960 texture, int x, int y, float uOffset, float vOffset, int width, int height, int uWidth, int vHeight, int textureWidth, int textureHeight) {
        // With no pack or no overlay image, the original call runs with unchanged arguments.
        IntroPack pack = IntroPackManager.getActivePack();
        if (pack == null || !pack.hasPanoramaOverlay()) {
            guiGraphics.method_25302(pipeline, texture, x, y, uOffset, vOffset, width, height, uWidth, vHeight, textureWidth, textureHeight);
            return;
        }

        // If the overlay texture was successfully loaded, use it.
        // otherwise, fallback to the default.
        class_2960 activeTexture = PanoramaOverlayManager.getOverlayTextureId();
        // The pack has an overlay but it is not loaded, so draw the vanilla texture instead.
        if (activeTexture == null) {
            guiGraphics.method_25302(pipeline, texture, x, y, uOffset, vOffset, width, height, uWidth, vHeight, textureWidth, textureHeight);
            return;
        }

        // 16:9 is used when the texture, its GPU texture or a positive size is unavailable.
        float targetAspect = 16f / 9f;
        class_1044 tex = class_310.method_1551().method_1531().method_4619(activeTexture);
        if (tex != null && tex.method_68004() != null) {
            int tw = tex.method_68004().getWidth(0);
            int th = tex.method_68004().getHeight(0);
            
            // Draw a 16x128 overlay the vanilla way to avoid stretching
            if (tw == 16 && th == 128) {
                // Same arguments as the vanilla call, only the texture is swapped.
                guiGraphics.method_25302(pipeline, activeTexture, x, y, uOffset, vOffset, width, height, uWidth, vHeight, textureWidth, textureHeight);
                return;
            }
            if (tw > 0 && th > 0) {
                targetAspect = (float) tw / th;
            }
        }

        float screenAspect = (float) width / height;

        int renderWidth, renderHeight, renderX, renderY;

        // Cover fit: one side fills the screen, the other overflows and is centered with a
        // negative offset. An 800x300 area with a 16:9 image gives renderHeight 450 and renderY
        // -75.
        if (screenAspect > targetAspect) {
            renderWidth = width;
            renderHeight = (int) (width / targetAspect);
            renderX = 0;
            renderY = (height - renderHeight) / 2;
        } else {
            renderHeight = height;
            renderWidth = (int) (height * targetAspect);
            renderX = (width - renderWidth) / 2;
            renderY = 0;
        }

        // Ignore the ARGB color and UV parameters since we don't use them.
        guiGraphics.method_70845(
            activeTexture,
            renderX, renderY,
            renderX + renderWidth, renderY + renderHeight,
            0f, 1f, 0f, 1f
        );
    }
}
