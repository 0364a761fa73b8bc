// Host stand-in: ChatFormatting: BOLD, WHITE, GRAY, DARK_GRAY.
package net.minecraft;

public enum class_124 { field_1067, field_1068, field_1080, field_1063 }
