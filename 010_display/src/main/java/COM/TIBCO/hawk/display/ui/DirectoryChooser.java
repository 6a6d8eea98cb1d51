/*
 * Lets the user pick a directory, either by choosing it in a tree of the file system or by typing
 * a path and pressing Enter. The constructor builds the layout and starts an InitTreeThread to
 * supply the tree. Selecting in the tree writes the joined path into the text field. Pressing
 * Enter rebuilds the tree from the file-system root and selects the typed path. getDirectory shows
 * the panel in a modal dialog, and onOk checks the text before it is returned.
 */
package COM.TIBCO.hawk.display.ui;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Directory chooser panel (tree + text field).
 */
public class DirectoryChooser extends JPanel
                              implements TreeSelectionListener, KeyListener,
                                         ModalDialogListener {
  private TopLevelFrame frame;
  private JPanel MainPanel = new JPanel();
  private JScrollPane TheScrollPane = new JScrollPane();
  private JPanel TreeBuffer = new JPanel();
  private TreeNode TheRoot;
  /**
   * Screen bounds of the last selected row, kept so that row can be repainted once the selection
   * moves.
   */
  private Rectangle PrevSelPathBounds;
  protected JTextField TheFile = new JTextField();
  protected JTree TheTree;
  protected String Directory;

  public DirectoryChooser() {
    MainPanel.setLayout(new BorderLayout());
    MainPanel.add(new JLabel("Directories"), BorderLayout.NORTH);
    MainPanel.add(TheScrollPane, BorderLayout.CENTER);
    TreeBuffer.setLayout(new BorderLayout());
    TheFile.addKeyListener(this);
    setLayout(new BorderLayout());
    add(MainPanel, BorderLayout.CENTER);
    add(TheFile, BorderLayout.NORTH);
    initTree();
  }

  public JTree getTree() { return TheTree; }

  protected void adjustTree() {
    TheTree.addTreeSelectionListener(this);
    DefaultTreeCellRenderer TheRenderer = (DefaultTreeCellRenderer)TheTree.getCellRenderer();
    // Leaves get the closed-folder icon, so childless directories still look like folders.
    TheRenderer.setLeafIcon(TheRenderer.getClosedIcon());
    // The buffer holds only the current tree, so any earlier tree is removed before the new one is
    // added.
    if (TreeBuffer.getComponentCount() > 0)
      TreeBuffer.removeAll();
    TreeBuffer.add(TheTree, BorderLayout.CENTER);
    TheScrollPane.getViewport().setView(TreeBuffer);
    TreeBuffer.invalidate();
    MainPanel.validate();
  }

  public void setTree(JTree NewTree) {
    TheTree = NewTree;
    adjustTree();
  }

  /**
   * Splits an absolute path at File.separator. For "/usr/lib" the first index is 0, which yields
   * an empty first segment, so the result is ["", "usr", "lib"]. Empty input returns an empty
   * array.
   */
  private String[] getPath(String AbsPath) {
    Vector Dirs = new Vector();
    while (AbsPath.length() != 0) {
      int j = AbsPath.indexOf(File.separator);
      if (j == -1) j = AbsPath.length();
      String CurrentDir = AbsPath.substring(0, j);
      if (CurrentDir.endsWith(File.pathSeparator))
        CurrentDir += File.separator;
      Dirs.addElement(CurrentDir);
      if (j == AbsPath.length())
        break;
      AbsPath = AbsPath.substring(j+1, AbsPath.length());
    }
    String[] Ret = new String[Dirs.size()];
    Dirs.copyInto(Ret);
    return Ret;
  }

  private void initTree() {
    if (TheTree == null) {
      InitTreeThread Filler = new InitTreeThread(this);
      Filler.start();
    }
  }

  private void setPath(String path) {
    File F = new File(path, ".");
    if (F.isDirectory()) {
      File F1 = new File(F, ".");
      try {
        String aPath = new File(path).getAbsolutePath();
        String cPath = F.getCanonicalPath();

        // A typed path whose canonical form differs is only rewritten in the field. The user must
        // press Enter again to navigate to it.
        if ((cPath != null) && (!aPath.equals(cPath))) {
          // Replace the typed path with its canonical form instead of navigating
          TheFile.setText(cPath);
          return;
        }
      } catch (Exception e) {}

      // Walks up to the file-system root so the new tree covers the whole drive or volume.
      while (F1.getParent() != null)
        F1 = new File(F1.getParent());
      TheRoot = new MyTreeNode(this, null, new File(F1, "."));
      // TheTree must already be set. The old tree is detached before being replaced, and setTree
      // registers the listener on the new one.
      TheTree.removeTreeSelectionListener(this);
      setTree(new JTree(TheRoot));
      String[] TypedPath = getPath(F.getAbsolutePath());
      TreePath ThePath =  ((MyTreeNode)TheRoot).getPathToNode(TypedPath, 0);
      if (ThePath != null)
        TheTree.setSelectionPath(ThePath);
    }
  }

  public void keyPressed(KeyEvent e) {
    if (e.getKeyCode() == '\n')
      setPath(TheFile.getText());
  }

  public void keyReleased(KeyEvent e) {
  }

  public void keyTyped(KeyEvent e) {
  }

  /**
   * An empty field fails silently, while a path that is not a directory shows a message when a
   * frame is set. A valid choice also becomes the shared starting directory for prepareFilesTree.
   */
  public boolean onOk() {
    if (TheFile.getText().length() == 0) {
      return false;
    }
    Directory = TheFile.getText();
    if (Directory == null) {
      if (frame != null) {
        frame.showInfoDialog("Please specify or choose a directory!");
      }
      return false;
    }

    File F = new File(Directory, ".");
    if (!F.isDirectory()) {
      if (frame != null) {
        frame.showInfoDialog("Invalid directory: " + Directory);
      }
      Directory = null;
      return false;
    }

    defaultDir = Directory;

    return true;
  }

  public void onCancel() {
    Directory = null;
  }

  protected void setText(Object[] Path) {
    String S = "";
    for (int i = 0; i < Path.length; ++i) {
      // Joins the node strings with separators, adding none after the last one or where a string
      // already ends with one; elements "a" and "b" give "a" + separator + "b".
      S += Path[i];
      if (!S.endsWith(File.separator) && i < Path.length-1)
        S += File.separator;
    }
    TheFile.setText(S);
  }

  public void valueChanged(TreeSelectionEvent e) {
    if (TheTree.getSelectionPath() != null) {
      Object[] Path = TheTree.getSelectionPath().getPath();
      setText(Path);
      Rectangle ToRepaint = TheTree.getPathBounds(TheTree.getSelectionPath());
      if (PrevSelPathBounds != null)
        TreeBuffer.repaint(PrevSelPathBounds.x,PrevSelPathBounds.y,
                           PrevSelPathBounds.width,PrevSelPathBounds.height);
      TreeBuffer.repaint(ToRepaint.x,ToRepaint.y,
                         ToRepaint.width,ToRepaint.height);
      PrevSelPathBounds = ToRepaint;
    }
  }

  public String getDirectory(TopLevelFrame frame, String title) {
    ModalDialog md = new ModalDialog(frame, title, this, this, true, true, false) {
      public String getOKLabel() {
        return "Accept";
      }
    };
    md.center(275, 325);
    // frame is set only while the modal dialog blocks, so messages from onOk have a parent frame.
    this.frame = frame;
    md.setVisible(true);
    this.frame = null;

    if (md.isOk()) {
      return Directory;
    } else {
      return null;
    }
  }

  /**
   * Shared by every instance, and it starts from the hawk.hawk_root system property.
   */
  private static String defaultDir = null;

  public JTree prepareFilesTree() {
    if (defaultDir == null) {
      defaultDir = System.getProperty("hawk.hawk_root");
    }

    File Dirs = new File(defaultDir);
    while (Dirs.getParent() != null)
      Dirs = new File(Dirs.getParent());

    TheRoot = new MyTreeNode(this, null, new File(Dirs, "."));
    JTree Ret = new JTree(TheRoot);

    if (defaultDir != null) {
      TheFile.setText(defaultDir);
    }
    return Ret;
  }
}
