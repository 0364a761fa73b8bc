// Host stand-in: ResourceManager.
package net.minecraft;

/**
 * There are no methods here, so nothing can be read as a resource, while the real manager looks
 * resources up by id.
 */
public interface class_3300 {
}
