/*
 * Abstracts the one loader query the mod needs, the game directory; Services finds the
 * implementation at runtime.
 */
package valnonia.reimaginedintro.platform;

import java.nio.file.Path;

public interface PlatformHelper {
    Path getGameDir();
}
