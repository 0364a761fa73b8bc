// Host stand-in: ReloadableTexture.
package net.minecraft;

public abstract class class_10537 extends class_1044 {
    private final class_2960 resourceId;

    public class_10537(class_2960 resourceId) { this.resourceId = resourceId; }
    public class_2960 method_65859() { return resourceId; }
    public abstract class_10539 method_65809(class_3300 resourceManager) throws java.io.IOException;
    /**
     * Blur and clamp metadata are ignored here, while the real class applies them when uploading.
     */
    public void method_65857(class_10539 contents) { upload(contents.image()); }
}
