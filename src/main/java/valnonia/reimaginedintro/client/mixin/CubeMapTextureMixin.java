/*
 * Replaces the load of the standard title panorama with six face images from the active intro
 * pack, stacked top to bottom into one image w wide and 6h tall. The hook runs before the original
 * load and sets a return value only when every face opened, decoded and matched the first face's
 * size. Any failure is logged, the partly built image is closed, and the original load runs as
 * usual. Other resource paths, and packs without a panorama, pass straight through.
 */
package valnonia.reimaginedintro.client.mixin;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.class_1011;
import net.minecraft.class_10537;
import net.minecraft.class_10539;
import net.minecraft.class_1084;
import net.minecraft.class_11405;
import net.minecraft.class_12253;
import net.minecraft.class_2960;
import net.minecraft.class_3300;

import valnonia.reimaginedintro.ReimaginedIntro;
import valnonia.reimaginedintro.client.NativeImageDecoder;
import valnonia.reimaginedintro.client.pack.IntroPack;
import valnonia.reimaginedintro.client.pack.IntroPackManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to CubeMap to intercept loading of the "minecraft:textures/gui/title/background/panorama"
 * resource and load custom panorama faces from the active intro pack if they exist.
 */
@Mixin(class_11405.class)
public abstract class CubeMapTextureMixin {

    /**
     * Cancellable, so setting a return value on cir skips the original load entirely.
     */
    @Inject(method = "method_65809", at = @At("HEAD"), cancellable = true)
    private void loadCustomCubemap(class_3300 resourceManager, CallbackInfoReturnable<class_10539> cir) {
        // Reads the location of the texture being loaded by viewing this instance as class_10537.
        class_2960 location = ((class_10537)(Object)this).method_65859();

        // Only intercept the standard panorama background path
        if (!"minecraft".equals(location.method_12836()) || !"textures/gui/title/background/panorama".equals(location.method_12832())) {
            // Any other namespace or path returns without touching cir, so the original loader
            // handles it.
            return;
        }

        IntroPack pack = IntroPackManager.getActivePack();
        // A null pack, or one without panorama faces, also leaves cir untouched.
        if (pack == null || !pack.hasPanorama()) {
            return; // Fall back to vanilla loading
        }

        // Maps strip position i to the pack's face file number: strip 0 holds panorama_1, strip 1
        // panorama_3, and so on to strip 5 with panorama_2. Reordering this table changes which
        // face lands at which strip offset.
        int[] faceIndices = {1, 3, 5, 4, 0, 2};
        // Allocated only once the first face gives the size, so it stays null if that face fails;
        // the catch block checks for this.
        class_1011 combined = null;
        int w = -1;
        int h = -1;

        try {
            for (int i = 0; i < 6; i++) {
                int face = faceIndices[i];

                class_1011 img;
                // try-with-resources closes the stream even when decoding throws.
                try (InputStream stream = pack.openPanoramaFace(face)) {
                    if (stream == null) {
                        throw new IOException("Missing panorama face: panorama_" + face + ".png in pack " + pack.getName());
                    }
                    img = NativeImageDecoder.decode(stream);
                }

                if (img == null) {
                    throw new IOException("Failed to decode panorama face: panorama_" + face + ".png");
                }

                // The first face fixes the size for all six. For example, 512x512 faces give a
                // combined image of 512x3072.
                if (i == 0) {
                    w = img.method_4307();
                    h = img.method_4323();
                    combined = new class_1011(w, h * 6, false);
                } else if (img.method_4307() != w || img.method_4323() != h) {
                    // The mismatched face is closed here because the throw skips the close at the
                    // end of the loop.
                    img.close();
                    throw new IOException("Panorama face dimensions do not match: face 0 is " + w + "x" + h + ", but face " + face + " is " + img.method_4307() + "x" + img.method_4323());
                }

                // Copies the w by h face into combined at x 0, y i*h. With h = 512, face i = 3
                // starts at row 1536.
                img.method_47594(combined, 0, 0, 0, i * h, w, h, false, true);
                img.close();
            }

            // Successfully constructed the combined cubemap
            cir.setReturnValue(
                new class_10539(combined, new class_1084(true, false, class_12253.field_64077, 0.0F))
            );

        } catch (Throwable t) {
            // Catching Throwable sends any failure, not only IOException, down this fallback path.
            ReimaginedIntro.LOGGER.error("Failed to load custom panorama from pack: " + pack.getName(), t);
            // combined is closed only on failure. On success it is handed to the new class_10539
            // in the return value.
            if (combined != null) {
                combined.close();
            }
            // Intentionally not setting the return value, allowing MC to fall back to default assets
        }
    }
}
