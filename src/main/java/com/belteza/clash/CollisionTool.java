/*
 * Runs collision checks between tracked point clouds and models through the native engine bridge
 * and keeps the hits in a shared static list that the renderer reads. Turning the tool on clears
 * the list and checks every cloud and every model. The tracker's listener calls the
 * processCollision overloads again when an object moves. Each pass builds its hits in a local list
 * and appends them under the list's lock. When the edit panel's clash option is set, points around
 * each hit are also selected using the brush radius.
 */
package com.belteza.clash;

import com.belteza.api.Language;
import com.belteza.api.data.ToolInterface;
import com.belteza.api.xstreamengine.XStreamEngineBridge;
import com.belteza.model.ModelObject;
import com.belteza.pointcloud.PointCloudObject;
import com.belteza.pointcloud_edit.edit.EditPanel;
import com.belteza.pointcloud_edit.edit.editors.brush.BrushOptionPanel;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class CollisionTool implements ToolInterface {

    // -- Static --//
    private static boolean active = false;
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    // --Temp data--
    private static int collisionCount = 0;
    /**
     * The engine returns at most this many hits per call; collisions holds x, y, z for each, so it
     * is 300 doubles.
     */
    private static final int COLLISION_SIZE = 100;
    /**
     * One buffer is shared by every call and overwritten by each engine call, so hits are copied
     * into Clash objects before the next call.
     */
    private static final double[] collisions = new double[COLLISION_SIZE * 3];
    private static final List<Clash> clashes = new ArrayList<Clash>();


    public static boolean isEnabled() {
        return active;
    }

	@Override
    public void setActive(boolean active) {
        
        // The list is cleared when switching on and when switching off, so turning the tool off
        // removes every clash from the view.
        resetClashes();
        CollisionTool.active = active;

        // The old value is always the opposite of the new one, so the event fires even when the
        // state did not change.
        pcs.firePropertyChange("active", !active, active);
        if (active) {
            // Cloud passes check against the other clouds and all models, and model passes check
            // the clouds again, so a pair can be checked more than once.
            for (PointCloudObject pct : ObjectTracker.getPointClouds()) {
            	processCollision(pct);
            }
            for (ModelObject model : ObjectTracker.getModels()) {
            	processCollision(model);
            }
        }
    }
    
    /**
     * Returns a snapshot taken under the lock; callers may iterate it while another pass changes
     * the list.
     */
    public static List<Clash> getClashes() {
       List<Clash> myClashes = new ArrayList<Clash>();
       synchronized(clashes) {
          myClashes.addAll(clashes);
       }
       return myClashes;
    }

    public static void resetClashes() {
       synchronized(clashes) {
          clashes.clear();
       }
    }

    @Override
    public boolean isToggle() {
        return true;
    }

    @Override
    public Icon getIcon() {
        return new ImageIcon(Activator.class.getClassLoader()
            .getResource("icons/collision.png"));
    }

    @Override
    public String getToolName() {
        return Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "clash");
    }
    
    @Override
    public String getEnglishToolName() {
        return "Clash";
    }

    @Override
    public boolean isExclusive() {
        return false;
    }

    @Override
    public boolean getActive() {
        return active;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        pcs.addPropertyChangeListener(pcl);
    }

    @Override
    public String getLicense() {
        return "";
    }

    @Override
    public List<ToolInterface> getSubTools() {
        return new ArrayList<ToolInterface>();
    }

	/**
	 * Checks one point cloud against every other enabled cloud and every enabled model and adds the
	 * hits to the shared list. When the tool is off or the cloud is disabled, nothing is added.
	 */
	public static void processCollision(PointCloudObject pointCloud) {
		
		List<Clash> newClashes = new ArrayList<Clash>(); 
		
		if(active && pointCloud.isEnabled()) {
			
        	if(EditPanel.getClashSelected()) {
        		XStreamEngineBridge.INSTANCE.setMask(pointCloud.getUID(), true); 
        	}
	        
	        for (PointCloudObject pct : ObjectTracker.getPointClouds()) {
	        	if (pct != pointCloud && pct.isEnabled()) {
	
		            // The engine fills collisions with up to COLLISION_SIZE points and returns
		            // their count; collisionCount is static and shared with modelCloudCollision.
		            collisionCount = XStreamEngineBridge.INSTANCE.doPointCloudCollision(pointCloud.getUID(), pct.getUID(),
		                COLLISION_SIZE, collisions);
		
		            for (int i = 0; i < collisionCount; i++) {
            	        if(EditPanel.getClashSelected()) {
            	        	// The volume array is the hit's x, y, z followed by the current brush
            	        	// radius.
            	        	XStreamEngineBridge.INSTANCE.selectPointsByVolume(new double[] {collisions[(i * 3) + 0], collisions[(i * 3) + 1], collisions[(i * 3) + 2], BrushOptionPanel.getBrushSelection().getRadius()}, 4, false, false);
            	        }
        	        	// Hit i sits at indices 3i to 3i+2; for i = 2 that is collisions[6], [7]
        	        	// and [8].
        	        	newClashes.add(new Clash(collisions[(i * 3) + 0], collisions[(i * 3) + 1], collisions[(i * 3) + 2]));
		            }
	        	}
	        }
	        
	        for (ModelObject model : ObjectTracker.getModels()) {
	        	if (model.isEnabled()) {
	        		modelCloudCollision(model, pointCloud, newClashes);
	        	}
	        }
	        
	        if(EditPanel.getClashSelected()) {
	        	XStreamEngineBridge.INSTANCE.setMask(pointCloud.getUID(), false);
        	}
		}
        // Hits are appended, not replaced; setActive and the tracker listener clear the list first
        // when a fresh result is wanted.
        synchronized(clashes) {
            clashes.addAll(newClashes);       
        }

	}
    
	/**
	 * Checks one model against every enabled point cloud; like the point cloud overload, it adds
	 * to the clash list.
	 */
	public static void processCollision(ModelObject model) {
		
        List<Clash> newClashes = new ArrayList<Clash>();
        
		if(active && model.isEnabled()) {

	        // Only clouds are checked here; model-to-model collisions are not computed.
	        for (PointCloudObject pco : ObjectTracker.getPointClouds()) {
	        	if (pco.isEnabled()) {
	        		modelCloudCollision(model, pco, newClashes);
                }    
            }
		}
        
        synchronized(clashes) {
            clashes.addAll(newClashes);
        }
        
	}
	
	private static void modelCloudCollision(ModelObject model, PointCloudObject pco, List<Clash> newClashes) {
		
		// Each triangle takes nine doubles, three vertices of x, y, z, so 10 triangles need a
		// 90-element array.
		int triangles = model.getTriangleCount();
    	double[] vertex = new double[triangles * 9];	
        model.getTriangles(vertex);
	    
        // The model's 4x4 transform is flattened into 16 doubles and passed to the engine with the
        // triangles.
        double[] position = new double[16];
        model.getMatrix().toArray(position, 0, false);
        
        // This reuses the shared collisions buffer; hits from the caller's earlier engine calls
        // were already copied into Clash objects.
        collisionCount = XStreamEngineBridge.INSTANCE.doMeshCollision(pco.getUID(),
                COLLISION_SIZE, collisions, vertex, triangles, position);

        for (int i = 0; i < collisionCount; i++) {
	        if(EditPanel.getClashSelected()) {
	        	XStreamEngineBridge.INSTANCE.selectPointsByVolume(new double[] {collisions[(i * 3) + 0], collisions[(i * 3) + 1], collisions[(i * 3) + 2], BrushOptionPanel.getBrushSelection().getRadius()}, 4, false, false);
	        }
        	newClashes.add(new Clash(collisions[(i * 3) + 0], collisions[(i * 3) + 1], collisions[(i * 3) + 2]));
        }
	}
	
}
