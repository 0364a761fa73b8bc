// Host stand-in: NarratableEntry.
package net.minecraft;

public interface class_6379 {
}
