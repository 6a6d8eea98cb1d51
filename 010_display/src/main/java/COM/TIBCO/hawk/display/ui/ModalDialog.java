/*
 * Wraps a caller-supplied component in a dialog owned by a TopLevelFrame and, by default, adds an
 * OK/Cancel button row whose actions go through a ModalDialogListener. Every constructor chains
 * down to the three-argument one, which installs the window-closing handler and fetches the shared
 * desktop manager. Showing and hiding both go through the overridden setVisible. Showing restores
 * the saved window position and calls the owner frame's setEnabled(this, false); hiding saves the
 * position, calls setEnabled(this, true) and disposes the dialog. ok and cancel set the _ok flag,
 * which isOk reports after the dialog closes.
 */
package COM.TIBCO.hawk.display.ui;

import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.HawkDisplay;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class ModalDialog extends JDialog
{
  final static String CNAME = ModalDialog.class.getName();
    
  /**
   * Shared by all dialogs and fetched lazily from the display; the first constructed dialog fills
   * it in, so instance methods can use it.
   */
  private static WorkspaceManager desktopManager = null;

  protected ModalDialogListener _dialogListener = null;

  protected TopLevelFrame _parentFrame = null;
  protected ModalDialog _parentDialog  = null;
  protected JPanel _outerPanel;

  /**
   * Set true only when ok is accepted; the constructor and cancel set it to false, so isOk after
   * closing tells whether the user confirmed.
   */
  protected boolean _ok; // Ok button
    
  /**
   * Read once when the class loads; every constructor without a frame argument uses it as the
   * owner.
   */
  protected static TopLevelFrame defaultFrame = HawkDisplay.getTopLevelFrame();

  public ModalDialog(String title, JComponent dlgPanel, ModalDialogListener dialogListener)
  {
    // Unlike the other frame-less constructors, this one makes the dialog modal.
    this(defaultFrame, title, dlgPanel, dialogListener, true, true);
  }

  public ModalDialog(String title, JComponent dlgPanel, ModalDialogListener dialogListener, boolean addButtons)
  {
    this(defaultFrame, title, dlgPanel, dialogListener, addButtons, false);
  }

  public ModalDialog(String title, JComponent dlgPanel, ModalDialogListener dialogListener, boolean addButtons, boolean modal)
  {
    this(defaultFrame, title, dlgPanel, dialogListener, addButtons, modal);
  }

  public ModalDialog(String title, JComponent dlgPanel, ModalDialogListener dialogListener, boolean addButtons, boolean modal, boolean resizable)
  {
    this(defaultFrame, title, dlgPanel, dialogListener, addButtons, modal, resizable);
  }

  public ModalDialog(TopLevelFrame frame, String title, JComponent dlgPanel, ModalDialogListener dialogListener,
                     boolean addButtons, boolean modal, boolean resizable)
  {
    this(frame, title, dlgPanel, dialogListener, addButtons, modal);
    setResizable(resizable);
  }

  public ModalDialog(TopLevelFrame frame, String title, JComponent dlgPanel, ModalDialogListener dialogListener)
  {
    this(frame, title, dlgPanel, dialogListener, true, false);
  }

  public ModalDialog(TopLevelFrame frame, String title, JComponent dlgPanel, ModalDialogListener dialogListener, boolean addButtons)
  {
    this(frame, title, dlgPanel, dialogListener, addButtons, false);
  }

  public ModalDialog(TopLevelFrame frame, String title, JComponent dlgPanel, ModalDialogListener dialogListener, boolean addButtons, boolean modal)
  {
    this(frame, title, modal);

    _dialogListener = dialogListener;

    // With buttons, dlgPanel may be null and the outer panel then holds just the button row;
    // without buttons, dlgPanel goes straight into the content pane and _outerPanel stays null.
    if (addButtons)
    {
      _outerPanel = new JPanel();
      _outerPanel.setLayout(new BorderLayout());
      _outerPanel.setBorder(DisplayDefines.emptyBorder5);
      _outerPanel.setBackground(Color.lightGray);

      if (dlgPanel != null)
        _outerPanel.add("Center", dlgPanel);
      
      _outerPanel.add("South", constructBottomControls());

      getContentPane().add(_outerPanel);
    }
    else
      getContentPane().add(dlgPanel);
  }

  public ModalDialog(TopLevelFrame frame, String title, boolean modal)
  {
    super(frame, title, modal);

    if (desktopManager == null)
        desktopManager = HawkDisplay.getDisplay().getDesktopManager();

    _parentFrame = frame;

    /* closing the window cancels the dialog and re-enables the parent dialog */
    WindowListener l = new WindowAdapter()
                       {
                         public void windowClosing(WindowEvent e)
                         {
                           ModalDialog dlg = _parentDialog;
                           cancel();
                           if (dlg != null)
                             dlg.setEnabled(true);
                         }
                       };
    addWindowListener(l);
    _ok = false;
  }

  /**
   * Only works on dialogs built with buttons; otherwise _outerPanel is null.
   */
  public void add(String position, JPanel panel)
  {
    _outerPanel.add(position, panel);
  }

  public TopLevelFrame getFrame()
  {
    return _parentFrame;
  }

  public void setParentDialog(ModalDialog dlg)
  {
    _parentDialog = dlg;
  }

  public ModalDialog getParentDialog()
  {
    return _parentDialog;
  }

  public void center(Dimension d)
  {
    center(d.width, d.height);
  }

  /**
   * Centres only when the desktop manager restored no saved position; for a 1920x1080 screen and a
   * 400x300 dialog the corner lands at (760, 390).
   */
  public void center(int width, int height)
  {
    if (!desktopManager.restoreWindowPosition(this)) 
    {
      Dimension screenSize = getToolkit().getScreenSize();
      setBounds((screenSize.width - width) / 2,
                (screenSize.height - height) / 2,
                width,
                height);
      setLocation((screenSize.width - width) / 2, (screenSize.height - height) / 2);
    }
  }

  /**
   * Keeps the current size and ignores saved positions, moving the dialog so it is centred on the
   * screen.
   */
  public void center()
  {
    Dimension screenSize = getToolkit().getScreenSize();
    Rectangle abounds = getBounds();
    setLocation((screenSize.width - abounds.width)/2, (screenSize.height - abounds.height)/2);
  }

  public void activate()
  {
    toFront();
    requestFocus();
    setVisible(true);
  }

  /**
   * The given bounds apply only when no saved position was restored; the dialog is then brought to
   * front and shown.
   */
  public void activate(int x, int y, int cx, int cy)
  {
    if (!desktopManager.restoreWindowPosition(this)) {
    setBounds(x,y,cx,cy);
    setLocation(x, y);
    }
    activate();
  }

  public void enableFrame(boolean enable)
  {
    if (_parentFrame != null)
      _parentFrame.setEnabled(this, enable);
  }

  /**
   * Every show and hide path, including ok, cancel and close, ends up here.
   */
  public void setVisible(boolean visible)
  {
    boolean  wasVisible = isVisible();

    if (desktopManager == null)
        desktopManager = HawkDisplay.getDisplay().getDesktopManager();
        
    if (visible)
    {
      // Position restore and the owner frame call happen once per showing, not on each repeated
      // setVisible(true) such as after a rejected ok.
      if (!wasVisible) {
          desktopManager.restoreWindowPosition(this);
        enableFrame(false);
      }
      super.setEnabled(visible);
      super.setVisible(visible);
    }
    else
    {
     
      // Hiding an already hidden dialog does nothing, so a cancel after close neither saves the
      // position nor disposes a second time.
      if (!wasVisible)
        return;

      // The position is saved while the dialog is still shown; the owner frame is re-enabled only
      // after the dialog is hidden, then the window is disposed.
      desktopManager.saveWindowPosition(this);
      super.setEnabled(visible);
      super.setVisible(visible);
      enableFrame(true);
      dispose();
    }
  }

  public void setPreferredSize(int x, int y)
  {
    super.setSize(x, y);
  }

  /**
   * Hides through super so the owner frame is left alone, forces resizability while applying the
   * new bounds, saves them, and restores the old resizable flag.
   */
  public void resizeDialog(int width, int height)
  {
    Point location = getLocation();
    boolean resizable = isResizable();
    boolean wasVisible = isVisible();

    super.setVisible(false);

    super.setResizable(true);
    super.setBounds(location.x, location.y, width, height);
    super.setLocation(location.x, location.y);
    desktopManager.saveWindowPosition(this);
    
    if (!resizable)
      super.setResizable(resizable);

    // Going through the overridden setVisible here runs the restore again, which picks up the
    // position just saved, and calls enableFrame(false) again.
    if (wasVisible)
      setVisible(true);
  }

  public boolean isOk()
  {
    return _ok;
  }

  /**
   * A listener whose onOk returns false keeps the dialog open and leaves _ok unchanged; with no
   * listener, OK always closes.
   */
  public void ok()
  {
    if (_dialogListener != null && !_dialogListener.onOk())
    {
      setVisible(true);
    }
    else
    {
      _ok = true;
      setVisible(false);
    }
  }

  public void close()
  {
    setVisible(false);
  }

  /**
   * onCancel is called before close, so the listener runs while the dialog is still shown.
   */
  public void cancel()
  {
    _ok = false;
    if (_dialogListener != null)
      _dialogListener.onCancel();
    close();
  }
    
  /**
   * Called from the constructor through constructBottoms, so an override runs before the
   * subclass's own fields are initialised.
   */
  public String getOKLabel() {
      return "OK";
  }
  public String getCancelLabel() {
      return "Cancel";
  }

  protected JButton constructBottom(String text, ActionListener listener)
  {
    JButton button = new JButton(text);
    button.setPreferredSize(DisplayDefines.BUTTONSIZE_75);
    button.setMargin(new Insets(5, 5, 5, 5));
    button.setBackground(Color.lightGray);
    button.setBorder(DisplayDefines.raisedBorder);
    button.addActionListener(listener);
    return button;
  }

  protected void constructBottoms(JPanel bottomPanel)
  {
      ActionListener okListener = new ActionListener ()
        {
          public void actionPerformed(ActionEvent e)
          {
            ok();
          }
        };
      JButton okButton = constructBottom(getOKLabel(), okListener);
      ActionListener cancelListener = new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            cancel();
          }
        };
      JButton cancelButton = constructBottom(getCancelLabel(), cancelListener);
      bottomPanel.add(okButton);
      bottomPanel.add(cancelButton);
  }

  protected JPanel constructBottomControls()
  {
    JPanel bottomPanel = new JPanel()
      {
        // Zero insets keep the border from adding space around the buttons, leaving only the
        // FlowLayout gaps of 5 pixels.
        public Insets getInsets()
        {
          return new Insets(0,0,0,0); // override here
        }
      };

    bottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
    bottomPanel.setBorder(DisplayDefines.lightLoweredBorder);
    bottomPanel.setBackground(Color.lightGray);
      constructBottoms(bottomPanel);
    return bottomPanel;
}

  /**
   * These message helpers delegate to the owner frame and need it to be non-null.
   */
  public void showInfoDialog(String text)
  {
    _parentFrame.showInfoDialog(text);
  }

  public void showWarningDialog(String text)
  {
    _parentFrame.showWarningDialog(text);
  }

  public void showErrorDialog(String text)
  {
    _parentFrame.showErrorDialog(text);
  }
}
