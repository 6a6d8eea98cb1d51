/*
 * Callbacks PeriodGroupEditor needs from the window that opened it: the frame for error dialogs,
 * the schedules, a duplicate-name check and notice of OK or cancel.
 */
package COM.TIBCO.hawk.display.schedule;

import COM.TIBCO.hawk.config.rbengine.schedule.PeriodGroup;
import COM.TIBCO.hawk.config.rbengine.schedule.Schedules;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;

public interface
  PeriodGroupParentWindow
{
  TopLevelFrame getFrame();
  Schedules       getSchedules();
  void              clickedCancelInChildEditor();
  void              clickedOKInChildEditor(PeriodGroup periodGroup);
  boolean           hasPeriodGroupWithName(String newName);
}
