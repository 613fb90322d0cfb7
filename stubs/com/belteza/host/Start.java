// Stand-in for the host application: loads the plug-in the way the host does, in an embedded
// Felix framework, and prints what it registered.
package com.belteza.host;

import com.belteza.api.data.ToolInterface;
import com.belteza.clash.Activator;

import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;

public class Start {

    /**
     * Starts the framework and the plug-in, prints the plug-in's services and stops both.
     */
    public static void main(String[] args) throws Exception {
        Map<String, String> config = new HashMap<String, String>();
        config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
        Felix felix = new Felix(config);
        felix.start();
        BundleContext context = felix.getBundleContext();
        Activator activator = new Activator();
        activator.start(context);
        Collection<ServiceReference<ToolInterface>> tools = context.getServiceReferences(ToolInterface.class, null);
        for (ServiceReference<ToolInterface> tool : tools) {
            System.out.println("Registered tool: " + context.getService(tool).getToolName() + " " + tool);
        }
        if (tools.isEmpty()) {
            System.out.println("The plug-in registered no service: this edition is not professional.");
        }
        activator.stop(context);
        felix.stop();
        felix.waitForStop(0);
    }
}
