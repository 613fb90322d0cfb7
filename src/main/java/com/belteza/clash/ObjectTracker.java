/*
 * Keeps live lists of the point clouds and models registered as OSGi data-object services, and
 * reruns clash checks when one of them moves. A service tracker adds each new cloud or model to
 * its list and attaches one shared position listener, then removes both when the service goes
 * away. The lists, tracker and listener are static, so CollisionTool reads them through the static
 * getters, and constructing a new tracker replaces the listener and tracker of an earlier one.
 */
package com.belteza.clash;

import com.belteza.api.data.DataObject;
import com.belteza.model.ModelObject;
import com.belteza.pointcloud.PointCloudObject;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

public class ObjectTracker {

    /**
     * Copy-on-write lists let collision passes iterate while the tracker adds or removes objects
     * on another thread.
     */
    private final static List<PointCloudObject> pointClouds = new CopyOnWriteArrayList<PointCloudObject>();
    private final static List<ModelObject> models = new CopyOnWriteArrayList<ModelObject>();
    private static ServiceTracker dataObjectTracker;
    private static PropertyChangeListener pcl;
    
    /**
     * The context is captured by the inner customizer, which uses it to get and release each
     * service.
     */
    public ObjectTracker(BundleContext context) {

        // Listen for position changes of point clouds and models
        pcl = new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent pce) {

                // The listener acts only while the collision tool is on; the list is cleared and
                // the moved object is rechecked against all the others.
                if (CollisionTool.isEnabled()) {
                    CollisionTool.resetClashes();
                	if (pce.getSource() instanceof PointCloudObject) {
                        CollisionTool.processCollision((PointCloudObject) pce.getSource());
                    } else if (pce.getSource() instanceof ModelObject) {
                        CollisionTool.processCollision((ModelObject) pce.getSource());
                    }
                }
            }
        };

        // Track data objects
        dataObjectTracker = new ServiceTracker(context, DataObject.class.getName(),
                new ServiceTrackerCustomizer() {

                    @Override
                    public Object addingService(ServiceReference sr) {
                        // Data objects that are neither clouds nor models are still returned, so
                        // the tracker keeps them, but they get no listener and join no list.
                        DataObject object = (DataObject) context.getService(sr);
                        
                        if(object instanceof PointCloudObject) {
                        	pointClouds.add((PointCloudObject) object);
                        	object.addPositionChangeListener(pcl);
                        } else if (object instanceof ModelObject) {
                        	models.add((ModelObject) object);
                        	object.addPositionChangeListener(pcl);
                        }
                        return object;
                    }

                    @Override
                    public void modifiedService(ServiceReference sr, Object o) {
                    }

                    @Override
                    public void removedService(ServiceReference sr, Object o) {
                        DataObject object = (DataObject) o;
                        // The listener is detached before the service is released, so a removed
                        // object no longer triggers clash checks.
                        object.removePositionChangeListener(pcl);
                        context.ungetService(sr);
                        
                        if(object instanceof PointCloudObject) {
                        	pointClouds.remove(object);
                        } else if (object instanceof ModelObject) {
                        	models.remove(object);
                        }
                    }
                });

        // Open tracker
        dataObjectTracker.open();
    }

    /**
     * Closes the tracker, which drops every tracked object from the lists.
     */
    public void close() {
        dataObjectTracker.close();
    }

    public static List<PointCloudObject> getPointClouds() {
        // The live list itself is returned, not a copy; iterating it still sees a fixed snapshot
        // because of copy-on-write.
        return pointClouds;
    }
    
    public static List<ModelObject> getModels() {
       return models;
   }

}
