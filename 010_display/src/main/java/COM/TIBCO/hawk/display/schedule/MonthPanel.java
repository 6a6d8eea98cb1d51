/*
 * Lets the user choose which months a schedule Period includes, using twelve toggle buttons in a
 * 2×6 grid plus a menu button of quick selections next to the period text field. Each button's
 * starting state comes from the period's isIncluded, called with 3 and the month index 0–11. Each
 * state change of a button is forwarded to the listener's onMonthChanged. Menu commands and
 * setSchedulePeriod only set buttons, so the listener learns of those changes through the same
 * change events.
 */
package COM.TIBCO.hawk.display.schedule;

import COM.TIBCO.hawk.config.rbengine.schedule.Period;
import COM.TIBCO.hawk.display.ui.DialogControlPanel;
import COM.TIBCO.hawk.display.ui.MenuButton;
import COM.TIBCO.hawk.display.ui.MenuButtonListener;

import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class MonthPanel extends DialogControlPanel implements MenuButtonListener
{
  final static String CNAME = MonthPanel.class.getName();
  
  private String [] monthString =
  { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

  /**
   * Labels and cmds correspond by position; for example, "2nd Quarter" issues "2ndQ".
   */
  private String [] labels = {
    "1st Quarter", "2nd Quarter", "3rd Quarter", "4th Quarter",
    "-", "Select All", "Toggle Selection", "Unselect" };
  private String [] cmds = { "1stQ", "2ndQ", "3rdQ", "4thQ",
			     "-", "selectall", "toggleselection", "unselect" };
  
  private PeriodChangeListener _periodChangeListener;
  private Period               _schedulePeriod;
  private MonthButton []       _monthButton;
  private JTextField           _textPeriod;

  MonthPanel (PeriodChangeListener periodChangeListener,
              JTextField textPeriod)
  {
    _periodChangeListener = periodChangeListener;
    // Must be set before the buttons are created, because each MonthButton reads it in its
    // constructor.
    _schedulePeriod = _periodChangeListener.getSchedulePeriod ();
    _textPeriod = textPeriod;
    
    _monthButton = new MonthButton[12];
    int i = 0;
    for (; i < 12; i++)
      _monthButton[i] = new MonthButton(i);
    setBorder (new TitledBorder (new EtchedBorder(),
                                 "Month"));
    addControls ();
  }
  
  protected boolean addControls ()
  {
    add (_textPeriod, 5, 0, 380, 20);
    add (new MenuButton (this), 395, 0, 20, 20);
    add (createControlPanel(), 5, 25, 415, 40);
    return true;
  }
  
  public JPanel createControlPanel()
  {
    JPanel panel = new JPanel ();
    panel.setLayout (new GridLayout (2, 6));
    for (int i = 0; i < 12; i++)
      panel.add (_monthButton [i]);
    return panel;
  }
  
  /**
   * Resyncs each button from the new period. Buttons whose state differs fire change events, so
   * the listener is called back with the values just read.
   */
  public void setSchedulePeriod (Period sp)
  {
    _schedulePeriod = sp;
    for (int i = 0; i < 12; i++)  {
      _monthButton [i].setSelected (_schedulePeriod.isIncluded (3, i));
    }
  }
  
  public String [] getActionLabels ()
  {
    return labels;
  }
  public String [] getActionCmds ()
  {
    return cmds;
  }
  
  public void actionPerformed (ActionEvent e)
  {
    String cmd = e.getActionCommand();
    int i=0;
    // Each quarter command selects exactly three months and clears the other nine; for example,
    // "3rdQ" selects indices 6–8 (Jul–Sep).
    if (cmd.equals ("1stQ"))  {
      for (i=0; i < 3; i++)
        selectMonth(i);
      for (i=3; i < 12; i++)
        unselectMonth(i);
    } else if (cmd.equals ("2ndQ"))  {
      for (i=0; i < 3; i++)
        unselectMonth(i);
      for (i=3; i < 6; i++)
        selectMonth(i);
      for (i=6; i < 12; i++)
        unselectMonth(i);
    } else if (cmd.equals ("3rdQ"))  {
      for (i=0; i < 6; i++)
        unselectMonth(i);
      for (i=6; i < 9; i++)
        selectMonth(i);
      for (i=9; i < 12; i++)
        unselectMonth(i);
    } else if (cmd.equals ("4thQ"))  {
      for (i=0; i < 9; i++)
        unselectMonth(i);
      for (i=9; i < 12; i++)
        selectMonth(i);
    } else if (cmd.equals ("toggleselection"))  {
      for (i=0; i < 12; i++)
        toggleMonth(i);
    } else if (cmd.equals ("selectall"))  {
      for (i=0; i < 12; i++)
        selectMonth(i);
    } else if (cmd.equals ("unselect"))  {
      for (i=0; i < 12; i++)
        unselectMonth(i);
    }
  }
  
  public void toggleMonth (int month)
  {
    _monthButton[month].setSelected (!_monthButton[month].isSelected());
  }
  public void selectMonth (int month)
  {
    _monthButton[month].setSelected (true);
  }
  public void unselectMonth (int month)
  {
    _monthButton[month].setSelected (false);
  }
  
  class MonthButton extends JToggleButton implements ChangeListener {
    int month;
    MonthButton (int month)
    {
      this.month = month;
      setMargin (new Insets(0, 0, 0, 0));
      String label = "";
      setText (
        label +
        monthString [month]);
      setSelected (_schedulePeriod.isIncluded (3, month));
      // The listener is added after the initial setSelected, so building the buttons reports
      // nothing. A Swing ChangeListener also fires on press and rollover changes, so
      // onMonthChanged can receive the same value repeatedly.
      addChangeListener (this);
    }
    public void stateChanged (ChangeEvent e)
    {
      _periodChangeListener.onMonthChanged (month, isSelected());
    }
  }
}
