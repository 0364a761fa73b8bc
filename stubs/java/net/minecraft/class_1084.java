// Host stand-in: TextureMetadataSection.
package net.minecraft;

public record class_1084(boolean blur, boolean clamp, class_12253 mipmapStrategy, float alphaCutoffBias) {
}
