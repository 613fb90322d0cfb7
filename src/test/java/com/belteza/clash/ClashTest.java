/*
 * Checks the plug-in's Activator and the tool, tracker and render layer it sets up. Each test
 * starts a fresh framework, and the start helper switches the edition to professional before
 * starting the activator and registering data objects as services. The test then drives the
 * returned tool and reads static state: the tracker's lists, CollisionTool's clash list, the
 * engine's selection counts and the render layers. Most of that state outlives the framework, so
 * the teardown resets it for the next test.
 */
package com.belteza.clash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belteza.api.SystemSettings;
import com.belteza.api.data.DataObject;
import com.belteza.api.data.ToolInterface;
import com.belteza.api.rendering.BeltezaRenderLayer;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.ui.helpers.LayoutHelper;
import com.belteza.api.xstreamengine.XStreamEngineBridge;
import com.belteza.model.ModelObject;
import com.belteza.pointcloud.PointCloudObject;
import com.belteza.pointcloud_edit.edit.EditPanel;
import com.belteza.pointcloud_edit.edit.editors.brush.BrushOptionPanel;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLOffscreenAutoDrawable;
import com.jogamp.opengl.GLProfile;

import gov.nasa.worldwind.geom.Matrix;
import gov.nasa.worldwind.geom.Vec4;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;

/**
 * Runs each job of the plug-in as the Activator joins it, on an embedded Felix framework, with
 * stubs/ playing the host.
 */
public class ClashTest {

    /**
     * Gives each test a fresh, automatically deleted storage directory, so the framework's bundle
     * cache never carries over between tests.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private Felix felix;
    private BundleContext context;
    private final Activator activator = new Activator();
    /**
     * The engine is an enum singleton shared by every test, so clouds built in earlier tests stay
     * in it; only the UIDs of this test's clouds are queried.
     */
    private final XStreamEngineBridge engine = XStreamEngineBridge.INSTANCE;
    /**
     * Cloud A lies on the x axis at 0, 1, 2 and 3, and cloud B at 2, 3 and 5, so the two share the
     * points at 2 and 3.
     */
    private final PointCloudObject cloudA = new PointCloudObject(new double[] {0, 0, 0, 1, 0, 0, 2, 0, 0, 3, 0, 0});
    private final PointCloudObject cloudB = new PointCloudObject(new double[] {2, 0, 0, 3, 0, 0, 5, 0, 0});
    // One triangle in the plane x = 0 around the origin: it cuts cloud A alone.
    private final ModelObject model = new ModelObject(new double[] {0, -1, -1, 0, 1, -1, 0, 0, 1});

    @Before
    public void startFramework() throws Exception {
        felix = new Felix(Map.of(Constants.FRAMEWORK_STORAGE, folder.newFolder().toString()));
        felix.start();
        context = felix.getBundleContext();
    }

    @After
    public void stopFramework() throws Exception {
        // The activator is stopped while the context still runs, then the framework. The remaining
        // calls reset the edition flag, the tool's activation and the clash-selection option,
        // which are static and would otherwise leak into later tests.
        activator.stop(context);
        felix.stop();
        felix.waitForStop(0);
        setProfessional(false);
        new CollisionTool().setActive(false);
        EditPanel.setClashSelected(false);
    }

    /**
     * The edition flag is a private static field with no setter, so it is written by reflection
     * with a null target.
     */
    private static void setProfessional(boolean professional) throws Exception {
        Field field = SystemSettings.class.getDeclaredField("professional");
        field.setAccessible(true);
        field.setBoolean(null, professional);
    }

    // Starts the plug-in in the professional edition, publishes the objects and returns the tool.
    private ToolInterface start(DataObject... objects) throws Exception {
        // The edition must be professional before the activator starts; otherwise nothing is
        // registered, as the first test shows.
        setProfessional(true);
        activator.start(context);
        // The objects are registered after the activator starts, so the tracker must pick up
        // services as they appear.
        for (DataObject object : objects) {
            context.registerService(DataObject.class, object, null);
        }
        return context.getService(context.getServiceReference(ToolInterface.class));
    }

    @Test
    public void startRegistersNothingOutsideTheProfessionalEdition() throws Exception {
        activator.start(context);
        assertNull(context.getServiceReference(ToolInterface.class));
        assertTrue(RenderSettings.getRenderLayers().isEmpty());
    }

    @Test
    public void startRegistersToolRendererAndTracker() throws Exception {
        start(cloudA, model);
        assertEquals(LayoutHelper.TOOLBAR_POINT_CLOUD,
                context.getServiceReference(ToolInterface.class).getProperty("toolbar"));
        assertTrue(RenderSettings.getRenderLayers().get(0) instanceof ClashRenderer);
        assertEquals(List.of(cloudA), ObjectTracker.getPointClouds());
        assertEquals(List.of(model), ObjectTracker.getModels());
    }

    @Test
    public void toolIsANamedToggleThatTellsEachActivation() throws Exception {
        // Started with no data objects, since only the tool's own behaviour is checked.
        ToolInterface tool = start();
        List<Object> heard = new ArrayList<Object>();
        tool.addPropertyChangeListener(event -> heard.add(event.getNewValue()));
        assertTrue(tool.isToggle());
        assertFalse(tool.isExclusive());
        assertEquals("Clash", tool.getToolName());
        assertEquals(16, tool.getIcon().getIconWidth());
        tool.setActive(true);
        tool.setActive(true);
        tool.setActive(false);
        // Each setActive call fires an event, even when the value repeats, so the listener hears
        // true twice.
        assertEquals(List.of(true, true, false), heard);
    }

    @Test
    public void activationFindsClashesOfEnabledObjectsOnly() throws Exception {
        ToolInterface tool = start(cloudA, cloudB, model);
        tool.setActive(true);
        // Every pass adds its hits: A and B meet at 2 and 3 in both clouds' passes, and the model
        // cuts A at the origin in A's pass and its own.
        assertEquals(6, CollisionTool.getClashes().size());
        tool.setActive(false);
        // Deactivation empties the clash list.
        assertEquals(0, CollisionTool.getClashes().size());
        cloudA.setEnabled(false);
        tool.setActive(true);
        // With A disabled, B meets nothing: the model's plane x = 0 holds none of B's points at 2,
        // 3 and 5.
        assertEquals(0, CollisionTool.getClashes().size());
        cloudA.setEnabled(true);
        model.setEnabled(false);
        tool.setActive(true);
        // With the model disabled, A and B meet at 2 and 3 in each cloud's pass, giving 2 + 2 = 4.
        assertEquals(4, CollisionTool.getClashes().size());
        // Cloud A's own pass finds cloud B at 2 and 3, and not the disabled model.
        cloudA.translate(0, 0, 0);
        // After A moves, the list holds 2, not 4, so the recheck replaces the earlier hits instead
        // of adding to them.
        assertEquals(2, CollisionTool.getClashes().size());
    }

    @Test
    public void aPassKeepsAtMostOneHundredHits() throws Exception {
        // 150 points at x = 0, 3, 6, …, 447, three doubles per point, with y and z left at 0.
        double[] points = new double[150 * 3];
        for (int i = 0; i < points.length; i += 3) {
            points[i] = i;
        }
        // Both clouds copy the same array, so every point touches. Each pass finds 150 hits but
        // stops at 100.
        start(new PointCloudObject(points), new PointCloudObject(points)).setActive(true);
        // Each cloud's pass keeps 100.
        assertEquals(200, CollisionTool.getClashes().size());
    }

    @Test
    public void trackedObjectsAreRecheckedWhenTheyMove() throws Exception {
        ToolInterface tool = start(cloudA, cloudB, model);
        ServiceRegistration<DataObject> other = context.registerService(DataObject.class,
                new PointCloudObject(new double[] {9, 9, 9}), null);
        // A plain DataObject lands in neither list, so the counts stay at 3 clouds and 1 model.
        context.registerService(DataObject.class, new DataObject(), null);
        assertEquals(3, ObjectTracker.getPointClouds().size());
        assertEquals(1, ObjectTracker.getModels().size());
        other.unregister();
        // Unregistering drops the extra cloud and leaves the other clouds in their order.
        assertEquals(List.of(cloudA, cloudB), ObjectTracker.getPointClouds());
        tool.setActive(true);
        // Cloud A now meets cloud B at 2 and 3 and has left the model's plane.
        cloudA.translate(1, 0, 0);
        // Cloud A now sits at 1, 2, 3 and 4.
        assertEquals(2, CollisionTool.getClashes().size());
        // The model now cuts cloud B at 5 alone.
        model.setMatrix(Matrix.fromTranslation(5, 0, 0));
        // Cloud A at 1 to 4 holds no point at x = 5, so only B's point is hit.
        assertEquals(1, CollisionTool.getClashes().size());
        tool.setActive(false);
        cloudA.translate(1, 0, 0);
        // Once the tool is inactive, moves no longer produce clashes.
        assertEquals(0, CollisionTool.getClashes().size());
    }

    @Test
    public void clashSelectionSelectsAroundHitsInTheCheckedCloud() throws Exception {
        ToolInterface tool = start(cloudA, cloudB, model);
        tool.setActive(true);
        // Activation alone selects nothing while the clash-selection option is off.
        assertEquals(0, engine.getSelectedCount(cloudA.getUID()) + engine.getSelectedCount(cloudB.getUID()));
        EditPanel.setClashSelected(true);
        BrushOptionPanel.getBrushSelection().setRadius(1.5);
        // The zero move only fires a position change, which triggers the recheck and, with the
        // option on, the selection.
        cloudA.translate(0, 0, 0);
        // Around the hits at 2 and 3 on cloud B and at the origin on the model, in cloud A alone.
        assertEquals(4, engine.getSelectedCount(cloudA.getUID()));
        assertEquals(0, engine.getSelectedCount(cloudB.getUID()));
        // The mark on cloud A is cleared, so a later selection reaches cloud B.
        engine.selectPointsByVolume(new double[] {5, 0, 0, 0.1}, 4, false, false);
        assertEquals(1, engine.getSelectedCount(cloudB.getUID()));
    }

    @Test
    public void renderLayerDrawsEachClashWhereItLies() throws Exception {
        // Two identical one-point clouds clash at (20, 20, 0) in each pass. LocationHelper.project
        // maps world x and y straight to window pixels here.
        start(new PointCloudObject(new double[] {20, 20, 0}), new PointCloudObject(new double[] {20, 20, 0}))
                .setActive(true);
        GLProfile profile = GLProfile.get(GLProfile.GL2);
        GLOffscreenAutoDrawable drawable = GLDrawableFactory.getFactory(profile)
                .createOffscreenAutoDrawable(null, new GLCapabilities(profile), null, 64, 64);
        // Holds two RGB pixels of three bytes each.
        ByteBuffer pixels = ByteBuffer.allocate(6);
        boolean[] depthTest = new boolean[1];
        drawable.display();
        drawable.invoke(true, glDrawable -> {
            GL2 gl = glDrawable.getGL().getGL2();
            gl.glMatrixMode(GL2.GL_PROJECTION);
            // The projection spans 0 to 64 in both axes, so one unit is one pixel of the 64 by 64
            // drawable, matching the projected clash position.
            gl.glOrtho(0, 64, 0, 64, -1, 1);
            gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
            for (BeltezaRenderLayer layer : RenderSettings.getRenderLayers()) {
                layer.render(gl, Vec4.ZERO, false);
            }
            // This pixel lies 3 pixels left of the clash point and is expected to read 0, 178,
            // 255. The pixel at (50, 50) is far from any drawing and stays black.
            gl.glReadPixels(17, 20, 1, 1, GL.GL_RGB, GL.GL_UNSIGNED_BYTE, pixels.position(0));
            gl.glReadPixels(50, 50, 1, 1, GL.GL_RGB, GL.GL_UNSIGNED_BYTE, pixels.position(3));
            // The renderer is expected to leave depth testing enabled when it returns.
            depthTest[0] = gl.glIsEnabled(GL.GL_DEPTH_TEST);
            return true;
        });
        drawable.destroy();
        assertArrayEquals(new byte[] {0, (byte) 178, (byte) 255, 0, 0, 0}, pixels.array());
        assertTrue(depthTest[0]);
    }
}
