// Host stand-in: SplashRenderer.
package net.minecraft;

public class class_8519 {
    public void method_51453(class_332 g, int width, class_327 font, float alpha) {
        // This text is always shown, while Minecraft picks a random splash.
        g.method_27534(font, class_2561.method_43470("Also try the stand-in!"), width / 2 + 90, 70, Math.round(alpha * 255) << 24 | 0xFFFF00);
    }
}
