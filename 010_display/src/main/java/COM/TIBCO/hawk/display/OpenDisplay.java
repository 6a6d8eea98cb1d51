/*
 * Rebuilds the Hawk display's cluster tree, cluster windows and host entries from a serialized
 * display file, or resets them for a new empty display. A file is read by openFile into four
 * tables (containers, view objects, views and a window map); restoreDisplay then clears the tree,
 * recreates containers and hosts through the event manager, and shows each cluster window with its
 * saved data. The directory and file name are static, so the last opened location is shared by
 * every instance and seeds the next file chooser. DisplayObjectInputStream limits which classes a
 * display file may contain and rewrites some long values as they are read.
 */
package COM.TIBCO.hawk.display;

import COM.TIBCO.hawk.display.ui.ExtensionFileFilter;
import COM.TIBCO.hawk.display.ui.WorkspaceManager;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class OpenDisplay
{

	/**
	 * class name
	 */
	static final String CNAME = OpenDisplay.class.getName();

    /**
     * desktop manager
     */
	private WorkspaceManager desktopManager;

    /**
     * table to open
     */
	private Hashtable tableToOpen;

    /**
     * cluster host container table
     */
	private Hashtable clusterHostContainerTable;

    /**
     * cluster objects table
     */
	private Hashtable clusterObjectsTable;

    /**
     * cluster views table
     */
	private Hashtable clusterViewsTable;

    /**
     * windows map
     */
	private PropertyDictionary windowsMap;

    /**
     * private display
     */
	private HawkDisplay _display;

    /**
     * eventObj
     */
	private HawkEvent eventObj;

    /**
     * event manager
     */
	private HawkEventManager eventMgr;

    /**
     * dirname
     */
	private static String dirName = null;

    /**
     * filename
     */
	private static String fileName = null;

	/**
	 * Opens a new display or one chosen from a file.
	 * 
	 */
	public OpenDisplay(WorkspaceManager dm, HawkDisplay hd, HawkEvent event, boolean loadFromFile)
	{
		// The console is shut down and reinitialised around any rebuild, so the restore happens
		// between those two calls.
		desktopManager = dm;
		_display = hd;
		eventObj = event;
		eventMgr = event.getEventManager();
		setFilePath(null, null);

		if (!loadFromFile)
		{
			// openNewDisplay sets dirName to the hawk root through setFilePath; it is reset to
			// null afterwards so the next chooser opens at its default directory.
			openNewDisplay();

			dirName = null;
			fileName = "Untitled"; // Default new display name
		}
		else
		{
			openDisplayFromFile();
			// All three tables stay null when the chooser is cancelled or the file could not be
			// read, and also when the file lacks one of the keys, so in those cases the console is
			// left untouched.
			if (clusterHostContainerTable == null || clusterObjectsTable == null || clusterViewsTable == null)
			{
				return;
			}
			_display.shutDownConsole();
			restoreDisplay(event);
			_display.reInitConsole();
		}
	}

	/**
	 * Opens the display file at the given path, if it exists.
	 * 
	 */
	public OpenDisplay(WorkspaceManager dm, String fullPathName)
	{
		desktopManager = dm;

		File displayFile = new File(fullPathName);
		// getAbsolutePath includes the file name, so setFilePath strips it back off:
		// "/a/b/net.hdp" with "net.hdp" leaves dirName "/a/b/". This constructor sets no event
		// fields; restoreDisplay supplies them when it is called later.
		setFilePath(displayFile.getAbsolutePath(), displayFile.getName());
		if (!displayFile.exists())
		{
			return;
		}

		openFile(fullPathName);
	}

	/**
	 * openDisplayFromFile ...
	 * 
	 */
	public void openDisplayFromFile()
	{
		ExtensionFileFilter eff = new ExtensionFileFilter(new String[] { "hdp" }, "TIBCO Hawk Display File");

		JFileChooser fc = new JFileChooser();
		fc.setDialogType(JFileChooser.OPEN_DIALOG);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setBackground(Color.lightGray);

		if (dirName != null) // A display file has been loaded before
		{
		    fc.setCurrentDirectory(new File(dirName));
		}

		fc.addChoosableFileFilter(eff);
		fc.setFileFilter(eff);

		int retVal = fc.showOpenDialog(HawkDisplay.getTopLevelFrame());

		if (retVal == JFileChooser.APPROVE_OPTION)
		{
			File f = fc.getSelectedFile();
			// A null selection or this name ends the load with an error message and getName
			// returning null.
			if (f == null || f.getName().equals("nullnull"))
			{
				fileName = null;
				JOptionPane.showMessageDialog(HawkDisplay.getTopLevelFrame(), "Unable to open display file",
						"Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			setFilePath(fc.getCurrentDirectory().getAbsolutePath(), fc.getSelectedFile().getName());

			// dirName always ends with a separator after setFilePath, so plain concatenation gives
			// the full path.
			openFile(dirName + fileName);
			return;
		}
		// Reached when the dialog is cancelled or fails; getName then returns null.
		fileName = null;
	}

	/**
	 * openNewDisplay ...
	 * 
	 */
	public void openNewDisplay()
	{
		clusterHostContainerTable = new Hashtable();
		clusterObjectsTable = new Hashtable();
		clusterViewsTable = new Hashtable();

		// Clears the file name and falls dirName back to the hawk root, or keeps the previous
		// directory.
		setFilePath(null, null);

		desktopManager.resetContent();
		_display.shutDownConsole();
		// removeTreeElements leaves only a fresh "Agents" node under the root, which the default
		// view then drills into.
		removeTreeElements();
		_display.showDefaultView();
		HawkDisplay.drillDown("Agents");
		_display.reInitConsole();
	}

	/**
	 * openFile ...
	 * 
	 */
	public synchronized void openFile(String fullName)
	{
		try
		{
			FileInputStream fis = new FileInputStream(fullName);
			ObjectInputStream ois = new DisplayObjectInputStream(fis);

			// The file holds a single Hashtable; any key it lacks leaves the matching field null.
			tableToOpen = (Hashtable) ois.readObject();
			
			clusterHostContainerTable = (Hashtable) tableToOpen.get("Containers");
			clusterObjectsTable = (Hashtable) tableToOpen.get("ViewObjects");
			clusterViewsTable = (Hashtable) tableToOpen.get("Views");
			windowsMap = (PropertyDictionary) tableToOpen.get("WindowMap");

			ois.close();
			fis.close();
		}
		catch (FileNotFoundException fe)
		{
			// Each failure clears fileName and returns before resetContent, so the workspace keeps
			// its current windows.
			fileName = null;
			JOptionPane.showMessageDialog(HawkDisplay.getTopLevelFrame(), "Unable to open display file: " + fullName + "\n",
					"Error", JOptionPane.ERROR_MESSAGE);
			Log.error(CNAME, MsgId.MSG_ID_01, "Unable to open display file: " + fullName + " - Error: " + fe.toString());
			return;
		}
		catch (StreamCorruptedException sce)
		{
			fileName = null;
			JOptionPane.showMessageDialog(HawkDisplay.getTopLevelFrame(), "Unable to open display file: " + fullName + "\n" + sce,
					"Error", JOptionPane.ERROR_MESSAGE);
			Log.error(CNAME, MsgId.MSG_ID_02, "Unable to open display file: " + fullName + " - Error: "+ sce.toString());
			return;
		}
		catch (Exception e)
		{
			fileName = null;
			JOptionPane.showMessageDialog(HawkDisplay.getTopLevelFrame(), "Unable to open display file: " + fullName + "\n" + e,
					"Error", JOptionPane.ERROR_MESSAGE);
			Log.error(CNAME, MsgId.MSG_ID_03, "Unable to open display file: " + fullName + " - Error: "+ e.toString());
			return;
		}

		// Only reached after a successful read; the window map and view objects are handed over
		// only when present.
		desktopManager.resetContent();
		if (windowsMap != null)
			desktopManager.setWindowsMap(windowsMap);
		if (clusterObjectsTable != null)
			desktopManager.setClusterObjectsTable(clusterObjectsTable);
	}

	/**
	 * restoreDisplay ...
	 * 
	 */
	public synchronized void restoreDisplay(HawkEvent event)
	{
		// Also guards direct calls made without a prior successful openFile.
		if (clusterHostContainerTable == null || clusterObjectsTable == null || clusterViewsTable == null)
		{
			return;
		}
		// Set before removeTreeElements, which uses eventMgr and eventObj, so this works after the
		// path-only constructor too.
		eventObj = event;
		eventMgr = event.getEventManager();
		removeTreeElements();
		constructDisplay();

		Enumeration e = clusterViewsTable.keys();
		// The views table maps cluster name to its saved Integer position; the array is indexed by
		// that position, and names with no tree node or an out-of-range position leave a null
		// slot.
		HawkNetworkCluster[] hncInClusterList = new HawkNetworkCluster[clusterViewsTable.size()];
		HawkNetworkCluster hnc = null;
		while (e.hasMoreElements())
		{
			String hncName = (String) e.nextElement();
			hnc = findNetworkCluster(hncName);

			if (hnc != null)
			{
				Integer position = (Integer)clusterViewsTable.get(hncName);
				int index = position;
				// the index should always be zero or bigger.  But is not if the file is corrupted
				if (index > -1 && index < clusterViewsTable.size())
				{
					hncInClusterList[index] = hnc;
				}
			}
		}
		// cluster frame and tree node created; show the clusters in
		// reverse view order before adding their data
		Object o;
		// Iterates from the highest position down: with three clusters, slots 2, 1 and 0 are shown
		// in that order.
		int i = hncInClusterList.length;
		while (i > 0)
		{
			hnc = hncInClusterList[i - 1];
			// skip positions left empty by corrupted files
			if (hnc != null)
			{
				desktopManager.showCluster(hnc, true);
			}
			i--;
		}

		int restoreCount = 0;
		// Copies the view objects into an array so they can be restored in reverse enumeration
		// order below.
		HawkNetworkClusterData[] tobeRestoredCluster = new HawkNetworkClusterData[clusterObjectsTable.size()];
		e = clusterObjectsTable.elements();
		while (e.hasMoreElements())
		{
			o = e.nextElement();
			tobeRestoredCluster[restoreCount++] = (HawkNetworkClusterData) o;
		}
		// what if no cluster got restored at all like in the case of corrupted
		// display files ...
		e = clusterObjectsTable.elements();
		// restoreCount now equals the number of entries, so it is decremented to the last valid
		// index; with no entries it becomes -1 and the loop is skipped.
		restoreCount--;
		while (restoreCount >= 0)
		{
			HawkNetworkClusterData hncd = tobeRestoredCluster[restoreCount];
			// The frame is looked up by the data's cluster name; when none exists the entry is
			// skipped.
			ClusterViewProxy cvf = lookupFrameForCluster(hncd.getClusterName());
			if (hnc != null && cvf != null)
			{ // corrupted file check!
				hncd.restoreDataForClucter(cvf);
			}
			restoreCount--;
		}

		// show the clusters again after their data has been restored
		i = hncInClusterList.length;
		while (i > 0)
		{
			hnc = hncInClusterList[i - 1];
			if (hnc != null)
			{
				desktopManager.showCluster(hnc, true);
			}
			i--;
		}
		// The container table is emptied once the hosts and containers it described have been
		// recreated.
		clusterHostContainerTable.clear();
	}

	/**
	 * removeTreeElements ...
	 * 
	 */
	public synchronized void removeTreeElements()
	{
		DefaultTreeModel tm = HawkDisplay.getTreeModel();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tm.getRoot();
		// A root with no descendants needs no clearing, so the fresh "Agents" node is not added in
		// this case.
		DefaultMutableTreeNode nextNode = root.getNextNode();
		if (nextNode == null)
			{
			return; // has no children
			}

		// Includes the root itself; every node's user object is cast to HawkNetworkCluster and its
		// frame removed through the display's current desktop manager.
		Enumeration bfe = root.breadthFirstEnumeration();

		while (bfe.hasMoreElements())
		{
			DefaultMutableTreeNode dtn = (DefaultMutableTreeNode) bfe.nextElement();
			HawkNetworkCluster hnc = (HawkNetworkCluster) dtn.getUserObject();
			WorkspaceManager desktopManager = HawkDisplay.getDisplay().getDesktopManager();
			desktopManager.removeFrameForCluster(hnc);
		}

		root.removeAllChildren();

		((HawkNetworkCluster) root.getUserObject()).resetHashTables();

		// Notifies tree listeners of the removal before the new "Agents" child is added.
		tm.nodeStructureChanged(root);

		DefaultMutableTreeNode ar = new DefaultMutableTreeNode(new HawkNetworkCluster(eventMgr, "Agents", null));
		root.add(ar);

		// Empties the event's descriptor collection so descriptors from the previous display do
		// not remain.
		eventObj.getCollection().clearCollection();
	}

	/**
	 * constructDisplay ...
	 * 
	 */
	public void constructDisplay()
	{
		// The "Agents" entry holds the top level: String keys map to nested container tables,
		// AgentIdentifier keys to saved host nodes, and cluster data objects restore view data.
		Hashtable hawkRootTable = (Hashtable) clusterHostContainerTable.get("Agents");
		if (hawkRootTable == null)
			{
			return;
			}
		Enumeration f = hawkRootTable.keys();
		while (f.hasMoreElements())
		{
			String parentNode = "Agents";
			Object obj = f.nextElement();
			if (obj instanceof String)
			{
				hawkRootTable.get(obj);
				Hashtable ht = (Hashtable) hawkRootTable.get(obj);
				eventMgr.addNewContainer((String) obj, parentNode);
				createTreeNodesAndHosts((String) obj, ht);
			}
			else if (obj instanceof AgentIdentifier)
			{
				// A new host node is built from a cloned identifier and the saved cluster and OS
				// names, then registered, its rule bases re-added, and any repository added and
				// marked dead.
				AgentIdentifier id = (AgentIdentifier) ((AgentIdentifier) obj).clone();
				HawkHostNode hhn = (HawkHostNode) hawkRootTable.get(obj);
				HawkHostNode newNode = new HawkHostNode(id, hhn.getClusterName(), hhn.getOsName(), 100, null, null, null, eventMgr);
				eventMgr.addNewHost(newNode);
				processRuleBaseEntries(hhn.getAllRuleBases(), newNode);
				if (hhn.getRepositoryName() != null)
				{
					eventMgr.addRepository(hhn.getRepositoryName(), newNode);
					eventMgr.markRepositoryAsDead(newNode);
				}
			}
			else if (obj instanceof HawkNetworkClusterData)
			{
				ClusterViewProxy cvf = findNetworkClusterFrame(parentNode);
				HawkNetworkClusterData hncd = (HawkNetworkClusterData) obj;
				hncd.saveDataForClucter(cvf);
			}
		}
	}

	/**
	 * createTreeNodesAndHosts ...
	 * 
	 */
	public void createTreeNodesAndHosts(String pNode, Hashtable h)
	{
		// Same key handling as constructDisplay but for one nested container, recursing
		// depth-first into sub-containers with their name as the new parent.
		Enumeration f = h.keys();
		while (f.hasMoreElements())
		{
			String parentNode = pNode;
			Object obj = f.nextElement();
			if (obj instanceof String)
			{
				Hashtable ht = (Hashtable) h.get(obj);
				eventMgr.addNewContainer((String) obj, pNode);
				createTreeNodesAndHosts((String) obj, ht);
			}
			else if (obj instanceof AgentIdentifier)
			{
				AgentIdentifier id = (AgentIdentifier) ((AgentIdentifier) obj).clone();
				HawkHostNode hhn = (HawkHostNode) h.get(obj);
				HawkHostNode newNode = new HawkHostNode(id, hhn.getClusterName(), hhn.getOsName(), 100, null, null, null, eventMgr);
				eventMgr.addNewHost(newNode);
				processRuleBaseEntries(hhn.getAllRuleBases(), newNode);
				if (hhn.getRepositoryName() != null)
				{
					eventMgr.addRepository(hhn.getRepositoryName(), newNode);
					eventMgr.markRepositoryAsDead(newNode);
				}
			}
			else if (obj instanceof Long)
			{
				findNetworkClusterFrame(parentNode);
			}
			else if (obj instanceof HawkNetworkClusterData)
			{
				ClusterViewProxy cvf = findNetworkClusterFrame(pNode);
				HawkNetworkClusterData hncd = (HawkNetworkClusterData) obj;
				hncd.saveDataForClucter(cvf);
			}
		}
	}

	public void processRuleBaseEntries(Hashtable h, HawkHostNode hhn)
	{
		Enumeration e = h.keys();
		while (e.hasMoreElements())
		{
			// Each saved rule base ID is copied by name and checksum before being reported for the
			// new host with 0 as the last argument.
			RuleBaseID id = (RuleBaseID) e.nextElement();
			RuleBaseID newid = new RuleBaseID(id.getName(), id.getCheckSum());
			eventMgr.ruleBaseAdded(hhn, newid, 0);
		}
	}

	public HawkNetworkCluster findNetworkCluster(String clusterName)
	{
		DefaultTreeModel tm = HawkDisplay.getTreeModel();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tm.getRoot();
		Enumeration bfe = root.breadthFirstEnumeration();
		// Returns the first node in breadth-first order whose cluster name matches.
		while (bfe.hasMoreElements())
		{
			DefaultMutableTreeNode tn = (DefaultMutableTreeNode) bfe.nextElement();
			HawkNetworkCluster hhc = (HawkNetworkCluster) tn.getUserObject();
			if (hhc.getClusterName().equals(clusterName))
			{
				return hhc;
			}
		}
		// "HawkRoot" falls back to the root's cluster only when no node matched by name; any other
		// unmatched name gives null.
		if (clusterName.equals("HawkRoot"))
		{
			return (HawkNetworkCluster) root.getUserObject();
		}

		return null;
	}

	public ClusterViewProxy lookupFrameForCluster(String clusterName)
	{
		HawkNetworkCluster hnc = findNetworkCluster(clusterName);
		WorkspaceManager desktopManager = HawkDisplay.getDisplay().getDesktopManager();

		// hnc may be null here when the name is not in the tree; it is passed on unchanged.
		return desktopManager.lookupFrameForCluster(hnc);
	}

	public ClusterViewProxy findNetworkClusterFrame(String clusterName)
	{
		HawkNetworkCluster hnc = findNetworkCluster(clusterName);
		WorkspaceManager desktopManager = HawkDisplay.getDisplay().getDesktopManager();

		return desktopManager.getFrameForCluster(hnc);
	}

	/**
	 * setFilePath ...
	 * 
	 */
	private void setFilePath(String path, String fileNameOnly)
	{
		if (path != null)
			{ // set the filepath away from command line
			// A null path keeps the previous static dirName rather than clearing it.
			dirName = path;
			}
		fileName = fileNameOnly;

		if (dirName == null)
			{
			// By default the directory is set to Hawk root
			dirName = (String) System.getProperties().get("hawk.hawk_root");
			}

		if (fileName != null)
		{ // Check if the file extension was not given and append it
			// Example: "net" becomes "net.hdp", and with directory "/home/u" the result is dirName
			// "/home/u/" plus fileName "net.hdp".
			if (!fileName.endsWith(".hdp"))
			{
				fileName += ".hdp";
			}

			// Check to see if filename is duplicated in directory
			if (dirName.endsWith(fileName))
			{
				// Removes a trailing copy of the file name from the directory, as when a full path
				// was passed as the directory.
				dirName = dirName.substring(0, dirName.length() - fileName.length());
			}
		}

		// If no trailing slash on directory path, add it
		if (!dirName.endsWith(File.separator))
			dirName += File.separator;
	}

	/**
	 * getName ...
	 * 
	 */
	public String getName()
	{
		return fileName;
	}

	/**
	 * getPath ...
	 * 
	 */
	public String getPath()
	{
		return dirName;
	}

	/**
	 * Object stream that maps old serialVersionUIDs to the current ones.
	 * 
	 */
	class DisplayObjectInputStream extends ObjectInputStream
	{
		/**
		 * constructor
		 * 
		 */
		public DisplayObjectInputStream(InputStream in) throws IOException, StreamCorruptedException
		{
			super(in);
		}

		/**
		 * Only resolves the platform, Swing, drawing framework and Hawk classes found in display
		 * files.
		 * 
		 */
		protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
		{
			String name = desc.getName();
			int dims = 0;
			// Counts leading '[' characters, so "[[Ljava.lang.String;" gives dims 2.
			while (name.startsWith("[", dims))
				dims++;
			String base = name.substring(dims);
			// A single-letter base after array brackets, such as "[I", is a primitive array and is
			// always allowed.
			boolean primitiveArray = dims > 0 && base.length() == 1;
			if (dims > 0 && base.startsWith("L"))
				base = base.substring(1);
			// With the "L" removed the base keeps its trailing ';', which does not affect these
			// prefix checks; any other package is rejected before the class is loaded.
			if (!primitiveArray && !base.startsWith("java.") && !base.startsWith("javax.swing.")
					&& !base.startsWith("com.objectshare.") && !base.startsWith("COM.TIBCO.hawk."))
				throw new InvalidClassException(name, "Class not allowed in display file");
			return super.resolveClass(desc);
		}

		public long readLong() throws IOException
		{
			// Every long read through this stream passes here; the four listed values are replaced
			// by their paired values and any other value is returned unchanged.
			long suid = super.readLong();

			if (suid == -6622249180984482832L)
				return -7112500368493653681L;
			else if (suid == 1086865293061720476L)
				return -7162491001037714712L;
			else if (suid == 1285802310635946480L)
				return 8815421644301333727L;
			else if (suid == 9018154870455738004L)
				return -1348979690044543644L;

			return suid;
		}
	}

}
