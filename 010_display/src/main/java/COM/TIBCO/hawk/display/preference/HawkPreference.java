/*
 * Builds the preferences window, which shows four sub-panels (options, tools menu, agent host
 * commands, browser) as tabs above OK, Cancel and Default buttons. Loading and saving pass through
 * this class to each panel in the same fixed order, then to StateDefines. This class handles the
 * OverrideByDisplayFile setting itself. The window is built on the first display() and reused
 * after that, and Apply commits the panels' edits, saves, reloads and rebuilds the display's menu
 * bar.
 */
package COM.TIBCO.hawk.display.preference;

import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.HawkDisplay;
import COM.TIBCO.hawk.display.StateDefines;
import COM.TIBCO.hawk.display.ui.DialogControlPanel;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class HawkPreference extends HawkPreferenceBasePanel {

  static final String CNAME = HawkPreference.class.getName();

  private TopLevelFrame _frame;

  private HawkOptions         optionPanel;
  private HawkToolMenu        toolsMenuPanel;
  private HawkHostCmd         _hostCmdPanel;
  private HawkUrlBrowser      _urlBrowser;

  /**
   * Holds the raw OverrideByDisplayFile text; while it is null the key is not written on save.
   */
  private String overrideByDisplayFile = null;

  /**
   * The panels must exist before loadResource() runs, because loading them goes through
   * loadResource(resources); an IOException from loading is ignored.
   */
  public HawkPreference(HawkDisplay theDisplay) {

    _theDisplay = theDisplay;
    _thePreference = this;
    _frame = null;

    optionPanel     = new HawkOptions(this);
    toolsMenuPanel  = new HawkToolMenu();
    _hostCmdPanel   = new HawkHostCmd();
    _urlBrowser     = new HawkUrlBrowser(this);

    // LoadResource
    try { loadResource(); } catch (IOException e) {}
  }

  /**
   * Only the exact, case-sensitive text "yes" counts, so null, "Yes" or "true" all give false.
   */
  public boolean overrideDisplayFile() {
    if (overrideByDisplayFile!=null && overrideByDisplayFile.equals("yes"))
      return true;
    return false;
  }

  public boolean anySharedConsoleApps() {
    return (checkToolsMenuList(toolsMenuPanel.getMenuList()));
  }

  /**
   * A value in the given bundle wins; if the key is absent, HawkDisplay's resource string is used
   * instead, and a null result keeps the previous value. The panels and StateDefines are loaded
   * even when resources is null.
   */
  protected void loadResource(PropertyResourceBundle resources) {
    if (resources!=null) {
      String override=null;
      try {
        override = resources.getString("OverrideByDisplayFile");
      } catch (MissingResourceException mre) {
        override = HawkDisplay.getResourceString ("OverrideByDisplayFile");
      }
      if (override!=null)
        overrideByDisplayFile = override;
    }


    // Public Panels
    optionPanel.loadResource (resources);
    toolsMenuPanel.loadResource (resources);
    _hostCmdPanel.loadResource (resources);
    _urlBrowser.loadResource (resources);

    // Regenerate state defines
    StateDefines.loadResource(resources);
  }

  /**
   * Written in the same order that loadResource(resources) reads, and the override line only when
   * a value is set.
   */
  protected void saveResource(PrintWriter out) throws IOException {
    if (overrideByDisplayFile!=null) {
      out.println ("OverrideByDisplayFile="+overrideByDisplayFile);
    }

    optionPanel.saveResource(out);
    toolsMenuPanel.saveResource(out);
    _hostCmdPanel.saveResource(out);
    _urlBrowser.saveResource(out);

    // Save StateDefines
    StateDefines.saveResource(out);
  }

  /**
   * Called only from the first display(), so the tabbed panel is added once.
   */
  public boolean addControls() {
    add("Center", new PreferenceDialogPanel());
    return true;
  }

  class PreferenceDialogPanel extends DialogControlPanel {
    PreferenceDialogPanel() {
      super();
      addControls();
    }
    /**
     * Each panel builds its controls before it becomes a tab, and tabs are indexed in addTab
     * order, so index 0 selects Options.
     */
    public boolean addControls() {

      JTabbedPane tabbedPane = new JTabbedPane();
      tabbedPane.setFont(DisplayDefines.boldFont);
      tabbedPane.setBackground(Color.lightGray);

      optionPanel.addControls();
      toolsMenuPanel.addControls();
      _hostCmdPanel.addControls ();
      _urlBrowser.addControls ();

      tabbedPane.addTab ("Options", optionPanel);
      tabbedPane.addTab ("Tools", toolsMenuPanel);
      tabbedPane.addTab ("Agent", _hostCmdPanel);
      tabbedPane.addTab ("Browser", _urlBrowser);

        tabbedPane.setSelectedIndex (0);

      JPanel tabPanel = new JPanel ();
      tabPanel.setLayout (new BorderLayout());
      tabPanel.setBorder(DisplayDefines.emptyBorder);
      tabPanel.setBackground(Color.lightGray);
      tabPanel.add ("Center", tabbedPane);
      tabPanel.add ("South", HawkPreference.this.createButtonPanel());

      // The 365x360 bounds fit inside the fixed 375x380 frame.
      add(tabPanel, 0, 0, 365, 360);
      return true;
    }
  }


  /**
   * On the first call this builds the controls and the frame. On later calls onReset() reloads the
   * stored values, so edits that were closed without being applied are not shown again.
   */
  public void display () {
    if (_frame==null) {
      addControls ();
      setBackground(Color.lightGray);
      _frame = new HawkPreferenceDialog(HawkDisplay.getTopLevelFrame(), "TIBCO Hawk Preferences", false, this);
    } else {
      onReset();
    }
    _frame.activate();
  }

  public JMenu createMenu (String title, MenuShortcut sc) {
    return toolsMenuPanel.createMenu(title, sc);
  }

  public JMenu updateToolsMenu (JMenu toolMenu) {
    return toolsMenuPanel.updateToolsMenu(toolMenu);
  }

  public TopLevelFrame getFrame() {
    return _frame;
  }

  /**
   * If the options fail validation, the frame stays visible and in front for correction, and
   * nothing is applied.
   */
  public void onOK() {
    if (!optionPanel.checkOK()) {
      _frame.setVisible(true);
      _frame.toFront ();
      return;
    }
    onApply();
    _frame.setVisible(false);
  }
  /**
   * Each panel reverts its own edits before the window hides; nothing is reloaded or saved.
   */
  public void onCancel() {
    optionPanel.onCancel();
    toolsMenuPanel.onCancel();
    _hostCmdPanel.onCancel ();
    _urlBrowser.onCancel ();

    _frame.setVisible(false);
  }
  public void onReset() {

    // Reload Resource
    try {
      // onApply depends on this reload to refresh every panel from what was just saved.
      _resources = null;
      loadResource(); // Panels overrided
    } catch (IOException e) {}
  }
  /**
   * The order matters: the panels commit their fields, saveResource() writes them, onReset()
   * reloads them, and only then is the menu bar rebuilt so the Tools menu reflects the new
   * entries.
   */
  public void onApply() {
    optionPanel.onApply();
    toolsMenuPanel.onApply();
    _hostCmdPanel.onApply();
    _urlBrowser.onApply ();
    saveResource();

    onReset();
    _theDisplay.rebuildMenuBar();
  }
  /**
   * This changes only the panels' fields; nothing is stored until OK applies it.
   */
  public void onDefault() {
    optionPanel.onDefault();
    toolsMenuPanel.onDefault();
    _hostCmdPanel.onDefault();
    _urlBrowser.onDefault();
  }
  public void onHelp() {
    System.out.println ("Clicked on Help");
  }

  /**
   * Gives the dialog buttons a shared look, a fixed 100-wide size and their listener.
   */
  class ActionButton extends JButton {
    ActionButton(String s, ActionListener l) {
      super (s);
      addActionListener(l);
      setBackground(Color.lightGray);
      setPreferredSize (DisplayDefines.BUTTONSIZE_100);
      setBorder(DisplayDefines.raisedBorder);
    }
  }


  /**
   * Each added button routes to its matching onX handler on this preference.
   */
  public JPanel createButtonPanel() {
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout (new FlowLayout());
    buttonPanel.setBackground (Color.lightGray);

    ActionListener okListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onOK();
      }
    };
    ActionListener cancelListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onCancel();
      }
    };
    ActionListener resetListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onReset();
      }
    };
    ActionListener applyListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onApply();
      }
    };
    ActionListener defaultListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onDefault();
      }
    };
    ActionListener helpListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onHelp();
      }
    };

    buttonPanel.add (new ActionButton("OK", okListener));
    buttonPanel.add (new ActionButton("Cancel", cancelListener));
    buttonPanel.add (new ActionButton("Default", defaultListener));

    return buttonPanel;
  }

  class HawkPreferenceDialog extends TopLevelFrame {

    /**
     * The frame is fixed at 375x380 and cannot be resized. Closing the window acts as Cancel, so
     * edits that were not applied are reverted.
     */
    public HawkPreferenceDialog(Frame owner, String title, boolean modal, JPanel dlgPanel) {
      super(title);
      setBounds(100, 100, 375, 380);
      setPreferredSize (new Dimension (375, 380));
      setMinimumSize(new Dimension(375, 380));
      setMaximumSize(new Dimension(375, 380));
      setResizable(false);
      setBackground(Color.lightGray);

      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(dlgPanel, "Center");

      WindowListener l = new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          HawkPreference.this.onCancel();
        }
      };
      addWindowListener(l);
    }
  }

}
