package COM.TIBCO.hawk.display;

import COM.TIBCO.hawk.display.ui.ExtensionFileFilter;
import COM.TIBCO.hawk.display.ui.WorkspaceManager;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

/**
  * This class is used to dump the cluster display 
  */
public class SaveDisplay implements Serializable{
	static final String CNAME = SaveDisplay.class.getName();

	/**
	  * This is a constructor that takes one argument - the output filename.
	  * The file will be in BINARY format.
	  * @param - the output filename. It is a fullname including and absolute
	  * directory path.
	  * @return none
	  * @exception none
	  */
	public SaveDisplay(WorkspaceManager dm, String fullfileName) {
		desktopManager = dm;
		// dirName is static, so this uses the directory left by the last save in this process.
		if (dirName != null && !dirName.endsWith(File.separator))
			dirName = dirName+File.separator;
		saveToFile(fullfileName);
	}

	/**
	  * This is a constructor that takes two arguments. 
	  * @param - the output directory name.
	  * @param - the output filename.
	  * @return none
	  * @exception none
	  */
	public SaveDisplay(WorkspaceManager dm, String path, String nameOnly) {
		desktopManager = dm;
		// If either part of the name is missing, the user is asked to pick a file instead.
		if ((path == null) || (nameOnly == null)) {
			saveToFileFromDlg();
		}		
		else {
			dirName = path;
			fileName = nameOnly;
			if (!dirName.endsWith(File.separator))
				dirName = dirName+File.separator;
			saveToFile(dirName+fileName);
		}
	}

	/**
	  * This is a constructor that takes one argument - a display manager.
	  * This would kick up a save dialog for selecting a file to save.
	  * If a name is selected, the file will be saved. Otherwise, 
	  * the file name is cleared.
	  * @param - the display manager.
	  * @return none
	  * @exception none
	  */
	public SaveDisplay(WorkspaceManager dm) {
		desktopManager = dm;
		saveToFileFromDlg();
	}

	/**
	  * This would kick up a save dialog for selecting a file to save.
	  * If a name is selected, the file will be saved. Otherwise, 
	  * the file name is cleared.
	  * @param none
	  * @return none
	  * @exception none
	  */
	private void saveToFileFromDlg() {
		// Open a Save File Dialog here to see if the user
		// want to save the display file
		ExtensionFileFilter eff = new 
			ExtensionFileFilter(new String[] {"hdp"},"TIBCO Hawk Display File");
		JFileChooser fc = new JFileChooser();
		fc.setDialogType(fc.SAVE_DIALOG);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setBackground(Color.lightGray);
		if (dirName != null) fc.setCurrentDirectory(new File(dirName));
		fc.addChoosableFileFilter(eff);
		fc.setFileFilter(eff);
		int retVal = fc.showSaveDialog(HawkDisplay.getTopLevelFrame());
		if (retVal == JFileChooser.APPROVE_OPTION) {
			File f = fc.getSelectedFile();
			// A file named "nullnull" is treated as no selection.
			if ((f != null) && !f.getName().equals("nullnull")) {
				fileName = fc.getSelectedFile().getName();
				if(!fileName.endsWith(".hdp"))
					fileName += ".hdp";
				dirName = fc.getCurrentDirectory().getAbsolutePath();
				if (!dirName.endsWith(File.separator))
					dirName = dirName +File.separator;
				// dirName already ends in a separator here, so the path gets a doubled separator,
				// which the file system generally accepts.
				saveToFile(dirName+File.separator + fileName);
				return;
			}
		}
		// A cancelled dialog clears the shared file name, so getName returns null afterwards.
		fileName = null;
	}
	/**
	  * Save it.
	  * @param - the output filename. It is a fullname including and absolute
	  * directory path.
	  * @return none
	  * @exception none
	  */
	public synchronized void saveToFile(String fullname) {
		Exception saveException = null;
		HawkDisplay.recordProgress("Saving TIBCO Hawk Display ... please wait");
		Hashtable htAll = constructHashTable();
		FileOutputStream fos = null; 
		ObjectOutputStream oos = null;
		try {
			fos = new FileOutputStream(fullname);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(htAll);
		} catch(Exception e) {
			// A failure here is reported both in this dialog and again after the streams close,
			// since saveException is set.
			HawkDisplay.resetProgress();
			saveException = e;
			JOptionPane.showMessageDialog(HawkDisplay.getTopLevelFrame(),
				"Unable to save file - "+fullname +
				"\n"+
				"Check directory permissions or\n"+
				"existence of the directory.\n" + e, "Warning",
				JOptionPane.WARNING_MESSAGE);
		} finally {
			HawkDisplay.resetProgress();
			try {
				if (oos != null) {
					// The output is flushed and closed even after a failure; an error while
					// closing also counts as a failed save.
					oos.flush();
					oos.close();
				}
				if (fos != null) fos.close();
			} catch (Exception e1){
				saveException = e1;
			}
		}
		if (saveException != null) {
			JOptionPane.showMessageDialog(HawkDisplay.getTopLevelFrame(),
				"Unable to save file - "+fullname +
				"\n"+
				"Check directory permissions or\n"+
				"existence of the directory.\n" + saveException, "Warning",
				JOptionPane.WARNING_MESSAGE);
			// A failed save clears the shared file name, so the saved name is not kept.
			fileName = null;
		}
		
	}

	/**
	  * Construct the hashtable holding everything to be saved.
	  * @param none
	  * @return the hashtable to save
	  * @exception none
	  */
	public synchronized Hashtable constructHashTable() {
		Hashtable htAll = new Hashtable(5);
		// desktopManager may be null here; the window map is then left out of the file.
		if (desktopManager != null) desktopManager.saveWindowMap();
		// The four keys here are the layout of the saved file; whatever loads it must use the same
		// names.
		if (desktopManager != null) htAll.put("WindowMap", desktopManager.getWindowsMap());
		htAll.put("Containers", constructClusterHostContainerTable());
		htAll.put("ViewObjects", constructClusterViewObjectsTable());
		htAll.put("Views", constructClusterViewTable());
		return htAll;
	}

	/**
	  * Construct the hashtable of containers and the persistence objects
	  * of their host nodes, fetched from the tree of clusters.
	  * @param none
	  * @return the container table
	  * @exception none
	  */
	public synchronized Hashtable constructClusterHostContainerTable() {
		Hashtable clusterHostContainerTable = new Hashtable(500);
		// Now, let's recursively add all clusters in the display right here
		DefaultMutableTreeNode root = 
			HawkEventManager.locateContainer("Agents");

		// The root's own hosts are added inside this call and again by addHostsToTable; the second
		// put replaces the same keys.
		Hashtable ht = createClusterHostContainerTableForNodeX(root);
		clusterHostContainerTable.put(root.toString(), ht);
		addHostsToTable(root, ht);
		return clusterHostContainerTable;
	}
	public Hashtable createClusterHostContainerTableForNodeX(DefaultMutableTreeNode dmtn) {
		Hashtable ht = new Hashtable();
		addHostsToTable(dmtn, ht);
		Enumeration c = dmtn.children();
		while(c.hasMoreElements()) {
			DefaultMutableTreeNode next = (DefaultMutableTreeNode) c.nextElement();
			Hashtable h = createClusterHostContainerTableForNodeX(next);	
			// Each child cluster becomes a nested table under its name, next to the host entries
			// keyed by agent id.
			ht.put(next.toString(), h);	
		}
		return ht;
	}
	public void addHostsToTable(DefaultMutableTreeNode tn, Hashtable ht) {
		// Every tree node must hold a HawkNetworkCluster as its user object.
		HawkNetworkCluster hNc = (HawkNetworkCluster) tn.getUserObject();
		Hashtable hostsList = hNc.getHostsList();
		if (hostsList.size() > 0) {	
			Enumeration f = hostsList.keys();
			while(f.hasMoreElements()) {
				AgentIdentifier id = (AgentIdentifier) f.nextElement();
				HawkHostNode hhn = (HawkHostNode) hostsList.get(id);
				ht.put(id, hhn.getPersistanceObject());
			}
		}
	}

	/**
	  * Construct the hashtable of cluster view objects
	  * from the desktop manager of the display.
	  * @param none
	  * @return the cluster view objects table
	  * @exception none
	  */
	public synchronized Hashtable constructClusterViewObjectsTable() {
		return HawkDisplay.getDisplay().getDesktopManager().getClusterObjectsTable();
	}

	/**
	  * Construct the hashtable of cluster views
	  * from the desktop manager.
	  * @param none
	  * @return the cluster view table
	  * @exception none
	  */
	public synchronized Hashtable constructClusterViewTable() {
		return (desktopManager != null ? desktopManager : HawkDisplay.getDisplay().getDesktopManager()).constructClusterViewTable();
	}

	/**
	  * Find a networkcluster whose name is equal to the input string
	  * @param - the name of the network cluster
	  * @return - the network cluster searched for
	  * @exception none
	  */
	public HawkNetworkCluster findNetworkCluster(String clusterName) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) 
			HawkDisplay.getTreeModel().getRoot();
		Enumeration bfe = root.breadthFirstEnumeration();
		while (bfe.hasMoreElements()) {
			DefaultMutableTreeNode tn = 
					  (DefaultMutableTreeNode) bfe.nextElement();		
			HawkNetworkCluster hhc = (HawkNetworkCluster) tn.getUserObject();
			if (hhc.getClusterName().equals(clusterName))
				return hhc;
		}
		// "HawkRoot" falls back to the root cluster only when no node in the tree carries that
		// name.
		if (clusterName.equals("HawkRoot")) 
			return (HawkNetworkCluster) root.getUserObject();
		return null;
	}

	/**
	  * Find a network cluster frame whose associated cluster name is 
	  * equal to the input string
	  * @param the name of the network cluster
	  * @return the ClusterViewFrame associated with the network cluster searched
	  * for
	  * @exception none
	  */
	public ClusterViewProxy findNetworkClusterFrame(String clusterName) {
		return HawkDisplay.getDisplay().getFrameForCluster(findNetworkCluster(clusterName));
	}

	/**
	  * Get the name of the saved file
	  * @param - none
	  * @return - the filename
	  * @exception none
	  */
	public String getName() { return fileName; }

	/**
	  * Get the path for the saved file
	  * @param - none
	  * @return - the path
	  * @exception none
	  */
	public String getPath() { return dirName; }
	
	/**
	  * Last used directory and file name
	  */
	private static String dirName = 
		(String) System.getProperties().get("hawk.hawk_root");
	private static String fileName = null;

	private WorkspaceManager desktopManager;

}
