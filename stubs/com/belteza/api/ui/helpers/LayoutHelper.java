// Stand-in for the host application's layout names: not part of the plug-in.
package com.belteza.api.ui.helpers;

public class LayoutHelper {

    /**
     * The point-cloud toolbar.
     */
    public static final String TOOLBAR_POINT_CLOUD = "pointcloud";
}
