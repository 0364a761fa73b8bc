// Host stand-in: AbstractTexture.
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTexture;

public abstract class class_1044 implements AutoCloseable {
    protected GpuTexture texture;

    public GpuTexture method_68004() { return texture; }
    protected void upload(class_1011 image) { texture = new GpuTexture(image.width, image.height, image.pixels.clone()); }
    /**
     * Drops the texture without closing it.
     */
    @Override public void close() { texture = null; }
}
