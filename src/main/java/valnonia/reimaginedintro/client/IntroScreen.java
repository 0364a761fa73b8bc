/*
 * Each frame fills the screen black, has FrameStreamer load the current intro frame and draws it
 * cover-fitted. Once the clock passes the intro's length, or on Escape, it ends the intro and
 * switches screens. The three ways in differ only in when IntroManager's clock starts: at once for
 * replay and preview, from outside for the splash path.
 */
package valnonia.reimaginedintro.client;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_442;

import valnonia.reimaginedintro.client.pack.IntroPack;

/**
 * Plays the intro full screen, then opens the title screen (or, for a preview, the screen it came
 * from).
 */
public class IntroScreen extends class_437 {
    // Null: open a fading title screen at the end.
    private final class_437 returnTo;

    private IntroScreen(class_437 returnTo) {
        super(class_2561.method_43473());
        this.returnTo = returnTo;
    }

    /** Replay: the intro starts at once. */
    public IntroScreen() {
        this(null);
        IntroManager.startIntro();
    }

    /** Waits on black until the loading overlay calls IntroManager.startIntro(). */
    public static IntroScreen fromSplash() {
        return new IntroScreen(null);
    }

    /** Plays the given pack's intro without making it active, then returns to returnTo. */
    public static IntroScreen preview(IntroPack pack, class_437 returnTo) {
        IntroScreen screen = new IntroScreen(returnTo);
        IntroManager.startIntro(pack);
        return screen;
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0xFF000000);
        IntroPack pack = IntroManager.getIntroPack();
        // Until startIntro runs, neither the frame nor the end check below is reached.
        if (pack == null) return;

        long elapsed = IntroManager.getElapsedMs();
        FrameStreamer.update(elapsed);
        if (FrameStreamer.hasLoadedFrameTexture()) {
            // Cover fit to 16:9, as the title screen does.
            float screenAspect = (float) this.field_22789 / this.field_22790;
            float targetAspect = 16f / 9f;
            int w, h, x, y;
            // Wider than 16:9 fills the width and crops top and bottom: on 2560x1080, h is 1440
            // and y is -180.
            if (screenAspect > targetAspect) {
                w = this.field_22789;
                h = (int) (this.field_22789 / targetAspect);
                x = 0;
                y = (this.field_22790 - h) / 2;
            } else {
                h = this.field_22790;
                w = (int) (this.field_22790 * targetAspect);
                x = (this.field_22789 - w) / 2;
                y = 0;
            }
            // The whole texture (UV 0 to 1) is stretched over the rectangle, which may reach past
            // the screen edges.
            g.method_70845(FrameStreamer.getTextureId(), x, y, x + w, y + h, 0f, 1f, 0f, 1f);
        }

        // The sound plays on after the natural end.
        if (elapsed >= pack.getIntroFrameCount() * 1000L / pack.getFps()) {
            finish();
        }
    }

    // Escape skips the intro and its sound.
    @Override
    public void method_25419() {
        IntroSoundController.stop();
        finish();
    }

    private void finish() {
        IntroManager.endIntro();
        this.field_22787.method_1507(returnTo != null ? returnTo : new class_442(true));
    }
}
