// Host stand-in: TextureContents.
package net.minecraft;

public record class_10539(class_1011 image, class_1084 metadata) {
}
