// Stand-in for the host application's API: not part of the plug-in.
package com.belteza.api;

import java.util.Dictionary;
import java.util.Hashtable;

public class Api {

    /**
     * The plug-in runs inside the host, never on its own.
     */
    public static boolean isStandAlone() {
        return false;
    }

    /**
     * Returns the service properties that place a tool on the named toolbar.
     */
    public static Dictionary<String, ?> addToolbarComponent(String toolbar, boolean separator) {
        Hashtable<String, Object> properties = new Hashtable<String, Object>();
        properties.put("toolbar", toolbar);
        return properties;
    }
}
