// Host stand-in: DynamicTexture.
package net.minecraft;

public class class_1043 extends class_1044 {
    private class_1011 image;

    /**
     * The label is ignored here, while the real class names its GPU texture with it.
     */
    public class_1043(java.util.function.Supplier<String> label, class_1011 image) { this.image = image; method_4524(); }
    public class_1011 method_4525() { return image; }
    public void method_4524() { upload(image); }
    public void method_4526(class_1011 image) {
        if (this.image != image) this.image.close();
        this.image = image;
    }
    @Override public void close() {
        image.close();
        super.close();
    }
}
