/*
 * At class initialization, picks the first PlatformHelper that ServiceLoader finds; if there is
 * none, orElseThrow fails that initialization.
 */
package valnonia.reimaginedintro.platform;

import java.util.ServiceLoader;

public class Services {
    public static final PlatformHelper PLATFORM =
        ServiceLoader.load(PlatformHelper.class, Services.class.getClassLoader()).findFirst().orElseThrow();
}
