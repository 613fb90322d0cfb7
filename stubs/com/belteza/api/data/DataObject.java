// Stand-in for the host application's data object: not part of the plug-in.
package com.belteza.api.data;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The base of point clouds and models.
 */
public class DataObject {

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private boolean enabled = true;

    /**
     * Whether the object takes part in the scene.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Turns the object on or off.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The listener hears every move of the object, with the object as source.
     */
    public void addPositionChangeListener(PropertyChangeListener pcl) {
        pcs.addPropertyChangeListener("position", pcl);
    }

    /**
     * The listener no longer hears the moves.
     */
    public void removePositionChangeListener(PropertyChangeListener pcl) {
        pcs.removePropertyChangeListener("position", pcl);
    }

    protected void firePositionChange() {
        pcs.firePropertyChange("position", null, this);
    }
}
