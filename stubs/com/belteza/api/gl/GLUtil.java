// Stand-in for the host application's GL helpers: not part of the plug-in.
package com.belteza.api.gl;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.gl2.GLUT;

import gov.nasa.worldwind.geom.Vec4;

import java.awt.Color;

public class GLUtil {

    private static final GLUT glut = new GLUT();

    /**
     * Draws the text at the screen point in the fill colour; the stand-in draws no outline and
     * ignores the last two options.
     */
    public static void renderText(GL2 gl, String text, Vec4 screenPoint, Color outline, Color fill,
            float limit, boolean option) {
        gl.glColor3ub((byte) fill.getRed(), (byte) fill.getGreen(), (byte) fill.getBlue());
        gl.glWindowPos2d(screenPoint.x, screenPoint.y);
        glut.glutBitmapString(GLUT.BITMAP_HELVETICA_12, text);
    }
}
