// Host stand-in: TextureManager.
package net.minecraft;

public class class_1060 {
    private final java.util.Map<class_2960, class_1044> textures = new java.util.HashMap<>();

    /**
     * An id that was never registered gives null here, while the real manager creates and loads a
     * texture for it.
     */
    public class_1044 method_4619(class_2960 id) { return textures.get(id); }
    public void method_4616(class_2960 id, class_1044 texture) {
        class_1044 old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }
    public void method_4615(class_2960 id) {
        class_1044 old = textures.remove(id);
        if (old != null) old.close();
    }
}
