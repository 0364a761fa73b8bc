// Host stand-in: FormattedCharSequence.
package net.minecraft;

public interface class_5481 {
}
