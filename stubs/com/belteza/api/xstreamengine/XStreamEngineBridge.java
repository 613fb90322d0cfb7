// Stand-in for the host application's native point engine: not part of the plug-in.
package com.belteza.api.xstreamengine;

import gov.nasa.worldwind.geom.Matrix;
import gov.nasa.worldwind.geom.Vec4;

import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps each cloud's points under its UID and computes contacts and selections from them.
 */
public enum XStreamEngineBridge {

    INSTANCE;

    private static final double CONTACT = 0.05;
    private final Map<Long, double[]> clouds = new HashMap<Long, double[]>();
    private final Map<Long, BitSet> selections = new HashMap<Long, BitSet>();
    private final Set<Long> masked = new HashSet<Long>();

    /**
     * Keeps the cloud's x, y, z points; the engine sees later changes to the array.
     */
    public void addPointCloud(long uid, double[] points) {
        clouds.put(uid, points);
    }

    /**
     * Writes each point of cloud a within the contact distance of a point of cloud b, at most
     * max of them, and returns how many.
     */
    public int doPointCloudCollision(long a, long b, int max, double[] out) {
        double[] pa = clouds.get(a), pb = clouds.get(b);
        int count = 0;
        for (int i = 0; i < pa.length && count < max; i += 3) {
            for (int j = 0; j < pb.length; j += 3) {
                if (point(pa, i).distanceTo3(point(pb, j)) <= CONTACT) {
                    System.arraycopy(pa, i, out, 3 * count++, 3);
                    break;
                }
            }
        }
        return count;
    }

    /**
     * Writes each point of the cloud within the contact distance of a triangle, after the
     * column-major matrix is applied to the triangles, at most max of them, and returns how many.
     */
    public int doMeshCollision(long uid, int max, double[] out, double[] vertices, int triangles,
            double[] matrix) {
        Matrix m = Matrix.fromArray(matrix, 0, false);
        double[] p = clouds.get(uid);
        int count = 0;
        for (int i = 0; i < p.length && count < max; i += 3) {
            for (int t = 0; t < triangles; t++) {
                if (touches(point(p, i), point(vertices, 9 * t).transformBy4(m),
                        point(vertices, 9 * t + 3).transformBy4(m), point(vertices, 9 * t + 6).transformBy4(m))) {
                    System.arraycopy(p, i, out, 3 * count++, 3);
                    break;
                }
            }
        }
        return count;
    }

    /**
     * Marks a cloud; selections then reach the marked clouds alone.
     */
    public void setMask(long uid, boolean on) {
        if (on) {
            masked.add(uid);
        } else {
            masked.remove(uid);
        }
    }

    /**
     * Selects the points within radius of x, y, z, given as {x, y, z, radius}, in the marked
     * clouds, or in every cloud when none is marked.
     */
    public void selectPointsByVolume(double[] volume, int length, boolean deselect, boolean reset) {
        Vec4 center = point(volume, 0);
        for (Map.Entry<Long, double[]> cloud : clouds.entrySet()) {
            if (masked.isEmpty() || masked.contains(cloud.getKey())) {
                double[] p = cloud.getValue();
                for (int i = 0; i < p.length; i += 3) {
                    if (point(p, i).distanceTo3(center) <= volume[3]) {
                        selections.computeIfAbsent(cloud.getKey(), k -> new BitSet()).set(i / 3);
                    }
                }
            }
        }
    }

    /**
     * How many points of the cloud are selected.
     */
    public int getSelectedCount(long uid) {
        return selections.getOrDefault(uid, new BitSet()).cardinality();
    }

    private static Vec4 point(double[] values, int i) {
        return new Vec4(values[i], values[i + 1], values[i + 2]);
    }

    // True when p lies within the contact distance of the triangle's plane, inside its edges.
    private static boolean touches(Vec4 p, Vec4 a, Vec4 b, Vec4 c) {
        Vec4 n = b.subtract3(a).cross3(c.subtract3(a)).normalize3();
        return Math.abs(n.dot3(p.subtract3(a))) <= CONTACT
                && n.dot3(b.subtract3(a).cross3(p.subtract3(a))) >= 0
                && n.dot3(c.subtract3(b).cross3(p.subtract3(b))) >= 0
                && n.dot3(a.subtract3(c).cross3(p.subtract3(c))) >= 0;
    }
}
