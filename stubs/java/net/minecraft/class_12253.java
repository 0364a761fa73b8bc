// Host stand-in: MipmapStrategy.
package net.minecraft;

public enum class_12253 { field_64077 }
