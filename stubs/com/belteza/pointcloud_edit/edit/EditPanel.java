// Stand-in for the host application's edit panel: not part of the plug-in.
package com.belteza.pointcloud_edit.edit;

public class EditPanel {

    private static boolean clashSelected = false;

    /**
     * The "select clashes" option.
     */
    public static boolean getClashSelected() {
        return clashSelected;
    }

    /**
     * Sets the "select clashes" option.
     */
    public static void setClashSelected(boolean selected) {
        clashSelected = selected;
    }
}
