// Stand-in for the host application's render settings: not part of the plug-in.
package com.belteza.api.rendering;

import java.util.ArrayList;
import java.util.List;

public class RenderSettings {

    private static final List<BeltezaRenderLayer> layers = new ArrayList<BeltezaRenderLayer>();

    /**
     * Adds a layer that the host draws each frame.
     */
    public static void addRenderLayer(BeltezaRenderLayer layer) {
        layers.add(layer);
    }

    /**
     * The layers that the host draws, live.
     */
    public static List<BeltezaRenderLayer> getRenderLayers() {
        return layers;
    }

    /**
     * The width to draw with; the stand-in's scale is 1.
     */
    public static float getLineWidth(float width) {
        return width;
    }
}
