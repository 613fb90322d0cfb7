// Stand-in for the host application's brush options: not part of the plug-in.
package com.belteza.pointcloud_edit.edit.editors.brush;

public class BrushOptionPanel {

    private static final BrushSelection brush = new BrushSelection();

    /**
     * The current brush.
     */
    public static BrushSelection getBrushSelection() {
        return brush;
    }

    /**
     * A brush of a given radius.
     */
    public static class BrushSelection {

        private double radius = 1.0;

        /**
         * The brush radius.
         */
        public double getRadius() {
            return radius;
        }

        /**
         * Sets the brush radius.
         */
        public void setRadius(double radius) {
            this.radius = radius;
        }
    }
}
