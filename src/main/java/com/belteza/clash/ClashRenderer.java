/*
 * Render layer that draws every current clash each frame from a snapshot taken from CollisionTool,
 * with depth testing off so clashes show through other geometry.
 */
package com.belteza.clash;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.rendering.BeltezaRenderLayer;

import gov.nasa.worldwind.geom.Vec4;

public class ClashRenderer extends BeltezaRenderLayer {

    // -- Init --//
    public ClashRenderer() {
        super(4, false, false);
    }

    // -- Render --//
    @Override
    public void render(GL2 gl, Vec4 eye, boolean picking) {
        try {
            gl.glDisable(GL.GL_DEPTH_TEST);
            gl.glEnable(GL2.GL_POINT_SMOOTH);
            gl.glPointSize(RenderSettings.getLineWidth(10.0f));

            // getClashes returns a copy, so a collision pass appending hits on another thread does
            // not disturb this loop.
            for (Clash clash : CollisionTool.getClashes()) {
                clash.render(gl, eye);
            }

        } finally {
            // Depth testing, point smoothing, point size and color are restored to defaults here
            // so later layers are unaffected, even if a clash throws.
            gl.glEnable(GL.GL_DEPTH_TEST);
            gl.glDisable(GL2.GL_POINT_SMOOTH);
            gl.glPointSize(1.0f);
            gl.glColor3f(1.0f, 1.0f, 1.0f);
        }
    }
}
