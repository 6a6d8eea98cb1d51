/*
 * Abstract Swing pane that keeps track of the hosts and containers selected in a cluster view and
 * builds their right-click menus. Each showMenu method selects the clicked item where it applies,
 * then sets doingMenuThing to freeze the selection. It then calls a create method, which stores
 * the menu in popUpMenu so it can be packed and shown. Menu items carry action command strings and
 * forward them to listeners supplied by the clicked host, container, rulebase or repository
 * component. Send To and delete walk the selections vector, check each move against the display's
 * container tree, and pass the work to the event manager. View open and close events go to
 * listeners chained through the multicaster.
 */
package COM.TIBCO.hawk.display;

import COM.TIBCO.hawk.display.event.ClusterContentEvent;
import COM.TIBCO.hawk.display.event.ClusterContentListener;
import COM.TIBCO.hawk.display.event.ClusterViewEvent;
import COM.TIBCO.hawk.display.event.ClusterViewListener;
import COM.TIBCO.hawk.display.event.HawkDisplayEventMulticaster;
import COM.TIBCO.hawk.display.preference.HawkHostCmd;
import COM.TIBCO.hawk.display.ui.ChildFrame;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Subclasses provide the layout; the content-change callbacks below do nothing unless a subclass
 * overrides them.
 */
public abstract class ClusterView extends BasicDisplayPane
                                  implements ClusterContentListener
{
  /**
   *  Get the class name for logging.
   */
  final static String CNAME = ClusterView.class.getName ();

  /**
   *  The applications popUp menus
   */
  protected JPopupMenu popUpMenu;

  /**
   *   doingMenuThing flag.
   */
  protected boolean doingMenuThing = false;

  /**
   *   Objects selected.
   */
  protected Vector selections = new Vector();

  /**
   *   Pixel gap for layout.
   */
  protected final static int layoutGap = 10;

  /**
   * Each labels array is parallel to its commands array: index i of one pairs with index i of the
   * other, and an empty label becomes a separator whose command is ignored.
   */
  private String containerPopUpLabels[] =
                  { "Edit...", "Delete...", "", "Send To..." };

  private String   containerPopUpCmds[] =
                  { "editContainerName", "delete", "", "sendTo" };

  /**
   * Several of these labels are matched by text in createHostNodePopup to skip them or turn them
   * into submenus, so changing a label here changes that logic.
   */
  private String hostNodePopUpLabels[] =
                  { "Show Alerts", "", "Get MicroAgents", "Get Configuration", "Get Commands", "", "Change to OK state", "Send To...", "Agent Commands" };

  private String   hostNodePopUpCmds[] =
                  { "getMessages", "", "getMicroAgents", "getConfig", "getCommands", "", "changeToOkState" , "sendHostTo", "hostCommands" };

  private String deadhostNodePopUpLabels[] =
                  { "Show Alerts", "Delete Host", "", "Send To..." };

  private String   deadhostNodePopUpCmds[] =
                  { "getMessages", "deleteHost", "", "sendHostTo" };

  private String rbViewPopUpLabels[] =
                  { "Show Alerts", "Show Hosts" };

  private String   rbViewPopUpCmds[] =
                  { "getMessages", "getHostList" };

  private String repositoryPopUpLabels[] =
                  { "Get Configuration" };
                    
  /**
   *  The listener, combined through the event multicaster.
   */
  protected transient ClusterViewListener clusterViewListener;

  public ClusterView(ClusterViewProxy proxy)
  {
    super(proxy);
  }

  public void openView () {}
  public void closeView () {}
  public void printView () {}
  public void activateView () {}

  /**
   * Clears the selection when the view is deactivated; unselectAll lowers doingMenuThing first,
   * because otherwise the clear would be skipped.
   */
  public void deactivateView()
  {
    unselectAll();
  }

  public void mouseMoved (MouseEvent e) {}
  public void mouseDoubleClicked (MouseEvent e) {}

  /**
   * Builds the rulebase container menu; rbc itself is each item's action listener and receives the
   * chosen command string.
   */
  public JPopupMenu createRBContainerPopup( RBContainerComponent rbc )
  {
      // *** create popup menu.
      popUpMenu = new JPopupMenu ();

      // *** add a menu item per label, a separator for empty labels.
      for( int i = 0; i < rbViewPopUpLabels.length; i++ )
      {
        if (rbViewPopUpLabels[i].equals(""))
        {
          popUpMenu.addSeparator();
        }
        else
        {
          JMenuItem mi = new RBContainerPopupMenuItem
            ( rbc, rbViewPopUpLabels[i], rbViewPopUpCmds[i] );
          popUpMenu.add(mi);
        }
      }

      return( popUpMenu );
  }
  
  /**
   * With one selection every item is enabled except Delete, which is disabled unless
   * areAllContainersInSelectionDeletable agrees. With several selections Send To stays enabled,
   * Delete follows the same check, and Edit is disabled.
   */
  public JPopupMenu createContainerPopup( ContainerComponent hostComponent )
  {
      // *** create popup menu.

      popUpMenu = new JPopupMenu ();

      // *** add a menu item per label, a separator for empty labels.
      for( int i = 0; i < containerPopUpLabels.length; i++ )
      {
        if (containerPopUpLabels[i].equals(""))
        {
          popUpMenu.addSeparator();
        }
        else
        {
          JMenuItem mi = new ContainerPopupMenuItem
                               ( hostComponent,
                                 containerPopUpLabels[i],
                                 containerPopUpCmds[i]);

          popUpMenu.add(mi);
        
          //*** disable menu item is more than 1 selection,
          //    except for containers that can be deleted.
          //    except Send To...
          if (selections.size() > 1
             && ! containerPopUpLabels[i].equals("Send To..."))
          {
            if(containerPopUpLabels[i].startsWith("Delete")
               && areAllContainersInSelectionDeletable())
            {
              mi.setEnabled(true);
            }
            else
            {
              mi.setEnabled(false);
            }
          }
          else
          if(containerPopUpLabels[i].startsWith("Delete"))
          {
            //*** disable delete if not an empty selection.
            if(! areAllContainersInSelectionDeletable())
            {
              mi.setEnabled(false);
            }
          }
        }
      }

      return( popUpMenu );
  }
  
  /**
   * Returns null and leaves popUpMenu untouched for a repository with no heartbeat; showMenu
   * relies on this, since it clears popUpMenu before calling.
   */
  public JPopupMenu createRepositoryPopup( RepositoryComponent repoComp )
  {
      // *** no menu for a dead repository.
      if( repoComp.getState() == StateDefines.NO_HEARTBEAT )
          return null;

      // *** create popup menu.
      popUpMenu = new JPopupMenu ();

      popUpMenu.add
        ( new RepositoryPopupMenuItem
               ( repoComp, "Get Rulebases", "getRulebases" ) );
               
      popUpMenu.add
        ( new RepositoryPopupMenuItem
               ( repoComp, "Get Schedules", "getSchedules" ) );

      popUpMenu.add
        ( new RepositoryPopupMenuItem
               ( repoComp, "Get RulebaseMap", "getRulebaseMap" ) );

      return( popUpMenu );
  }

  /**
   * A host with no heartbeat is handed to createDeadHostNodePopup. For a live host with two
   * selections, Show Alerts and Get MicroAgents are added but disabled, and Send To is added
   * enabled. Get Configuration, Get Commands, Change to OK state and Agent Commands are skipped,
   * while the separators are still added.
   */
  public JPopupMenu createHostNodePopup(HawkHostNode hawkHostNode)
  {
    if(hawkHostNode.getHostState() == StateDefines.NO_HEARTBEAT)
    {
      return(createDeadHostNodePopup(hawkHostNode));
    }

    // *** create popup menu
    popUpMenu = new JPopupMenu();

    for( int i = 0; i < hostNodePopUpLabels.length; i++ )
    {
      if (hostNodePopUpLabels[i].equals(""))
      {
        popUpMenu.addSeparator();
      }
      else
      {
        // Change to OK state is offered only for a single selection, and only when the host state
        // equals the value tested here.
        if (hostNodePopUpLabels[i].equals("Change to OK state")
	 && ((selections.size() > 1)
	      ||(hawkHostNode.getHostState() 
		  != 4)))
	{
	  continue;
	}
	else if (hostNodePopUpLabels[i].equals("Agent Commands"))
	{
	  if ((selections.size() > 1)) continue;

	  createCustomPopupCmds(popUpMenu,hawkHostNode,hostNodePopUpLabels[i]);
  
	  continue;
	}
	else if (hostNodePopUpLabels[i].equals("Get Configuration"))
	{
	     if ((selections.size() > 1)) continue;

           JMenu configMenu = new JMenu( hostNodePopUpLabels[i] );
           configMenu.add( new HostPopupMenuItem( hawkHostNode, "Rulebases", "getRulebases" ) );
           configMenu.add( new HostPopupMenuItem( hawkHostNode, "Schedules", "getSchedules" ) );
           configMenu.add( new HostPopupMenuItem( hawkHostNode, "RulebaseMap", "getRulebaseMap" ) );
           popUpMenu.add( configMenu );
       
           continue;
        }
	else if(hostNodePopUpLabels[i].equals("Get Commands"))
	{
	     if ((selections.size() > 1)) continue;
	}
        
        JMenuItem mi = new HostPopupMenuItem( hawkHostNode, 
                                              hostNodePopUpLabels[i],
                                              hostNodePopUpCmds[i] );
  
        popUpMenu.add(mi);
  
        //*** disable menu item is more than 1 selection,
        //    except Send To...
        if (selections.size() > 1 && ! hostNodePopUpLabels[i].equals("Send To..."))
        {
          mi.setEnabled(false);
	}
      }
    }

    return(popUpMenu);
  }

  /**
   * Used for hosts with no heartbeat and, from showMenu, for legacy hosts, so Delete Host is added
   * only when the host really has no heartbeat.
   */
  public JPopupMenu createDeadHostNodePopup(HawkHostNode hawkHostNode)
  {
    // *** create popup menu
    popUpMenu = new JPopupMenu();

    for( int i = 0; i < deadhostNodePopUpLabels.length; i++ )
    {
      if (deadhostNodePopUpLabels[i].equals(""))
      {
        popUpMenu.addSeparator();
      }
      else if(deadhostNodePopUpLabels[i].equals("Delete Host"))
      {
        if(hawkHostNode.getHostState() == StateDefines.NO_HEARTBEAT)
        {
          JMenuItem mi = new HostPopupMenuItem(hawkHostNode,
                                               deadhostNodePopUpLabels[i],
                                               deadhostNodePopUpCmds[i] );
          popUpMenu.add(mi);

          //*** with more than 1 selection, delete only if all hosts selected are dead.
          if (selections.size() > 1 && ! areAllHostsInSelectionDead())
          {
            mi.setEnabled(false);
          }
        }
      }
      else
      {
        JMenuItem mi = new HostPopupMenuItem( hawkHostNode, 
                                            deadhostNodePopUpLabels[i],
                                            deadhostNodePopUpCmds[i] );
  
        popUpMenu.add(mi);
  
        //*** disable menu item is more than 1 selection,
        //    except Send To...
        if (selections.size() > 1 && ! deadhostNodePopUpLabels[i].equals("Send To..."))
        {
          mi.setEnabled(false);
        }
      }
    }
  
    // Agent Commands is appended after the fixed items, and only when exactly one object is
    // selected.
    if (selections.size() == 1)
    {
      createCustomPopupCmds(popUpMenu,hawkHostNode,"Agent Commands");
    }

    return( popUpMenu );
  }

  /**
   * Gets host-specific menu items from HawkHostCmd. A null or empty result leaves the menu
   * unchanged; otherwise a separator and one submenu labelled menuLabel are appended.
   */
  public void createCustomPopupCmds(JPopupMenu popUpMenu, HawkHostNode node, String menuLabel)
  {
    HawkHostCmd mmc = new HawkHostCmd();

    Vector menuItems = mmc.getMenuItems(node);

    if (menuItems==null || menuItems.size() == 0)
    {
      return;
    }

    JMenu hostMenu = new JMenu(menuLabel);

    for (Enumeration e = menuItems.elements(); e.hasMoreElements();)
    {
      JMenuItem mi = (JMenuItem)e.nextElement();

      hostMenu.add(mi);
    }

    popUpMenu.addSeparator();
    popUpMenu.add(hostMenu);
  }

  public boolean areAllContainersInSelectionDeletable()
  {
    int size = selections.size();

    for(int i = 0; i < size; i++)
    {
      Object o = selections.elementAt(i);

      if(o instanceof ContainerComponent)
      {
        ContainerComponent cc = (ContainerComponent)o;
        HawkNetworkCluster hnc = cc.getHawkNetworkCluster();
        if(hnc != null)
        {
          if(hnc.getHostsList().size() == 0
             && hnc.getContainerList().size() == 0)
          {
            return(true);
          }
        }
      }
    }

    return(false);
  }

  /**
   * Returns false at the first selected object that is not a host, or whose host still has a
   * heartbeat; an empty selection returns true.
   */
  public boolean areAllHostsInSelectionDead()
  {
    int size = selections.size();

    for(int i = 0; i < size; i++)
    {
      Object o = selections.elementAt(i);

      if((o instanceof HawkHostNode) == false)
        return(false);

      HawkHostNode hhn = (HawkHostNode)o;

      if(hhn.getHostState() != StateDefines.NO_HEARTBEAT)
      {
        return(false);
      }
    }

    return(true);
  }

  /**
   * Lets callers freeze the selection while a menu is up; doneWithMenu lifts the freeze.
   */
  public void poppingUpMenu()
  {
    doingMenuThing = true;
  }

  public void doneWithMenu()
  {
    doingMenuThing = false;
  }

  public void showMenu( HawkHostComponent   hostComponent,
                                        int x, int y )
  {
    // The create methods store their result in popUpMenu instead of returning it to the caller, so
    // it is cleared first. doingMenuThing is raised after selectComponents, so the right-clicked
    // host is added unless an earlier menu left the selection frozen.
    popUpMenu = null;

    selectComponents( hostComponent, true );
    doingMenuThing = true;

	// Live, non-legacy hosts get the full menu; legacy hosts and hosts with no heartbeat get the
	// reduced dead-host menu.
	if (hostComponent.getHawkHostNode().isLegacy()==false && hostComponent.getHostState() != StateDefines.NO_HEARTBEAT)
      createHostNodePopup( hostComponent.getHawkHostNode() );
	else
      createDeadHostNodePopup( hostComponent.getHawkHostNode() );
  
    popUpMenu.pack();
    popUpMenu.show( (Component)hostComponent, x, y );
  }

  /**
   * Same sequence as the host version but always builds the container menu; the clicked container
   * joins the selection unless it is already frozen.
   */
  public void showMenu( ContainerComponent   hostComponent,
                                        int x, int y )
  {
    popUpMenu = null;

    selectComponents( hostComponent, true );
    doingMenuThing = true;

      createContainerPopup( hostComponent );
  
    popUpMenu.pack();
    popUpMenu.show( (Component)hostComponent, x, y );
  }

  /**
   * Rulebase and repository menus neither select the clicked component nor change selections; they
   * only freeze the current selection.
   */
  public void showMenu( RBContainerComponent rbc,
                                     int x, int y )
  {
      popUpMenu = null;
      doingMenuThing = true;

      createRBContainerPopup( rbc );

      popUpMenu.pack();
      popUpMenu.show( (Component) rbc, x, y );
  }
  
  public void showMenu( RepositoryComponent rc,
                                     int x, int y )
  {
      popUpMenu = null;
      doingMenuThing = true;

      createRepositoryPopup( rc );
      
      // Null here means createRepositoryPopup declined a repository with no heartbeat, so nothing
      // is shown.
      if( popUpMenu == null )
          return;

      popUpMenu.pack();
      popUpMenu.show( (Component) rc, x, y );
  }

  /**
   * Host components delegate to their node, so host selections are always stored as HawkHostNode
   * objects.
   */
  public void selectComponents( HawkHostComponent hostComponent,
                                              boolean withcontrol )
  {
    selectComponents(hostComponent.getHawkHostNode(),withcontrol);
  }

  /**
   * With withcontrol false the old selection is cleared before hhn is added; with true, hhn is
   * added to it. For example, with A selected, a plain click on B leaves [B] and a control click
   * leaves [A, B]. An already selected node, or a frozen selection, returns with no change and no
   * refresh.
   */
  public void selectComponents( HawkHostNode hhn, boolean withcontrol )
  {
    if (doingMenuThing == true) return;

    if(hhn.isSelected())
    {
      return;
    }

    if( withcontrol == false )
    {
      unselectComponents();
    }

    hhn.setSelected(true);

    addSelectedComponent(hhn);

    refresh();
  }

  public void selectComponents( ContainerComponent hostComponent,
                                              boolean withcontrol )
  {
    if (doingMenuThing == true) return;

    if(hostComponent.isSelected())
    {
      return;
    }

    if( withcontrol == false )
    {
      unselectComponents();
    }

    hostComponent.setSelected(true);

    addSelectedComponent(hostComponent);

    refresh();
  }

  public void selectComponents(boolean withcontrol)
  {
    if (doingMenuThing == true) return;
  }

  /**
   * Clears the selected flag on every container and host in selections, empties the vector and
   * repaints; it does nothing while the selection is frozen.
   */
  public void unselectComponents()
  {
    if (doingMenuThing == true) return;

    for(Enumeration e = selections.elements() ; e.hasMoreElements() ;)
    {
      Object hostObj = e.nextElement();

      if(hostObj instanceof ContainerComponent)
      {
        ContainerComponent hostComponent = (ContainerComponent)hostObj;
        hostComponent.setSelected(false);
      }
      else
      if(hostObj instanceof HawkHostNode)
      {
        HawkHostNode hhn = (HawkHostNode)hostObj;
        hhn.setSelected(false);
      }
    }

    selections.removeAllElements();

    refresh();
  }

  public void unselectAll()
  {
    doneWithMenu();
    unselectComponents();
  }

  /**
   * Skips an object that is already present, but still reports the whole selection to the cluster
   * on every call.
   */
  public void addSelectedComponent(Object hostComponent)
  {
    if( selections.indexOf( hostComponent ) == -1 )
    {
      selections.addElement(hostComponent);
    }

    getHawkNetworkCluster().selectionChanged(selections);
  }

  protected Vector getSelections() { return(selections); }

  /**
   * validate lays out changed children before repaint draws them.
   */
  public void refresh()
  {
    validate();
    repaint();
  }

  /**
   * Returns containers first, then hosts, each group in its Hashtable's enumeration order; a null
   * table adds nothing.
   */
  protected Vector buildViewObjects()
  {
    Vector v = new Vector();
    Object o;
    Enumeration e;

    Hashtable containerList = getHawkNetworkCluster().getContainerList();

    if(containerList != null)
    {
      e = containerList.elements();

      while(e.hasMoreElements())
      {
        o = e.nextElement();
        v.addElement(o);
      }
    }

    Hashtable hostsList = getHawkNetworkCluster().getHostsList();

    if(hostsList != null)
    {
      e = hostsList.elements();

      while(e.hasMoreElements())
      {
        o = e.nextElement();
        v.addElement(o);
      }
    }

    return(v);
  }

  public void moveHost()
  {
    new SendToTreeWidget( "Send Selection(s) To Container ...", this );
  }

  /**
   * Moves each selected container and host under dmtn through the event manager. A container sent
   * to a node with its own name gets an error dialog and the loop continues. A failed checkOK
   * stops the loop, so later selections are not moved. Afterwards the display drills down to dmtn,
   * and the selection is cleared and unfrozen.
   */
  public void clickedOKInSendTo(DefaultMutableTreeNode dmtn)
  {
    for(Enumeration e = selections.elements() ; e.hasMoreElements() ;)
    {
      Object hostObj = e.nextElement();

      //*** check if cc or host being sent to...
      if(hostObj instanceof ContainerComponent)
      {
        ContainerComponent cc = (ContainerComponent)hostObj;

        //*** cannot move container to itself
        //*** cannot move container to child of itself
        if(cc.toString().equals(dmtn.toString()))
        {
          JOptionPane.showMessageDialog
            ( HawkDisplay.getTopLevelFrame(),
              "Send To Failed !\n" +
              "Cannot send container - " + cc + "\n" +
              "to container - " + dmtn + ".",
              "Error",
              JOptionPane.ERROR_MESSAGE);
        } 
        else
        {
          if(checkOK(dmtn,cc.toString()))
          {
            cc.getHawkEventManager().moveContainer
              (cc.toString(),dmtn.toString());
          }
          else
          {
            break;
          }
        }
      }
      else
      if(hostObj instanceof HawkHostNode)
      {
        HawkHostNode hhn = (HawkHostNode)hostObj;

        // Hosts are unselected before their move; containers keep their flag until unselectAll
        // below.
        hhn.setSelected(false);

        if(checkOK(dmtn,hhn))
        {
          getHawkNetworkCluster()
            .getHawkEventManager().moveHost(hhn, hhn.getParent(), dmtn);
        }
        else
        {
          break;
        }
      }
    }

    HawkDisplay.drillDown(dmtn.toString());

    unselectAll();
    refresh();
  }

  /**
   * Deletes only selected hosts with no heartbeat; other hosts and any containers in the selection
   * are left alone.
   */
  public void deleteSelectedHosts()
  {
    int size = selections.size();

    for(int i = 0; i < size; i++)
    {
      Object o = selections.elementAt(i);

      if(o instanceof HawkHostNode)
      {
        HawkHostNode hhn = (HawkHostNode)o;

        if(hhn.getHostState() == StateDefines.NO_HEARTBEAT)
        {
          hhn.deleteHost();
          hhn.setSelected(false);
        }
      }
    }
  }

  /**
   * A selected container is deleted only when isOKToDelete finds its tree node empty; otherwise a
   * warning names it and the loop moves on to the next one.
   */
  public void deleteSelectedContainers()
  {
    int size = selections.size();

    for(int i = 0; i < size; i++)
    {
      Object o = selections.elementAt(i);

      if(o instanceof ContainerComponent)
      {
        ContainerComponent cc = (ContainerComponent)o;

        DefaultMutableTreeNode tn = isOKToDelete(cc);

        if(tn != null)
        {
          cc.getHawkEventManager().deleteEmptyContainer(tn);
        }
        else
        {
          JOptionPane.showMessageDialog
          ( HawkDisplay.getTopLevelFrame(),
            "Cannot delete non-empty container - "
            + cc.getName() + " .",
            "Warning",
            JOptionPane.WARNING_MESSAGE );
        };
      }
    }
  }

  /**
   * Searches the display tree breadth first for the first node whose text equals the container's
   * name. That node is returned only when its cluster has no hosts and no child containers. A
   * non-empty match or no match returns null, and later nodes with the same name are never
   * checked.
   */
  public DefaultMutableTreeNode isOKToDelete(ContainerComponent cc)
  {
    DefaultMutableTreeNode root = (DefaultMutableTreeNode)HawkDisplay.getTreeModel().getRoot();
    Enumeration bfe = root.breadthFirstEnumeration();
    DefaultMutableTreeNode tn;

    while(bfe.hasMoreElements())
    {
      tn = (DefaultMutableTreeNode)bfe.nextElement();

      if(tn.toString().equals(cc.getName()))
      {
        HawkNetworkCluster hNc = (HawkNetworkCluster)tn.getUserObject();

        if(hNc.getHostsList().size() == 0
           && hNc.getContainerList().size() == 0)
        {
          return(tn);
        }
        else
        {
          return(null);
        }
      }
    }

    return(null);
  }
  /**
   * Rejects a container move when the container already sits directly under newParent, or when
   * newParent is the container or lies inside it, since isNodeAncestor counts the node itself. A
   * name that locateContainer cannot find is logged and rejected.
   */
  public boolean checkOK( DefaultMutableTreeNode newParent,
                          String                 oldName )
  {
    DefaultMutableTreeNode oldParent;
    DefaultMutableTreeNode oldContainer;

    if((oldContainer = HawkEventManager.locateContainer(oldName)) != null)
    {
      oldParent = (DefaultMutableTreeNode)oldContainer.getParent();

      if(oldParent.toString().equals(newParent.toString()))
      {
        JOptionPane.showMessageDialog
                    ( HawkDisplay.getTopLevelFrame(),
                      "Send To Failed !\n"
                      + "Selection(s) already under container - "
                      + newParent.toString(),
                      "Error",
                      JOptionPane.ERROR_MESSAGE);

        return( false );
      }
      else
      if(newParent.isNodeAncestor(oldContainer))
      {
        JOptionPane.showMessageDialog
                    ( HawkDisplay.getTopLevelFrame(),
                      "Send To Failed !\n"
                      + "Selection(s) are an ancestor of container - " 
                      + oldContainer,
                      "Error",
                      JOptionPane.ERROR_MESSAGE);
        return( false );
      }
      else
      {
        return( true );
      }
    }
    else
    {
      Log.error
        ( CNAME, MsgId.MSG_ID_01, oldName );
    }

    return(false);
  }

  /**
   * Rejects a host move only when the host's current parent node has the same text as the target;
   * no other check is made.
   */
  public boolean checkOK(DefaultMutableTreeNode tn, HawkHostNode hhn)
  {
    DefaultMutableTreeNode node = hhn.getParent();

    if(node.toString().equals(tn.toString()))
    {
      JOptionPane.showMessageDialog
                  ( HawkDisplay.getTopLevelFrame(),
                    "Send To Failed !\n"
                    + "Selection(s)  already in container - "
                    + tn.toString(),
                    "Error",
                    JOptionPane.ERROR_MESSAGE );

      return(false);
    }

    return(true);
  }

  /**
   * Content events are ignored here; subclasses override the ones they need.
   */
  public void contentsChanged( ClusterContentEvent cve ) {}
  public void hostAdded( ClusterContentEvent cve ) {}
  public void containerAdded( ClusterContentEvent cve ) {}
  public void hostDeleted( ClusterContentEvent cve ) {}
  public void containerDeleted( ClusterContentEvent cve ) {}
  public void ruleBaseAdded( ClusterContentEvent cve ) {}
  public void ruleBaseDeleted( ClusterContentEvent cve ) {}
  public void ruleBaseStateCountChanged( ClusterContentEvent cve ) {}
  public void addRepository( ClusterContentEvent cve ) {}
  public void deleteRepository( ClusterContentEvent cve ) {}
  public void markRepositoryAsDead( ClusterContentEvent cve ) {}
  
  /**
   * The multicaster chains listeners, so this one field can hold any number of them.
   */
  public void addClusterViewListener( ClusterViewListener aListener )
  {
    clusterViewListener =
      HawkDisplayEventMulticaster.add( clusterViewListener, aListener );
  }

  public void removeClusterViewListener( ClusterViewListener aListener )
  {
    clusterViewListener =
      HawkDisplayEventMulticaster.remove( clusterViewListener, aListener );
  }

  protected void triggerViewOpened()
  {
    // Copying the field to a local keeps the null check and the call on the same listener even if
    // the field is reassigned in between.
    ClusterViewListener l = clusterViewListener;
    if( l != null )
    {
      ClusterViewEvent event = new ClusterViewEvent( this );
      l.viewOpened( event );
    }
  }

  protected void triggerViewClosed()
  {
    ClusterViewListener l = clusterViewListener;
    if( l != null )
    {
      ClusterViewEvent event = new ClusterViewEvent( this );
      l.viewClosed( event );
    }
  }

  /**
   * Walks up the parent chain to the first ChildFrame, retitles it and repaints it; if there is
   * none, nothing happens.
   */
  public void setTitle()
  {
    Component c = getParent();

    while( true )
    {
      if( c == null )
        break;
      else if( c instanceof ChildFrame ) {
        ChildFrame frame = (ChildFrame) c;
        setTitle( frame );
        frame.validate();
        frame.repaint();
        return;
      }

      c = c.getParent();
    }

  }

  public void setTitle( ChildFrame childFrame )
  {
    // The title is the display mode text followed directly by the cluster name, with no separator
    // added here.
    String title = getClusterViewFrame().getDisplayModeAsStrng();

    childFrame.setTitle( title + getHawkNetworkCluster().getClusterName() );
  }

  /**
   * Items pass their command to the container's cluster action listener; when that listener is
   * null, clicking the item does nothing.
   */
  protected class ContainerPopupMenuItem extends JMenuItem
  {
    ContainerPopupMenuItem( ContainerComponent hostComponent,
                            String hostCmdLabel,
                            String hostCmdCommand )
    {
      super( hostCmdLabel );

      setActionCommand( hostCmdCommand );

      ActionListener al = hostComponent.getClusterActionListener();

      if(al != null) addActionListener( al );
    }
  }

  /**
   * Host items share the node's listener and are told apart by their action command string.
   */
  protected class HostPopupMenuItem extends JMenuItem
  {
    HostPopupMenuItem( HawkHostNode hawkHostNode,
                                                   String hostCmdLabel,
                                                   String hostCmdCommand )
    {
      super( hostCmdLabel );

      setActionCommand( hostCmdCommand );

      addActionListener( hawkHostNode.getHawkHostNodeListener() );
    }
  }
  
  /**
   * The rulebase container itself is the listener; the command string tells it which item was
   * chosen.
   */
  protected class RBContainerPopupMenuItem extends JMenuItem
  {
      RBContainerPopupMenuItem( RBContainerComponent rbc,
                                                    String itemLabel,
                                                    String itemCommand )
      {
          super( itemLabel );

          setActionCommand( itemCommand );

          addActionListener(rbc);
      }
  }
  
  /**
   * The repository component itself is the listener; the command string tells it which item was
   * chosen.
   */
  protected class RepositoryPopupMenuItem extends JMenuItem
  {
      RepositoryPopupMenuItem( RepositoryComponent rc,
                                            String itemLabel,
                                            String itemCommand )
      {
          super( itemLabel );
          setActionCommand( itemCommand );
          addActionListener(rc);
      }
  }
}
