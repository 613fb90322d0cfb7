// Stand-in for the host application's tool interface: not part of the plug-in.
package com.belteza.api.data;

import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.Icon;

/**
 * A tool that the host places on a toolbar.
 */
public interface ToolInterface {

    void setActive(boolean active);

    boolean getActive();

    boolean isToggle();

    boolean isExclusive();

    Icon getIcon();

    String getToolName();

    String getEnglishToolName();

    void addPropertyChangeListener(PropertyChangeListener pcl);

    String getLicense();

    List<ToolInterface> getSubTools();
}
