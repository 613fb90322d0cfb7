// Stand-in for the host application's render layer: not part of the plug-in.
package com.belteza.api.rendering;

import com.jogamp.opengl.GL2;

import gov.nasa.worldwind.geom.Vec4;

/**
 * A layer that the host draws each frame; the stand-in keeps none of the host's layer options.
 */
public abstract class BeltezaRenderLayer {

    public BeltezaRenderLayer(int order, boolean option, boolean otherOption) {
    }

    /**
     * Draws the layer relative to the eye point.
     */
    public abstract void render(GL2 gl, Vec4 eye, boolean picking);
}
