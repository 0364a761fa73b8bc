/*
 * Intercepts key presses on every screen but acts only when the screen is a class_442. Keybinds
 * are checked in a fixed order: replay intro, options, pack selection, then Escape to stop intro
 * sound. A handled key sets the return value to true, which cancels the rest of the key handling.
 * Unmatched keys fall through to the normal handler, as does the replay key when the intro is
 * disabled or the pack has none.
 */
package valnonia.reimaginedintro.client.mixin;

import net.minecraft.class_11908;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_442;

import valnonia.reimaginedintro.client.IntroManager;
import valnonia.reimaginedintro.client.IntroScreen;
import valnonia.reimaginedintro.client.IntroSoundController;
import valnonia.reimaginedintro.client.ModKeybinds;
import valnonia.reimaginedintro.client.config.ModConfig;
import valnonia.reimaginedintro.client.config.ModConfigScreen;
import valnonia.reimaginedintro.client.pack.IntroPackManager;
import valnonia.reimaginedintro.client.pack.gui.IntroPackSelectionScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to class_437 (base Screen) to handle the mod's keyboard shortcuts on the title screen.
 * Availability of the shortcuts depends on the pack capabilities.
 */
@Mixin(class_437.class)
public abstract class ScreenMixin {

    @Inject(method = "method_25404", at = @At("HEAD"), cancellable = true)
    private void onKeyPressed(class_11908 event, CallbackInfoReturnable<Boolean> cir) {

        // The mixin targets the shared base class, so this check limits the shortcuts to
        // class_442.
        if ((Object)this instanceof class_442) {
            if (ModKeybinds.REPLAY_INTRO.method_1417(event)) {
                if (ModConfig.get().enableIntro && IntroPackManager.getActivePack().hasIntro()) {
                    // resetForReplay runs before the new IntroScreen is opened.
                    IntroManager.resetForReplay();
                    class_310.method_1551().method_1507(new IntroScreen());
                    cir.setReturnValue(true);
                }
            } else if (ModKeybinds.OPEN_OPTIONS.method_1417(event)) {
                // The current screen is passed in as the parent of the new screen.
                class_310.method_1551().method_1507(new ModConfigScreen((class_437)(Object)this));
                cir.setReturnValue(true);
            } else if (ModKeybinds.OPEN_PACKS.method_1417(event)) {
                class_310.method_1551().method_1507(new IntroPackSelectionScreen((class_437)(Object)this));
                cir.setReturnValue(true);
            } else if (event.comp_4795() == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE && IntroSoundController.isPlaying()) {
                // Escape is consumed only while intro sound plays; otherwise it reaches the normal
                // Escape handling.
                IntroSoundController.stop();
                cir.setReturnValue(true);
            }
        }
    }
}
