// Stand-in for the host application's native point engine: not part of the plug-in.
package com.belteza.api.xstreamengine;

import gov.nasa.worldwind.geom.Matrix;
import gov.nasa.worldwind.geom.Vec4;

import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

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
        double[] other = clouds.get(b);
        return collide(clouds.get(a), max, out, p -> {
            for (int j = 0; j < other.length; j += 3) {
                if (p.distanceTo3(point(other, j)) <= CONTACT) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Writes each point of the cloud within the contact distance of a triangle, after the
     * column-major matrix is applied to the triangles, at most max of them, and returns how many.
     */
    public int doMeshCollision(long uid, int max, double[] out, double[] vertices, int triangles,
            double[] matrix) {
        Matrix m = Matrix.fromArray(matrix, 0, false);
        Vec4[] corners = new Vec4[triangles * 3];
        for (int i = 0; i < corners.length; i++) {
            corners[i] = point(vertices, 3 * i).transformBy4(m);
        }
        return collide(clouds.get(uid), max, out, p -> {
            for (int t = 0; t < corners.length; t += 3) {
                if (touches(p, corners[t], corners[t + 1], corners[t + 2])) {
                    return true;
                }
            }
            return false;
        });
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

    // Writes each point of the cloud that touches, at most max of them, and returns how many.
    private static int collide(double[] cloud, int max, double[] out, Predicate<Vec4> touching) {
        int count = 0;
        for (int i = 0; i < cloud.length && count < max; i += 3) {
            if (touching.test(point(cloud, i))) {
                System.arraycopy(cloud, i, out, 3 * count++, 3);
            }
        }
        return count;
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
