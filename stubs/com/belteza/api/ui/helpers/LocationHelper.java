// Stand-in for the host application's view: not part of the plug-in.
package com.belteza.api.ui.helpers;

import gov.nasa.worldwind.geom.Vec4;

public class LocationHelper {

    /**
     * The screen position of a world point; in the stand-in's view world x, y are window pixels.
     */
    public static Vec4 project(Vec4 point) {
        return new Vec4(point.x, point.y, 0);
    }
}
