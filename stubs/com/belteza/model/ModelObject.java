// Stand-in for the host application's model: not part of the plug-in.
package com.belteza.model;

import com.belteza.api.data.DataObject;

import gov.nasa.worldwind.geom.Matrix;

/**
 * A triangle mesh placed in the scene by a matrix.
 */
public class ModelObject extends DataObject {

    private final double[] triangles;
    private Matrix matrix = Matrix.IDENTITY;

    /**
     * Nine doubles a triangle: x, y, z of its three vertices.
     */
    public ModelObject(double[] triangles) {
        this.triangles = triangles.clone();
    }

    /**
     * The number of triangles.
     */
    public int getTriangleCount() {
        return triangles.length / 9;
    }

    /**
     * Copies the triangles into vertices.
     */
    public void getTriangles(double[] vertices) {
        System.arraycopy(triangles, 0, vertices, 0, triangles.length);
    }

    /**
     * The model's placement.
     */
    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * Moves the model and fires the position change.
     */
    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
        firePositionChange();
    }
}
