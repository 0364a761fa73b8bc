// Host stand-in: RenderPipeline.
package com.mojang.blaze3d.pipeline;

/**
 * Empty here, while the real RenderPipeline carries shader, blend and vertex format settings.
 */
public class RenderPipeline {
}
