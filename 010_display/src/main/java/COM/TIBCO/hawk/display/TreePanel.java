/*
 * Builds a Swing side panel that shows network clusters in a tree under a hidden root, and turns
 * mouse clicks and popup-menu choices into view actions. A left click records the path under the
 * pointer and replaces the current view. A right click opens a popup whose items depend on whether
 * the clicked cluster already has a visible frame. Menu items route through actionPerformed to
 * newView, replaceView or closeView. Each of these first selects menuActivatedPath if set, then
 * stores the selected node's cluster in selectedNetworkCluster, then calls the display or the
 * workspace manager.
 */
package COM.TIBCO.hawk.display;

import COM.TIBCO.hawk.display.ui.WorkspaceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class TreePanel  extends JPanel implements ActionListener
{
  static final String CNAME = TreePanel.class.getName();

  /**
   * Static and shared by every instance, and each constructor call overwrites it, so getTree
   * returns the tree of the most recently built panel.
   */
  private static JTree tree;
  private JTextArea statusBar;
  /**
   * Path under the pointer at the last left click or popup. The action methods select it before
   * acting, and actionPerformed clears it after each command.
   */
  private TreePath menuActivatedPath;
  private int mouseClicked;
  /**
   * Cluster of the last non-null selection, kept when the selection becomes empty so that later
   * actions still have a target.
   */
  private HawkNetworkCluster selectedNetworkCluster;
  private WorkspaceManager desktopManager;

  private HawkDisplay _display;
  private JScrollPane scrollpane;


  private static final String newViewCmd = "newView";
  private static final String replaceViewCmd = "replaceView";
  private static final String activateViewCmd = "activateView";
  private static final String closeViewCmd = "closeView";

  /**
   * Matched to defaultPopUpCmds by index. getPopupMenu shows indices 0 and 1 when the cluster has
   * no visible frame, and 2 and 3 otherwise; an empty label would become a separator.
   */
  private String[] defaultPopUpLabels = {"New View",
                                         "Replace current View",
                                         "Activate View",
                                         "Close View"};

  private String[] defaultPopUpCmds = {newViewCmd,
                                       replaceViewCmd,
                                       activateViewCmd,
                                       closeViewCmd};

  public TreePanel(HawkDisplay display, WorkspaceManager dm)
  {
    _display = display;
    desktopManager= dm;
    setLayout(new BorderLayout());
    setBorder(DisplayDefines.loweredBorder);

    // The hidden root holds a cluster with null arguments, so only the "Agents" node and its
    // descendants appear, each with a handle.
    DefaultMutableTreeNode inv = new DefaultMutableTreeNode(new HawkNetworkCluster (null,"HawkInvisible",null));
    DefaultMutableTreeNode top = new DefaultMutableTreeNode(new HawkNetworkCluster (_display.getEvent().getEventManager(),"Agents",null));
    inv.add(top);
    tree = new JTree(inv);
    tree.setCellRenderer(new StackedBar());
    tree.setShowsRootHandles(true);
    tree.setRootVisible (false);
    tree.setBackground (new Color(215,215,215));
    tree.setRowHeight (31);
    tree.getSelectionModel().setSelectionMode (TreeSelectionModel.SINGLE_TREE_SELECTION);

    scrollpane = new JScrollPane();
    // The panel's own getPreferredSize reports a width of 200, separate from this 225 set on the
    // scroll pane.
    scrollpane.setPreferredSize( new Dimension(225, getMaximumSize().height));

    scrollpane.getViewport().add(tree);
    add("Center", scrollpane);
    selectedNetworkCluster = null;
    menuActivatedPath = null;

    addTreeSelectionListener();
    addMouseListener();
  }

  /**
   * Add listener to track tree selection change
   */
  public void addTreeSelectionListener()
  {
    TreeSelectionListener l = new TreeSelectionListener()
    {
      public void valueChanged(TreeSelectionEvent e)
      {
        // do not want to loose this selection if getSelectedNode() returns
        // a null value for selected node which is used in other places.
        DefaultMutableTreeNode item = getSelectedNode();
        if (item != null) {
          selectedNetworkCluster = (HawkNetworkCluster) item.getUserObject();
        }
      }
    };
    getTree().addTreeSelectionListener(l);
  }

  public void onMouseLeftClick(MouseEvent e) {
    // On empty tree space this is null, and replaceView then acts on the current selection
    // instead.
    menuActivatedPath = getTree().getPathForLocation(e.getX(),e.getY());
    replaceView();
  }

  public void onMouseRightClick(MouseEvent e) {
    showMenu(e.getX(),e.getY());
  }

  public void	onMouseDoubleClick(MouseEvent e) {
  }

  /**
   * Add mouse listener for tree button press
   */
  public void addMouseListener() {
     MouseAdapter treeMouseListener = new MouseAdapter()
     {
       public void mouseClicked(MouseEvent e)
       {
         // Either the third button or the platform popup trigger counts as a right click, so the
         // menu opens on any platform's convention.
         if ( ( (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) ||
              e.isPopupTrigger())
         {
           onMouseRightClick(e);
         }
         else
         {
           // Only a count of exactly 2 reaches the empty double-click handler. Counts 1 and 3 or
           // more go to onMouseLeftClick, and the first click of a double click already ran
           // replaceView with count 1.
           mouseClicked = e.getClickCount();
           if( mouseClicked == 2) {
             onMouseDoubleClick(e);
           } else {
             onMouseLeftClick(e);
           }
         }
       }
    };
    getTree().addMouseListener(treeMouseListener);
  }

  public Dimension getPreferredSize()
  {
    // The width is fixed and the height follows the maximum size, so only the horizontal extent is
    // constrained.
    return new Dimension(200, super.getMaximumSize().height);
  }

  public Dimension getMinimumSize()
  {
    return new Dimension(100, super.getMaximumSize().height);
  }

  protected DefaultMutableTreeNode getSelectedNode() {
    TreePath selPath = tree.getSelectionPath();

    if (selPath != null) {
      return (DefaultMutableTreeNode)
        selPath.getLastPathComponent();
    }

    return null;
  }

  protected TreePath getSelectionPath() {
    return tree.getSelectionPath();
  }

  public static JTree getTree() {
    return tree;
  }

  public JPopupMenu getPopupMenu(HawkNetworkCluster hnc) {
    JPopupMenu popUpMenu = new JPopupMenu();
    JMenuItem mi;

    ClusterViewProxy viewFrame = desktopManager.lookupFrameForCluster(hnc);
    int menuFirst, menuLast;
    // For example, a cluster with a visible frame gets "Activate View" and "Close View"; one
    // without gets "New View" and "Replace current View".
    if (viewFrame != null && viewFrame.isVisible())
    {
      menuFirst = 2;
      menuLast = defaultPopUpLabels.length;
    }
    else{
      menuFirst = 0;
      menuLast =2;
    }
    for (int i = menuFirst; i < menuLast; i++) {
        if (defaultPopUpLabels[i].equals("")) {
           popUpMenu.addSeparator();
        }
        else {
          mi = new  JMenuItem(defaultPopUpLabels[i]);
          mi.setActionCommand(defaultPopUpCmds[i]);
          mi.addActionListener(this);
          popUpMenu.add(mi);
        }
    }
    popUpMenu.pack();
    return popUpMenu;
  }


  public void actionPerformed(ActionEvent event) {
       String cmd = event.getActionCommand();

       // Activate and replace both go through replaceView, so they behave the same.
       if (cmd == newViewCmd) {
         newView();
       }
       else if (cmd == replaceViewCmd) {
         replaceView();
       }
       else if (cmd == activateViewCmd) {
         replaceView();
       }
       else if (cmd == closeViewCmd) {
         closeView();
       }
       else if (cmd.equals("showAlerts")) {
       }
       // Cleared after every command, so the next action uses the tree's own selection unless a
       // click sets the path again.
       menuActivatedPath =null;
  }

  public void newView() {
    if (menuActivatedPath != null) {
        getTree().setSelectionPath(menuActivatedPath);
    }
    // Unlike replaceView and closeView, this returns when nothing is selected rather than falling
    // back to the earlier cluster. It passes true where replaceView passes false.
    DefaultMutableTreeNode item = getSelectedNode();
    if (item != null) {
      selectedNetworkCluster = (HawkNetworkCluster) item.getUserObject();
    }
    else {
      return;
    }
    if (selectedNetworkCluster != null) {
        _display.activateView(selectedNetworkCluster, true);
    }
  }

  public void replaceView() {

    if (menuActivatedPath != null) {
        getTree().setSelectionPath(menuActivatedPath);
    }
    DefaultMutableTreeNode item = getSelectedNode();
    if (item != null) {
      selectedNetworkCluster = (HawkNetworkCluster) item.getUserObject();
    }
    if (selectedNetworkCluster != null) {
        _display.activateView(selectedNetworkCluster, false);
    }
  }
  public void closeView() {
    if (menuActivatedPath != null) {
        getTree().setSelectionPath(menuActivatedPath);
    }
    DefaultMutableTreeNode item = getSelectedNode();
    if (item != null) {
      selectedNetworkCluster = (HawkNetworkCluster) item.getUserObject();
    }
    if (selectedNetworkCluster != null) {
        // The menu offers this command only when lookupFrameForCluster found a visible frame for
        // the clicked cluster.
        ClusterViewProxy viewFrame = desktopManager.getFrameForCluster(selectedNetworkCluster);
        viewFrame.deactivateFrame();
    }
  }
  public void showMenu(int x, int y)
  {
    menuActivatedPath = getTree().getPathForLocation(x, y);
    if (menuActivatedPath != null) {
        // The click point is in tree coordinates, but the menu is placed relative to this panel,
        // so the viewport's scroll offset is subtracted. For example, a click at y=400 with the
        // view scrolled to y=300 shows the menu at y=100.
        Point point = scrollpane.getViewport().getViewPosition();
        x -= point.x;
        y -= point.y;
        DefaultMutableTreeNode clickedNode =
                     (DefaultMutableTreeNode) menuActivatedPath.getLastPathComponent();
        getPopupMenu((HawkNetworkCluster)clickedNode.getUserObject()).show(this, x, y);
    }
  }
}
