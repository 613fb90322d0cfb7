/*
 * Registers the clash tool on the point cloud toolbar and adds its render layer when the bundle
 * starts, but only in a professional setup that is not standalone. It also creates the tracker
 * that feeds point clouds and models to the tool. Stopping removes the layer and closes the
 * tracker.
 */
package com.belteza.clash;

import com.belteza.api.Api;
import com.belteza.api.SystemSettings;
import com.belteza.api.data.ToolInterface;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.ui.helpers.LayoutHelper;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

    private final ClashRenderer renderer = new ClashRenderer();
    private static final CollisionTool collisionTool = new CollisionTool();
    private ObjectTracker objectTracker;
    public static final String LANGUAGE_FILE_NAME = "Clash";

    @Override
    public void start(BundleContext context) throws Exception {
        // Outside these conditions nothing is registered or tracked, so the static object lists
        // stay empty and no clash is ever found.
        if (SystemSettings.isProfessional() && !Api.isStandAlone()) {
            context.registerService(ToolInterface.class, collisionTool,
                    Api.addToolbarComponent(LayoutHelper.TOOLBAR_POINT_CLOUD, false));
            RenderSettings.addRenderLayer(renderer);
            // The null check keeps a second start on the same activator from opening another
            // tracker.
            if (objectTracker == null) {
                objectTracker = new ObjectTracker(context);
            }
        }
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Removal runs unconditionally, including when start registered nothing.
        RenderSettings.getRenderLayers().remove(renderer);
        if (objectTracker != null) {
            objectTracker.close();
            objectTracker = null;
        }
    }
}
