package COM.TIBCO.hawk.display.ui;

import java.awt.Cursor;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Directory node of the directory chooser's tree. The subdirectories are listed the first time
 * they are asked for; a root node is labelled with its path, other nodes with their name.
 */
public class MyTreeNode implements TreeNode
{
	static final String CNAME = MyTreeNode.class.getName();

	private DirectoryChooser _chooser;
	private MyTreeNode _parent;
	private File _dir;
	private Vector _children;

	public MyTreeNode(DirectoryChooser chooser, MyTreeNode parent, File dir)
	{
		_chooser = chooser;
		_parent = parent;
		_dir = dir;
	}

	private Vector subdirectories()
	{
		// Listed once and cached; directories created later are not seen by this node.
		if (_children == null)
		{
			_children = new Vector();
			// A wait cursor shows while the directory is listed; a null chooser skips it.
			if (_chooser != null)
				_chooser.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			File[] files = _dir.listFiles();
			// listFiles answers null for an unreadable directory or an I/O error; the node then
			// has no children.
			if (files != null)
			{
				// Sorted by path name so getChildAt and getIndex see a stable order.
				Arrays.sort(files);
				for (int i = 0; i < files.length; i++)
				{
					if (files[i].isDirectory())
						_children.addElement(new MyTreeNode(_chooser, this, files[i]));
				}
			}
			if (_chooser != null)
				_chooser.setCursor(Cursor.getDefaultCursor());
		}
		return _children;
	}

	/**
	 * Path from the root to the node named by names[index..], as far as the names match
	 * subdirectories; this node stands for names[index].
	 */
	public TreePath getPathToNode(String[] names, int index)
	{
		// Stops at the deepest match: with names {root, a, x} and no x under a, the path ends at
		// a.
		if (index + 1 < names.length)
		{
			Vector kids = subdirectories();
			for (int i = 0; i < kids.size(); i++)
			{
				MyTreeNode child = (MyTreeNode)kids.elementAt(i);
				if (child.toString().equals(names[index + 1]))
					return child.getPathToNode(names, index + 1);
			}
		}
		return getPath();
	}

	public TreePath getPath()
	{
		Vector nodes = new Vector();
		for (MyTreeNode n = this; n != null; n = n._parent)
			nodes.insertElementAt(n, 0);
		return new TreePath(nodes.toArray());
	}

	public String toString()
	{
		if (_parent == null)
		{
			File f = _dir;
			try
			{
				f = _dir.getCanonicalFile();
			}
			catch (Exception e)
			{
				// keep the path as given
			}
			return f.getPath();
		}
		return _dir.getName();
	}

	public TreeNode getChildAt(int childIndex)
	{
		return (TreeNode)subdirectories().elementAt(childIndex);
	}

	public int getChildCount()
	{
		return subdirectories().size();
	}

	public TreeNode getParent()
	{
		return _parent;
	}

	public int getIndex(TreeNode node)
	{
		return subdirectories().indexOf(node);
	}

	public boolean getAllowsChildren()
	{
		return true;
	}

	public boolean isLeaf()
	{
		// isLeaf lists the directory, so asking it of a node not yet expanded reads the disk.
		return subdirectories().isEmpty();
	}

	public Enumeration<? extends TreeNode> children()
	{
		return Collections.enumeration(subdirectories());
	}
}
