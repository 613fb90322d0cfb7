// Stand-in for the host application's point cloud: not part of the plug-in.
package com.belteza.pointcloud;

import com.belteza.api.data.DataObject;
import com.belteza.api.xstreamengine.XStreamEngineBridge;

/**
 * A point cloud whose points live in the engine.
 */
public class PointCloudObject extends DataObject {

    private static long lastUID = 0;
    private final long uid = ++lastUID;
    private final double[] points;

    /**
     * Hands the x, y, z points to the engine under a new UID.
     */
    public PointCloudObject(double[] points) {
        this.points = points.clone();
        XStreamEngineBridge.INSTANCE.addPointCloud(uid, this.points);
    }

    /**
     * The cloud's UID in the engine.
     */
    public long getUID() {
        return uid;
    }

    /**
     * Moves every point of the cloud and fires the position change.
     */
    public void translate(double dx, double dy, double dz) {
        for (int i = 0; i < points.length; i += 3) {
            points[i] += dx;
            points[i + 1] += dy;
            points[i + 2] += dz;
        }
        firePositionChange();
    }
}
