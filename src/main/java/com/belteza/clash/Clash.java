/*
 * Holds one collision point in world coordinates and draws it as a colored GL point with a
 * translated on-screen label.
 */
package com.belteza.clash;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.belteza.api.Language;
import com.belteza.api.gl.GLUtil;
import com.belteza.api.ui.helpers.LocationHelper;

import gov.nasa.worldwind.geom.Vec4;

import java.awt.Color;

public class Clash {

    private final Vec4 clashpoint;
    /**
     * Translated once when the class loads, so a later language change is not picked up.
     */
    private static final String CLASH = Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "clash");
    
    public Clash(double x, double y, double z) {
        clashpoint = new Vec4(x, y, z);
    }

    // Draws the clash point relative to the eye point and labels it on screen
    public void render(GL2 gl, Vec4 eyePoint) {
    	Vec4 point = LocationHelper.project(clashpoint);
         
        gl.glColor3f(0.0f, 0.7f, 1.0f);
        gl.glBegin(GL.GL_POINTS);
        // The vertex is given relative to the eye point passed in by the render layer, while the
        // label uses the projected screen position instead.
        gl.glVertex3d(clashpoint.x - eyePoint.x, clashpoint.y - eyePoint.y, clashpoint.z - eyePoint.z);
        gl.glEnd();
                
        GLUtil.renderText(gl, CLASH, point, Color.RED.darker().darker(), Color.RED, Float.MAX_VALUE, true);
    }
}
