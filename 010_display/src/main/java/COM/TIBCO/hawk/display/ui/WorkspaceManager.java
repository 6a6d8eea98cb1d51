/*
 * Keeps the Swing desktop of the display in step with its clusters and persists window layout. It
 * acts as the desktop manager of its own JDesktopPane, where each ChildFrame hosts a
 * ClusterViewProxy that clusterFrames indexes by HawkNetworkCluster. Frame bounds go into
 * windowsMap under the key "WindowBounds", per cluster name or window title, and per-cluster view
 * data goes into clusterObjectsTable by cluster name. ChildFrameAdapter follows internal-frame
 * events to track the active proxy, sync the tree selection and clean up on close. resetContent
 * must run before any other member, because it creates the tables and the dictionary that the rest
 * read.
 */
package COM.TIBCO.hawk.display.ui;

import COM.TIBCO.hawk.display.ClusterView;
import COM.TIBCO.hawk.display.ClusterViewProxy;
import COM.TIBCO.hawk.display.ConsoleMessageDisplay;
import COM.TIBCO.hawk.display.HawkDisplay;
import COM.TIBCO.hawk.display.HawkEvent;
import COM.TIBCO.hawk.display.HawkNetworkCluster;
import COM.TIBCO.hawk.display.HawkNetworkClusterData;
import COM.TIBCO.hawk.display.HawkResources;
import COM.TIBCO.hawk.display.PropertyDictionary;
import COM.TIBCO.hawk.display.TreePanel;
import COM.TIBCO.hawk.display.msgdisplay.MessageDisplayHandler;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultDesktopManager;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class WorkspaceManager
	extends DefaultDesktopManager
{

static final String		CNAME = WorkspaceManager.class.getName();
private HawkDisplay		_display;
private MainFrame		mainFrame;
private JDesktopPane	desktopPane;
private ClusterViewProxy activeInternalFrame;
/**
 * Window bounds dictionary; resetContent replaces it with an empty one, and setWindowsMap can swap
 * in another.
 */
private PropertyDictionary windowsMap;
/**
 * Maps each HawkNetworkCluster to the ClusterViewProxy that shows it; a cluster has at most one
 * proxy here.
 */
private Hashtable		clusterFrames;
private ClusterView		activeView;
/**
 * Maps a cluster name to the HawkNetworkClusterData last saved for it, so a view can be refilled
 * when reopened.
 */
private Hashtable		clusterObjectsTable;
/**
 * Top-level windows that closeAllSessionWindows will close; the console warning and alert windows
 * are never added.
 */
private Vector			sessionWindows;
/**
 * Cascade offset for the next default child frame; it grows by 20 per call and returns to 0 on
 * overflow.
 */
private int				newChildX;
private int				newChildY;
private final String	WINDOWSBOUNDS = "WindowBounds";

public WorkspaceManager(HawkDisplay display, String prpFile)
{
	_display = display;
	// Must come before createMainFrame, since restoring the main frame's position reads the
	// windowsMap made here; desktopPane is still null, so no frames are closed.
	resetContent();
	mainFrame = createMainFrame();
	desktopPane = new JDesktopPane();
	desktopPane.setDesktopManager(this);
	JOptionPane.setRootFrame(mainFrame);
}

public ClusterViewProxy getActiveFrame()
{
	return (activeInternalFrame);
}

public PropertyDictionary getWindowsMap()
{
	return (windowsMap);
}

public void setWindowsMap(PropertyDictionary pd)
{
	windowsMap = pd;
}

/**
 * Writes every child frame's bounds and stacking index, then the main frame's bounds, and persists
 * the dictionary.
 */
public synchronized void saveWindowMap()
{
	JInternalFrame[] childFrames = desktopPane.getAllFrames();
	for (int i = 0; i < childFrames.length; i++)
	{
		if (childFrames[i] instanceof ChildFrame)
		{
			ChildFrame cf = (ChildFrame)childFrames[i];
			saveWindowPosition(cf, desktopPane.getPosition(cf));
		}
	}
	saveWindowPosition(mainFrame);
	windowsMap.save();
}

/**
 * The Integer value is the frame's index in getAllFrames, counted over all frames, so
 * non-ChildFrame entries still use up an index; a repeated cluster name keeps the last index.
 */
public synchronized Hashtable constructClusterViewTable()
{
	Hashtable clusterViewsTable = new Hashtable();
	JInternalFrame[] childFrames = desktopPane.getAllFrames();
	for (int i = 0; i < childFrames.length; i++)
	{
		if (childFrames[i] instanceof ChildFrame)
		{
			ChildFrame childFrame = (ChildFrame)childFrames[i];
			ClusterViewProxy cvf = (ClusterViewProxy)childFrame.getUserObject();
			HawkNetworkCluster hNc = cvf.getHawkNetworkCluster();
			clusterViewsTable.put(hNc.getClusterName(), new Integer(i));
		}
	}
	return (clusterViewsTable);
}

/**
 * Scans from the last frame index down to 1, skipping the frame of cvf, and returns the proxy of
 * the first frame found; with zero or one frame it returns null.
 */
public synchronized ClusterViewProxy getTopMostViewFrame(ClusterViewProxy cvf)
{
	JInternalFrame[] childFrames = desktopPane.getAllFrames();
	if (childFrames.length == 0)
	{
		return (null);
	}
	ChildFrame notFrame = cvf.getFrame();
	ChildFrame childFrame = null;
	for (int i = (childFrames.length - 1); (i > 0) && (childFrame == null); i--)
	{
		childFrame = (ChildFrame)childFrames[i];
		if (notFrame == childFrame)
		{
			childFrame = null;
		}
	}
	if (childFrame == null)
	{
		return (null);
	}
	return ((ClusterViewProxy)childFrame.getUserObject());
}

public MainFrame createMainFrame()
{
	// On open the stored bounds are reapplied, and on closing they are written back, so the layout
	// carries across sessions.
	WindowAdapter windowAdapter = new WindowAdapter()
	{
		public void windowOpened(WindowEvent e)
		{
			restoreWindowPosition((TopLevelFrame)e.getSource());
		}

		public void windowClosing(WindowEvent e)
		{
			saveWindowPosition((TopLevelFrame)e.getSource());
		}
	};
	MainFrame frame = new MainFrame();
	// Applied before the listener is attached, so this first restore does not depend on a window
	// event.
	restoreWindowPosition(frame);
	frame.addWindowListener(windowAdapter);
	return (frame);
}

public MainFrame getMainFrame()
{
	return (mainFrame);
}

public JDesktopPane getDesktopPane()
{
	return (desktopPane);
}

/**
 * With a null component the frame is only built and given its listener; it is neither added to the
 * desktop nor positioned.
 */
public ChildFrame createChildFrame(String title, JComponent c)
{
	ChildFrame childFrame = new ChildFrame(this, title, c);
	childFrame.addInternalFrameListener(new ChildFrameAdapter());
	if (c != null)
	{
		desktopPane.add(childFrame);
		restoreWindowPosition(childFrame);
		super.activateFrame(childFrame);
	}
	return (childFrame);
}

/**
 * Reuses the proxy already mapped to hNc, so repeated calls for one cluster yield the same proxy.
 */
private ClusterViewProxy createViewProxy(HawkNetworkCluster hNc)
{
	ClusterViewProxy frame = (ClusterViewProxy)clusterFrames.get(hNc);
	if (frame != null)
	{
		return (frame);
	}
	frame = new ClusterViewProxy(this, hNc, null);
	clusterFrames.put(hNc, frame);
	return (frame);
}

public void closeFrame(ClusterViewProxy cvf)
{
	HawkNetworkCluster hNcRemoving = cvf.getHawkNetworkCluster();
	cvf.closeView();
	if (hNcRemoving != null)
	{
		clusterFrames.remove(hNcRemoving);
	}
	ChildFrame childFrame = cvf.getFrame();
	if (childFrame != null)
	{
		// The index -1 marks that no stacking position should be reapplied when this frame is
		// restored later.
		saveWindowPosition(childFrame, -1);
		super.closeFrame(childFrame);
	}
}

public void openSessionWindow(TopLevelFrame frame)
{
	String title = frame.getTitle();
	// The console warning and alert windows are matched by title prefix and kept out of the
	// session list, so closeAllSessionWindows leaves them open.
	if (title.startsWith("Console Warning Messages"))
	{
		return;
	}
	if (title.startsWith("Alert Display"))
	{
		return;
	}
	sessionWindows.addElement(frame);
}

public void closeSessionWindow(TopLevelFrame frame)
{
	String title = frame.getTitle();
	if (title.startsWith("Console Warning Messages"))
	{
		return;
	}
	if (title.startsWith("Alert Display"))
	{
		return;
	}
	sessionWindows.removeElement(frame);
}

public synchronized void closeAllSessionWindows()
{
	// Iterating over a copy keeps the loop valid even if closing a frame leads to
	// closeSessionWindow changing the vector.
	TopLevelFrame[] frames = new TopLevelFrame[sessionWindows.size()];
	sessionWindows.copyInto(frames);
	for (int i = 0; i < frames.length; i++)
	{
		TopLevelFrame frame = frames[i];
		frame.close();
	}
}

public Rectangle getDefaultChildFrameBounds()
{
	Rectangle desktopRect = desktopPane.getBounds();
	// Before the desktop is laid out, its size is zero, so the main frame's default bounds
	// narrowed by 200 stand in.
	if ((desktopRect.width == 0) || (desktopRect.height == 0))
	{
		desktopRect = mainFrame.getDefauldBounds();
		desktopRect.width -= 200;
	}
	int x = newChildX;
	int y = newChildY;
	newChildX += 20;
	newChildY += 20;
	// Frames take three quarters of each dimension after integer division; for an 800x600 desktop
	// that is 600x450.
	int width = ((desktopRect.width / 4) * 3);
	int height = ((desktopRect.height / 4) * 3);
	// With 800 wide and 600 wide frames, x steps 0, 20, ... 200, and the call that would place one
	// at 220 wraps it to 0; y for 600 high wraps at 160.
	if ((x + width) > (desktopRect.width))
	{
		x = 0;
		newChildX = 0;
	}
	if ((y + height) > desktopRect.height)
	{
		y = 0;
		newChildY = 0;
	}
	// A desktop narrower or shorter than 4 pixels gives a zero dimension, so fixed sizes of 450
	// and 350 are used.
	if (width == 0)
	{
		width = 450;
	}
	if (height == 0)
	{
		height = 350;
	}
	return (new Rectangle(x, y, width, height));
}

public void maximizeCluster(HawkNetworkCluster hNc)
{
	ClusterViewProxy frame = (ClusterViewProxy)clusterFrames.get(hNc);
	frame.setMaximum(true);
}

private void showClusterViewProxy(HawkNetworkCluster hNc, ClusterViewProxy cvf)
{
	ChildFrame childFrame = cvf.getFrame();
	childFrame.setUserObject(cvf);
	// The frame is added and positioned only the first time; a frame already on the desktop keeps
	// its place and is only activated.
	if (desktopPane.getIndexOf(childFrame) < 0)
	{
		desktopPane.add(childFrame);
		restoreWindowPosition(childFrame);
	}
	if (childFrame != null)
	{
		super.activateFrame(childFrame);
	}
}

public ClusterViewProxy showCluster(HawkNetworkCluster hNc, boolean newFrame)
{
	HawkNetworkCluster hncShowing = null;
	if (activeInternalFrame != null)
	{
		hncShowing = activeInternalFrame.getHawkNetworkCluster();
	}
	ClusterViewProxy cvf = (ClusterViewProxy)clusterFrames.get(hNc);
	// With no proxy for hNc, no request for a new frame, and an active frame showing another
	// cluster, the active frame is reused: its view is closed and its old cluster is unmapped.
	if ((cvf == null) && (activeInternalFrame != null) && !newFrame && (hncShowing != hNc))
	{
		activeInternalFrame.closeView();
		cvf = activeInternalFrame;
		clusterFrames.remove(hncShowing);
	}
	if (cvf == null)
	{
		cvf = createViewProxy(hNc);
	}
	else
	{
		// For a proxy already showing hNc, its current data is stored in clusterObjectsTable
		// before the view is reopened.
		if (cvf.getHawkNetworkCluster() == hNc)
		{
			saveClusterObjects(cvf);
		}
		cvf.setHawkNetworkCluster(hNc);
	}
	showClusterViewProxy(hNc, cvf);
	cvf.setHawkNetworkCluster(hNc);
	cvf.openView();
	// Registering the proxy and making it active come last, after the frame is shown and the view
	// is open.
	clusterFrames.put(hNc, cvf);
	activeInternalFrame = cvf;
	return (cvf);
}

public void saveWindowPosition(ChildFrame childFrame, int at)
{
	PropertyDictionary dictionary = getWindowsMap();
	Point pt = childFrame.getLocation();
	Rectangle rect = childFrame.getBounds();
	// Stored as "x,y,width,height,at", for example "20,20,600,450,-1", under the cluster's name.
	String strRect = pt.x + "," + pt.y + "," + rect.width + "," + rect.height + "," + at;
	ClusterViewProxy cvf = (ClusterViewProxy)childFrame.getUserObject();
	HawkNetworkCluster hnc = cvf.getHawkNetworkCluster();
	dictionary.setProperty(hnc.getClusterName(), WINDOWSBOUNDS, strRect);
}

public void restoreWindowPosition(ChildFrame childFrame)
{
	PropertyDictionary dictionary = getWindowsMap();
	// Looked up by the frame title, so a saved entry is found only when the title equals the
	// cluster name it was saved under.
	String strRect = dictionary.getProperty(childFrame.getTitle(), WINDOWSBOUNDS, null);
	if (strRect == null)
	{
		childFrame.setBounds(getDefaultChildFrameBounds());
	}
	else
	{
		// The value must hold five comma-separated integers; fewer tokens or a non-numeric token
		// throws before any bounds are set.
		StringTokenizer st = new StringTokenizer(strRect, ",", false);
		int x = new Integer(st.nextToken()).intValue();
		int y = new Integer(st.nextToken()).intValue();
		int width = new Integer(st.nextToken()).intValue();
		int height = new Integer(st.nextToken()).intValue();
		int at = new Integer(st.nextToken()).intValue();
		// A stored zero width or height falls back to the cascaded default bounds.
		if ((width != 0) && (height != 0))
		{
			childFrame.setBounds(x, y, width, height);
		}
		else
		{
			childFrame.setBounds(getDefaultChildFrameBounds());
		}
		try
		{
			if (at != -1)
			{
				desktopPane.setPosition(childFrame, at);
			}
		}
		catch (Exception e)
		{
			// An unusable stored position is ignored.
		}
	}
}

public boolean saveWindowPosition(TopLevelFrame mainFrame)
{
	PropertyDictionary dictionary = getWindowsMap();
	Point pt = mainFrame.getLocation();
	Rectangle rect = mainFrame.getBounds();
	// Top-level frames store four fields without a stacking index, keyed by the title part before
	// " - ".
	String strRect = pt.x + "," + pt.y + "," + rect.width + "," + rect.height;
	dictionary.setProperty(getTitle(mainFrame.getTitle()), WINDOWSBOUNDS, strRect);
	return (true);
}

public boolean restoreWindowPosition(TopLevelFrame frame)
{
	PropertyDictionary dictionary = getWindowsMap();
	String strRect = dictionary.getProperty(getTitle(frame.getTitle()), WINDOWSBOUNDS, null);
	if (strRect == null)
	{
		Rectangle rect = frame.getDefauldBounds();
		frame.setBounds(rect);
		frame.setSize(rect.width, rect.height);
		frame.setLocation(rect.x, rect.y);
		// Returns false when no entry exists, after applying the default bounds; a stored zero
		// size also applies the defaults but returns true.
		return (false);
	}
	else
	{
		StringTokenizer st = new StringTokenizer(strRect, ",", false);
		int x = new Integer(st.nextToken()).intValue();
		int y = new Integer(st.nextToken()).intValue();
		int width = new Integer(st.nextToken()).intValue();
		int height = new Integer(st.nextToken()).intValue();
		if ((width != 0) && (height != 0))
		{
			frame.setBounds(x, y, width, height);
			frame.setSize(width, height);
			frame.setLocation(x, y);
		}
		else
		{
			Rectangle rect = frame.getDefauldBounds();
			frame.setBounds(rect);
			frame.setSize(rect.width, rect.height);
			frame.setLocation(rect.x, rect.y);
		}
		frame.validate();
	}
	return (true);
}

public boolean saveWindowPosition(ModalDialog mainFrame)
{
	PropertyDictionary dictionary = getWindowsMap();
	Point pt = mainFrame.getLocation();
	Rectangle rect = mainFrame.getBounds();
	String strRect = pt.x + "," + pt.y + "," + rect.width + "," + rect.height;
	dictionary.setProperty(getTitle(mainFrame.getTitle()), WINDOWSBOUNDS, strRect);
	return (true);
}

public boolean restoreWindowPosition(ModalDialog frame)
{
	PropertyDictionary dictionary = getWindowsMap();
	String strRect = dictionary.getProperty(getTitle(frame.getTitle()), WINDOWSBOUNDS, null);
	// Unlike the top-level frame overload, a missing entry or a stored zero size leaves the
	// dialog's bounds untouched and returns false.
	if (strRect == null)
	{
		return (false);
	}
	else
	{
		StringTokenizer st = new StringTokenizer(strRect, ",", false);
		int x = new Integer(st.nextToken()).intValue();
		int y = new Integer(st.nextToken()).intValue();
		int width = new Integer(st.nextToken()).intValue();
		int height = new Integer(st.nextToken()).intValue();
		if ((width != 0) && (height != 0))
		{
			frame.setBounds(x, y, width, height);
			frame.setLocation(x, y);
			frame.validate();
		}
		else
		{
			return (false);
		}
	}
	return (true);
}

public ClusterViewProxy lookupFrameForCluster(HawkNetworkCluster hnc)
{
	if (hnc == null)
	{
		return (null);
	}
	return ((ClusterViewProxy)clusterFrames.get(hnc));
}

/**
 * Unlike lookupFrameForCluster, this creates and registers a proxy when none exists.
 */
public ClusterViewProxy getFrameForCluster(HawkNetworkCluster hnc)
{
	return (createViewProxy(hnc));
}

/**
 * Only the mapping is dropped; the proxy's frame and view are left as they are.
 */
public void removeFrameForCluster(HawkNetworkCluster hnc)
{
	ClusterViewProxy cvf = (ClusterViewProxy)clusterFrames.get(hnc);
	clusterFrames.remove(hnc);
	cvf = null;
}

public Vector getClustersWithFrame()
{
	Vector v = new Vector();
	Enumeration e = clusterFrames.keys();
	while (e.hasMoreElements())
	{
		v.addElement(e.nextElement());
	}
	return (v);
}

public HawkDisplay getDisplay()
{
	return (_display);
}

public HawkResources getResources()
{
	return (_display.getResources());
}

public void setClusterObjectsTable(Hashtable ht)
{
	clusterObjectsTable = ht;
}

/**
 * Each open proxy's data is saved first, so the returned table reflects current views; the live
 * table is returned, not a copy.
 */
public Hashtable getClusterObjectsTable()
{
	Enumeration e = clusterFrames.elements();
	while (e.hasMoreElements())
	{
		saveClusterObjects((ClusterViewProxy)e.nextElement());
	}
	return (clusterObjectsTable);
}

public void saveClusterObjects(ClusterViewProxy cvf)
{
	HawkNetworkCluster hNcRemoving = cvf.getHawkNetworkCluster();
	HawkNetworkClusterData restoredObject = (HawkNetworkClusterData)clusterObjectsTable.get(hNcRemoving.getClusterName());
	// The previously stored entry, or null, is handed to the proxy, and whatever it returns
	// replaces the entry under the cluster name.
	HawkNetworkClusterData saveObject = cvf.getClusterData(restoredObject);
	clusterObjectsTable.put(hNcRemoving.getClusterName(), saveObject);
}

public void restoreClusterObjects(ClusterViewProxy cvf)
{
	HawkNetworkCluster hNcOpening = cvf.getHawkNetworkCluster();
	HawkNetworkClusterData restoredObject = (HawkNetworkClusterData)clusterObjectsTable.get(hNcOpening.getClusterName());
	cvf.setClusterData(restoredObject);
}

public void changeContainerName(HawkNetworkCluster hNc, String from, String to)
{
	// Read before saving in case no frame is open, then read again after the save so the renamed
	// entry carries the latest data.
	HawkNetworkClusterData ncd = (HawkNetworkClusterData)clusterObjectsTable.get(from);
	ClusterViewProxy frame = (ClusterViewProxy)clusterFrames.get(hNc);
	if (frame != null)
	{
		saveClusterObjects(frame);
		ncd = (HawkNetworkClusterData)clusterObjectsTable.get(from);
		frame.setTitle();
		clusterFrames.remove(hNc);
		clusterFrames.put(hNc, frame);
	}
	if (ncd != null)
	{
		// The data moves from the old name key to the new one; with no stored data, nothing
		// changes in the table.
		clusterObjectsTable.put(to, ncd);
		clusterObjectsTable.remove(from);
	}
}

public void resetContent()
{
	if (desktopPane != null)
	{
		JInternalFrame[] childFrames = desktopPane.getAllFrames();
		for (int i = 0; i < childFrames.length; i++)
		{
			if (childFrames[i] instanceof ChildFrame)
			{
				// The argument's static type is JInternalFrame, so this calls the inherited
				// desktop manager overload, not closeFrame(ClusterViewProxy), and no positions are
				// saved.
				closeFrame(childFrames[i]);
			}
		}
	}
	clusterFrames = new Hashtable();
	if (sessionWindows == null)
	{
		sessionWindows = new Vector();
	}
	closeAllSessionWindows();
	newChildX = 0;
	newChildY = 0;
	activeView = null;
	// Each reset starts a fresh dictionary and a fresh data table, so earlier bounds and cluster
	// data are discarded unless setWindowsMap or setClusterObjectsTable restore them.
	windowsMap = new PropertyDictionary(_display, null);
	clusterObjectsTable = new Hashtable(50);
	MessageDisplayHandler mdh = HawkEvent.getMsgDisplayHandler();
	if (mdh != null)
	{
		mdh.resetContent();
	}
	ConsoleMessageDisplay cmd = HawkEvent.getConsoleMessageDisplay();
	if (cmd != null)
	{
		cmd.resetContent();
	}
}

/**
 * Strips the suffix from the first " - ": "Alert Display - main" yields "Alert Display"; a title
 * without it is returned whole.
 */
public String getTitle(String title)
{
	int i = title.indexOf(" - ");
	if (i < 0)
	{
		return (title);
	}
	else
	{
		return (title.substring(0, i));
	}
}

/**
 * Listener added to every child frame from createChildFrame; it keeps activeInternalFrame in step
 * with frame focus and unregisters a proxy when its frame closes.
 */
class ChildFrameAdapter
	extends InternalFrameAdapter
{

	public void internalFrameOpened(InternalFrameEvent e)
	{
		ChildFrame childFrame = (ChildFrame)e.getSource();
		ClusterViewProxy cvf = (ClusterViewProxy)childFrame.getUserObject();
		if (cvf != null)
		{
			cvf.openView();
		}
	}

	public void internalFrameActivated(InternalFrameEvent e)
	{
		ChildFrame childFrame = (ChildFrame)e.getSource();
		ClusterViewProxy cvf = (ClusterViewProxy)childFrame.getUserObject();
		if (cvf != null)
		{
			// Selections are cleared before the proxy becomes active, then the cluster tree
			// selects and scrolls to the node whose name matches the proxy title.
			cvf.unselectAll();
			activeInternalFrame = cvf;
			activeInternalFrame.activateView();
			selectTreeNode(cvf);
		}
	}

	public void internalFrameDeactivated(InternalFrameEvent e)
	{
		ChildFrame childFrame = (ChildFrame)e.getSource();
		ClusterViewProxy cvf = (ClusterViewProxy)childFrame.getUserObject();
		if (cvf != null)
		{
			cvf.deactivateView();
			// The active proxy is cleared only when it is the one losing focus, so an already
			// newer activation is not undone.
			if (cvf == activeInternalFrame)
			{
				activeInternalFrame = null;
			}
		}
		desktopPane.validate();
		desktopPane.repaint();
	}

	public void internalFrameClosing(InternalFrameEvent e)
	{
		ChildFrame childFrame = (ChildFrame)e.getSource();
		ClusterViewProxy cvf = (ClusterViewProxy)childFrame.getUserObject();
		if (cvf != null)
		{
			HawkNetworkCluster hNcRemoving = cvf.getHawkNetworkCluster();
			// Position is saved with index -1 before the view closes, while the frame and its
			// cluster are still reachable.
			saveWindowPosition(childFrame, -1);
			cvf.closeView();
			if (hNcRemoving != null)
			{
				clusterFrames.remove(hNcRemoving);
			}
		}
		// Another frame is chosen as active and brought forward so the workspace keeps a focused
		// view after this one goes.
		activeInternalFrame = getTopMostViewFrame(cvf);
		if (activeInternalFrame != null)
		{
			activeInternalFrame.getFrame().moveToFront();
		}
	}

	public void internalFrameClosed(InternalFrameEvent e)
	{
		ChildFrame childFrame = (ChildFrame)e.getSource();
		ClusterViewProxy cvf = (ClusterViewProxy)childFrame.getUserObject();
		if (cvf != null)
		{
			// The proxy is detached from the closed frame, so its frame reference does not point
			// to a disposed window.
			cvf.setFrame(null);
		}

	}

	private void selectTreeNode(ClusterViewProxy cvf)
	{
		// Frames whose title matches no container node leave the tree selection unchanged.
		DefaultMutableTreeNode dmtn = HawkDisplay.getContainerNode(cvf.getTitle());

		if (dmtn != null)
		{
			JTree tree = TreePanel.getTree();
			TreePath nodePath = new TreePath(dmtn.getPath());
			tree.scrollPathToVisible(nodePath);
			tree.setSelectionPath(nodePath);
		}
	}
}
}
