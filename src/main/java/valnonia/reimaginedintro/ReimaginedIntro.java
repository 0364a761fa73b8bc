/*
 * Holds the mod id shared across the mod, which also names the logger.
 */
package valnonia.reimaginedintro;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReimaginedIntro {
    public static final String MOD_ID = "reimaginedintro";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
}
