package COM.TIBCO.hawk.display.rulebase;

import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.HawkHostNode;
import COM.TIBCO.hawk.display.ui.AdvanceModalDialog;
import COM.TIBCO.hawk.display.ui.AdvanceModalDialogListener;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Hashtable;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * The RuleBaseEditorFrame class manages rulebase editors in TIB/Hawk UI
 * client.
 */
public class RuleBaseEditorFrame implements AdvanceModalDialogListener {
  /**
   * Class name held for use as a logging or diagnostic tag.
   */
  static final String CNAME = RuleBaseEditorFrame.class.getName();
  private HawkHostNode _hhn;            // hawk host node
  private AdvanceModalDialog _dlg;      // advanced modal dialog
  private boolean _remainActive;        // flag for remaining active 
  private RuleBaseEditorChild _lastChild; 
                                        // last active rulebase editor 
                                        // child
  private RuleBaseEditorChild _activeChild; 
                                        // active rulebase editor child
  private RuleBaseEditorChild _topChild;
                                        // top rulebase editor child 
  private Hashtable _frames;            // frames hash table
  private JPanel _framePanel;           // rulebase editor frame panel

  /**
   * An inner class used to associate a rulebase editor child, a frame 
   * (JPanel) and a chile panel of the frame (JPanel).
   */
  private class FrameBorder {
    public RuleBaseEditorChild parent;
    public JPanel frame;
    public JPanel panel;
    
    FrameBorder(RuleBaseEditorChild parent, JPanel frame, JPanel panel) {
      this.parent = parent;
      this.frame = frame;
      this.panel = panel;
    }
  }

  /**
   * Constructs a rulebase editor frame.
   * @param hhn the hawk host node
   * @param frame the parent frame
   * @param title the frame title
   */
  public RuleBaseEditorFrame(HawkHostNode hhn, TopLevelFrame frame, String title) {
    _hhn = hhn;
    _activeChild = null;
    _lastChild = null;
    _topChild = null;
    _remainActive = false;
    _frames = new Hashtable();

    _framePanel = new JPanel();
    _framePanel.setLayout(new BorderLayout());
    _framePanel.setBackground(Color.lightGray);
    _framePanel.setBorder(null);
    String dialogTitle = "Rulebase Editor";
    if (dialogTitle != null) {
      dialogTitle = dialogTitle + " - " + title;
    }
    // The dialog is created non-modal (last argument false), and this object receives its OK,
    // Cancel and Advance events.
    _dlg = new RuleBaseEditorFrameDialog(frame, dialogTitle, _framePanel, this, false);
    /* get close window event and call cancel */
    WindowListener listener = new WindowAdapter() {
      // Closing the window cancels every tracked editor, not just the active one, and forgets all
      // registered frames.
      public void windowClosing(WindowEvent e) {
        onBulkCancel();
      }
    };
    _dlg.addWindowListener(listener);

    // Fixed initial placement and size. Each editor border asks for 525x375, so nested borders may
    // not fit inside this size.
    _dlg.setLocation(10, 10);
    _dlg.setSize(500, 425);
  }

  /**
   * Gets a TopLevelFrame providing support for window manager functions.
   * @return a TopLevelFrame
   */
  public TopLevelFrame getFrame() {
    return _dlg.getFrame();
  }

  /**
   * Gets the Hawk host node.
   * @return the hawk host node
   */
  public HawkHostNode getHawkHostNode() {
    return _hhn;
  }

  /**
   * Enables/Disables this frame.
   * @param enabled true to enable this frame, false to disable.
   */
  public void setEnabled(boolean enabled) {
    _dlg.setEnabled(enabled);
  }

  /**
   * Shows or hides this frame.
   * @param visible true to show the frame, false to hide.
   */
  public void setVisible(boolean visible) {
    _dlg.setVisible(visible);
  }

  /**
   * Display the given panel.
   * @param panel the panel to show
   */
  public void show(JPanel panel) {
    // Only one panel is shown at a time. Whatever was shown before is removed first.
    _framePanel.removeAll();
    _framePanel.add(panel);

    _remainActive = true;

    _dlg.setVisible(true);

    if (_activeChild == _topChild) {
       _remainActive = false;
    }
    _dlg.invalidate();
    _dlg.repaint();

    // Focus is requested after the dialog is made visible, so the active editor's default field
    // gets it.
    if (_activeChild != null) {
      _activeChild.setDefaultFocus();
    }
  }

  /**
   * Show the given rulebase editor.
   * @param child a rulebase editor
   */
  public void show(
      RuleBaseEditorChild child) {
    // A null child leaves the display and the active child unchanged.
    if (child == null) {
      return;
    }
    // The active child is updated before the lookup. An unregistered child becomes active without
    // changing what is displayed.
    _activeChild = child;

    FrameBorder frameBorder = (FrameBorder) _frames.get(child);
    if (frameBorder == null) {
      return;
    }
    
    JPanel border = frameBorder.frame;
    JPanel panel = frameBorder.panel;
    // The child's own panel is put back inside its titled border, because an earlier rebuild may
    // have replaced it with a nested child's border.
    border.removeAll();
    border.add("Center", panel);
    border.invalidate();
    
    // Each ancestor's border is emptied and made to hold the previous level, so the outermost
    // border belongs to the top editor. For example, with top editor A and child B, B's border
    // holds B's panel and A's border holds B's border. A's own panel is not shown while B is
    // active.
    if (frameBorder.parent != null) {
      panel = border;
      
      // Every ancestor must be registered in _frames. A missing parent entry makes the lookup
      // return null and the next dereference fails.
      while (frameBorder.parent != null) {
        frameBorder = (FrameBorder) _frames.get(frameBorder.parent);
        border = frameBorder.frame;
        border.removeAll();
        border.add("Center", panel);
        panel = border;
      }
    }

    // The advanced button is enabled before the outermost border is displayed.
    _dlg.setAdvanced(true);
    show(border);
  }

  /**
   * Add a rulebase editor.
   * @param parent the parent of the given editor (rulebase editor)
   * @param child a rulebase editor
   * @param p the panel containing the editor
   * @param Title the title of the editor
   */
  public void show(
    RuleBaseEditorChild parent, RuleBaseEditorChild child, JPanel p,
    String Title) {
    // The previous active editor is remembered so that showLast() can return to it.
    _lastChild = _activeChild;
    _activeChild = child;
    // An editor added without a parent becomes the new top. This replaces any earlier top editor.
    if (parent == null) {
      _topChild = child;
    }
    
    TitledBorder border_frame = new TitledBorder(LineBorder.createBlackLineBorder(), Title);
    border_frame.setTitleFont(DisplayDefines.boldFont);
    
    JPanel border = new JPanel();
    border.setPreferredSize(new Dimension(525, 375));
    border.setLayout(new BorderLayout());
    border.setBackground(Color.lightGray);
    border.setBorder(border_frame);
    
    FrameBorder frameBorder = new FrameBorder(parent, border, p);
    // Entries are keyed by the child editor. Registering the same child again replaces its border
    // and panel.
    _frames.put(child, frameBorder);
    show(child);
  }

  /**
   * Brings the last child to front.
   */
  public void showLast() {
    // If there is no last child, the active child becomes null and the display stays as it is.
    _activeChild = _lastChild;
    show(_lastChild);
  }

  /**
   * Listener of ok button pressed.
   */
  public boolean onOk() {
    // With no active editor, OK reports false. Otherwise the editor's own result is returned.
    if (_activeChild == null) {
      return false;
    }
    return _activeChild.ok();
  }

  /**
   * Listener of bulk cancel (close window) event.
   */
  public void onBulkCancel() {
    // The active, last and top editors are each cancelled. When two of these fields refer to the
    // same editor, that editor is cancelled more than once.
    if (_activeChild != null) {
      _activeChild.cancel();
    }
    if (_lastChild != null) {
      _lastChild.cancel();
    }
    if (_topChild != null) {
      _topChild.cancel();
    }
    _frames.clear();
  }

  /**
   * Listener of cancel button pressed.
   */
  public void onCancel() {
    if (_activeChild == null) {
      return;
    }
    _activeChild.cancel();
  }

  /**
   * Action listener of advance button pressed.
   */
  public void onAdvance() {
    if (_activeChild == null) {
      return;
    }
    _activeChild.advanced();
  }

  /**
   * An inner class used to create an advance dialog for the frame.
   */
  class RuleBaseEditorFrameDialog extends AdvanceModalDialog {
    /**
     * Constructs a rulebase editor frame dialog.
     * @param frame the parent frame
     * @param title the frame title
     * @param dlgPanel the dialog panel
     * @param dialogListener the AdvanceModalDialogListener
     * @param modal true for a modal dialog, false otherwise
     */
    public RuleBaseEditorFrameDialog(TopLevelFrame frame, String title, JPanel dlgPanel,
                                     AdvanceModalDialogListener dialogListener,
                                     boolean modal) {
      super(frame, title, dlgPanel, dialogListener, modal);
    }

    /**
     * Enables/Disables this frame.
     * @param enable true to enable this frame, false to disable.
     */
    public void enableFrame(boolean enable) {
      /* When enabled, do nothing. */
      if (!enable) {
        // Only disabling is passed to the base dialog. A request to enable is ignored.
        super.enableFrame(false);
      }
    }
  
    /**
     * Cancels this rulebase editor frame.
     */
    public void cancel() {
      // The dialog's cancel is routed to the outer frame, which cancels only the active editor.
      RuleBaseEditorFrame.this.onCancel();
    }
  }
}
