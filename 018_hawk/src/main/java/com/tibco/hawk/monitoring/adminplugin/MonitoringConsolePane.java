/*
 * Shows the monitoring console as a content pane that opens on its entity list. The list comes
 * from MonitoringArchiveHDEntityListPane, and each entity opened from it gets a
 * MonitoringArchiveHDDetailPane; both are built on the same console.
 */
package com.tibco.hawk.monitoring.adminplugin;

import com.tibco.administrator.AbstractConsole;
import com.tibco.administrator.AbstractEntityDetailPane;
import com.tibco.administrator.ConsoleContentPane;
import com.tibco.administrator.EntityAdapter;
import com.tibco.wfc.Component;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ConsolePane for Monitoring Console in the Hawk Admin Web.
 */
public class MonitoringConsolePane extends ConsoleContentPane
{

  /**
   * Constructor for <code>MonitoringConsolePane</code>.
   * @param console The console this pane gets the entities from.
   */
  public MonitoringConsolePane(AbstractConsole console)
  {
    super(console);
    // Runs after super(console), so the pane starts on the entity list rather than on a detail
    // view.
    showEntityList();
  }
  
  protected Component createEntityListPane()
  {
    return new MonitoringArchiveHDEntityListPane(getConsole());
  }
  
  protected AbstractEntityDetailPane createEntityDetailPane(EntityAdapter entityAdapter)
  {
    return new MonitoringArchiveHDDetailPane(entityAdapter, getConsole());
  }

  public void display(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  {
    // Only delegates, so rendering is exactly that of the base content pane.
    super.display(req, res);
  }
  
}
