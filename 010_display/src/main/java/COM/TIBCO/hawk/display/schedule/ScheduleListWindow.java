/*
 * Runs the schedule editor window for one agent or one repository. The window keeps a working
 * Schedules set, edited through the Schedules and Period Groups tabs, and a cloned baseline;
 * comparing the two decides whether Apply is enabled and whether closing or loading asks first. On
 * construction the window is built, shown and suspended while GetSchedules fetches the set, and
 * onSchedulesRetrieved re-enables it and resets the baseline. Menu actions go to the selected tab,
 * files are read and written as XML, and apply or distribute hands the working set to
 * SendSchedules threads.
 */
package COM.TIBCO.hawk.display.schedule;

import COM.TIBCO.hawk.config.rbengine.RBEConfigObjectAttributes;
import COM.TIBCO.hawk.config.rbengine.schedule.Attributes;
import COM.TIBCO.hawk.config.rbengine.schedule.PeriodGroup;
import COM.TIBCO.hawk.config.rbengine.schedule.Schedule;
import COM.TIBCO.hawk.config.rbengine.schedule.ScheduleException;
import COM.TIBCO.hawk.config.rbengine.schedule.Schedules;
import COM.TIBCO.hawk.config.rbengine.schedule.SchedulesXML;
import COM.TIBCO.hawk.config.rbengine.schedule.impl.ScheduleMinutesInDay;
import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.HawkHostNode;
import COM.TIBCO.hawk.display.RepositoryComponent;
import COM.TIBCO.hawk.display.RepositoryData;
import COM.TIBCO.hawk.display.SendToTreeWidget;
import COM.TIBCO.hawk.display.ShowMessageDialog;
import COM.TIBCO.hawk.display.StateDefines;
import COM.TIBCO.hawk.display.StatusProgressPanel;
import COM.TIBCO.hawk.display.ui.ExtensionFileFilter;
import COM.TIBCO.hawk.display.ui.ModalDialogParentFrame;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ScheduleListWindow implements ModalDialogParentFrame {
	static final String CNAME = ScheduleListWindow.class.getName();
	private TopLevelFrame _frame;
	private ScheduleListActionManager _actionManager;
	private StatusProgressPanel _statusArea = null;
	/**
	 * Set edited by the tabs; updateApplyStatus overwrites its schedules and period groups from
	 * the tab lists.
	 */
	private Schedules _workingSchedules;
	/**
	 * Baseline copy taken at load and after apply; anyThingChanged compares the working set
	 * against it.
	 */
	private Schedules _cloneSchedules;
	private int _editedIndex;
	private HawkHostNode _hawkHostNode;
	private RepositoryComponent _repositoryComp;
	private ScheduleListTab _scheduleListTab;
	private PeriodGroupListWindow _periodGroupListTab;
	/**
	 * Tab selected last, kept current by the tabbed pane's change listener; create, edit, derive
	 * and delete act on it.
	 */
	Component _currentTab;
	/**
	 * Static, so every window starts its file choosers in the last directory any of them used; it
	 * starts from the hawk.hawk_root system property and may be null.
	 */
	public static String _dirName = System.getProperty("hawk.hawk_root");
	/**
	 * Results returned by checkScheduleForImport; they are bit values but are only compared for
	 * equality.
	 */
	private final int IMPORT_YES = 0x01;
	private final int IMPORT_YESALL = 0x02;
	private final int IMPORT_NO = 0x04;
	private final int IMPORT_NOALL = 0x08;
	private final int IMPORT_CANCEL = 0x10;
	private static final String OPTION_YES = "Yes";
	private static final String OPTION_NO = "No";

	public ScheduleListWindow(HawkHostNode hhn) {
		initialize(hhn, null);
	}

	public ScheduleListWindow(RepositoryComponent rc) {
		initialize(rc.getHawkHostNode(), rc);
	}

	/**
	 * Order matters: the action manager must exist before constructFrame asks it for the menu bar,
	 * and the frame must exist before suspend disables it.
	 */
	public void initialize(HawkHostNode hhn, RepositoryComponent rc) {

		_repositoryComp = rc;
		_hawkHostNode = hhn;
		_editedIndex = -1;

		_actionManager = new ScheduleListActionManager(this);
		_workingSchedules = new Schedules();
		// The stamp is set before cloning, so an empty window starts with Apply disabled because
		// the baseline matches the working set.
		updateLastModification(_workingSchedules);
		// This runs before constructFrame, so a failed clone shows its dialog with a null frame,
		// and enableWindow then returns early.
		_cloneSchedules = cloneSchedules(_workingSchedules);

		constructFrame();
		display();
		// The window stays disabled until onSchedulesRetrieved calls activate.
		suspend();
		ScheduleMinutesInDay.setUseMilitaryTime(StateDefines.getUseMilitaryTime());

		if (_repositoryComp != null) {
			new GetSchedules(this, _repositoryComp);
		} else {
			new GetSchedules(this, _hawkHostNode);
		}
	}

	public HawkHostNode getHawkHostNode() {
		return _hawkHostNode;
	}

	public Schedules getSchedules() {
		return _workingSchedules;
	}

	public boolean isHostRepository() {
		return _repositoryComp != null;
	}

	/**
	 * Returns true in every case, including for an agent window.
	 */
	public boolean hasRepository() {
		return true;
	}

	public void constructFrame() {
		String title;
		if (_repositoryComp == null) {
			title = "Schedules From Agent - " + _hawkHostNode.getName();
		} else {
			title = "Schedules From Repository - " + _repositoryComp;
		}
		_frame = new SLWFrame(title);
		_frame.setJMenuBar(_actionManager.getMenuBar());

		_statusArea = new StatusProgressPanel(200, 150);

		_scheduleListTab = new ScheduleListTab(this);
		_periodGroupListTab = new PeriodGroupListWindow(this);

		_currentTab = _scheduleListTab;

		JTabbedPane _tabbedPane = new JTabbedPane();
		_tabbedPane.setFont(DisplayDefines.boldFont);
		_tabbedPane.addTab("Schedules", _scheduleListTab);
		_tabbedPane.addTab("Period Groups", _periodGroupListTab);

		ChangeListener changeListener = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				JTabbedPane tab = (JTabbedPane) e.getSource();
				int index = tab.getSelectedIndex();
				// Switching tabs is all it takes to retarget the shared create, edit, derive and
				// delete actions.
				_currentTab = tab.getComponentAt(index);
			}
		};

		_tabbedPane.addChangeListener(changeListener);
		_tabbedPane.setSelectedIndex(0);

		JPanel contentPane = new JPanel();

		contentPane.setLayout(new BorderLayout());
		contentPane.setBackground(Color.lightGray);
		contentPane.add("Center", _tabbedPane);
		contentPane.add("South", _statusArea);

		_frame.getContentPane().add(contentPane);
	}

	public void addExtraButtons(JPanel buttonPanel) {
		_actionManager.addExtraButtons(buttonPanel, "SchedulesToolBar");
	}

	public void display() {
		// Opens at the screen's top-left corner with a size of 525 by 400.
		_frame.activate(0, 0, 525, 400);
	}

	public void close() {
		_frame.close();
	}

	/**
	 * The null check covers dialogs shown during initialize, before constructFrame has created the
	 * frame.
	 */
	protected void enableWindow() {
		if (_frame == null) {
			return;
		}
		_frame.setEnabled(true);
		_frame.activate();
		_frame.toFront();
	}

	public TopLevelFrame getFrame() {
		return _frame;
	}

	public void suspend() {
		_actionManager.disableSuspendedActions();
		_frame.setEnabled(false);
	}

	public void activate() {
		_actionManager.enableSuspendedActions();
		enableWindow();
	}

	protected void clickedOKInPropertyWindow() {
		updateApplyStatus();
	}

	protected void clickedCancelInPropertyWindow() {

	}

	/**
	 * The window is reactivated before the data is replaced. Cloning the retrieved set makes it
	 * the new baseline, so a freshly loaded set leaves Apply disabled.
	 */
	public void onSchedulesRetrieved(Schedules schedules) {
		activate();
		_workingSchedules = schedules;
		_cloneSchedules = cloneSchedules(_workingSchedules);
		_scheduleListTab.onSchedulesChanged(_workingSchedules);
		_periodGroupListTab.onSchedulesChanged(_workingSchedules);
		updateApplyStatus();
	}

	protected StatusProgressPanel getStatusArea() {
		return _statusArea;
	}

	public void loadSchedules() {
		loadSchedulesFromFile();
	}

	public void saveSchedules() {
		saveSchedulesToFile();
	}

	public void loadSchedulesFromFile() {
		ExtensionFileFilter eff = new ExtensionFileFilter(new String[] { "hsf" },
				"TIBCO Hawk Schedule File");

		JFileChooser fc = new JFileChooser();

		fc.setDialogType(JFileChooser.OPEN_DIALOG);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setBackground(Color.lightGray);

		if (_dirName != null)
			fc.setCurrentDirectory(new File(_dirName));

		fc.addChoosableFileFilter(eff);
		fc.setFileFilter(eff);

		int retVal = fc.showOpenDialog(_frame);
		if (retVal == JFileChooser.APPROVE_OPTION) {
			File f = fc.getSelectedFile();
			// A selected name equal to the literal "nullnull" is rejected the same way as a
			// missing file.
			if (f == null || !f.exists() || f.getName().equals("nullnull")) {
				showMessageDialog("Unable to load schedule definitions from file !", "Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			// The chosen directory is remembered for every later chooser, even if the load then
			// fails.
			_dirName = fc.getCurrentDirectory().getAbsolutePath();
			String fileName = fc.getSelectedFile().getName();
			openSchedulesFromFile(_dirName + File.separator + fileName);
		}

	}

	/**
	 * Returns null after showing an error dialog if the file can't be read or parsed, and callers
	 * treat null as abort.
	 */
	public Schedules loadSchedulesFromFile(String scheduleFile) {
		try {
			FileReader fis = new FileReader(scheduleFile);
			return new Schedules(fis);
		} catch (Exception coe) {
			showError("Failed to load schedules from file: " + scheduleFile + "\n\n"
					+ coe.toString());
			return null;
		}
	}

	public void openSchedulesFromFile(String scheduleFile) {
		// The prompt appears only when the current set has schedules and differs from the
		// baseline; an empty or unchanged set is replaced without asking.
		if (_workingSchedules != null && _workingSchedules.getSchedules().length > 0
				&& anyThingChanged()) {
			String message = "Current schedules will be replaced.\n\nDo you want to continue?";
			String[] options = { "Yes", "Cancel" };
			int result = JOptionPane.showOptionDialog(_frame, message, "Warning",
					JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options,
					options[0]);
			// Choosing Cancel or closing the dialog gives something other than YES_OPTION, so the
			// load is abandoned.
			if (result != JOptionPane.YES_OPTION) {
				return;
			}
		}

		Schedules schedulesLoaded = loadSchedulesFromFile(scheduleFile);

		if (schedulesLoaded == null) {
			return;
		}

		// The baseline is not reset, so a loaded file that differs from the agent's set leaves
		// Apply enabled.
		_workingSchedules = schedulesLoaded;
		_scheduleListTab.onSchedulesChanged(_workingSchedules);
		_periodGroupListTab.onSchedulesChanged(_workingSchedules);
		updateApplyStatus();
	}

	public void saveSchedulesToFile() {
		ExtensionFileFilter eff = new ExtensionFileFilter(new String[] { "hsf" },
				"TIBCO Hawk Schedule File");

		JFileChooser fc = new JFileChooser();

		fc.setDialogType(JFileChooser.SAVE_DIALOG);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setBackground(Color.lightGray);
		fc.setSelectedFile(new File("schedules.hsf"));

		if (_dirName != null)
			fc.setCurrentDirectory(new File(_dirName));

		fc.addChoosableFileFilter(eff);
		fc.setFileFilter(eff);

		int retVal = fc.showSaveDialog(_frame);
		if (retVal == JFileChooser.APPROVE_OPTION) {
			File f = fc.getSelectedFile();
			// Unlike loading, the file need not exist yet, because a new file may be named here.
			if (f != null && !f.getName().equals("nullnull")) {
				_dirName = fc.getCurrentDirectory().getAbsolutePath();
				String fileName = fc.getSelectedFile().getName();
				saveSchedulesToFile(_dirName + File.separator + fileName);
			}
		}
	}

	public void saveSchedulesToFile(String scheduleFile) {
		try {
			// Only the schedule list is synced from its tab before writing; period groups are
			// written as they last stood in the working set.
			Vector scheduleVector = _scheduleListTab.getListElements();
			Schedule[] schedules = new Schedule[scheduleVector.size()];
			scheduleVector.copyInto(schedules);
			_workingSchedules.setSchedules(schedules);
			XmlWriter xmlWritter = XmlWriter.createOutputWritter(scheduleFile);
			_workingSchedules.toXML(xmlWritter);
			xmlWritter.closeOutputWritter();
		} catch (Exception ioe) {
			showError("Failed to save schedules to file! \n\n" + ioe);
		}
	}

	void editPeriodGroup() {
		// This builds a separate PeriodGroupListWindow owned by this window; it is not added to
		// the tabbed pane.
		new PeriodGroupListWindow(this);
	}

	public void testSchedules() {
		// The check runs on the schedule tab's current list, so unapplied edits are included.
		new CheckSchedule(_frame, _scheduleListTab.getListElements());
	}

	public void importSchedules() {
		String fileName = null;
		ExtensionFileFilter eff = new ExtensionFileFilter(new String[] { "hsf" },
				"TIBCO Hawk Schedule File");

		JFileChooser fc = new JFileChooser();

		fc.setDialogType(JFileChooser.OPEN_DIALOG);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setBackground(Color.lightGray);

		if (_dirName != null)
			fc.setCurrentDirectory(new File(_dirName));

		fc.addChoosableFileFilter(eff);
		fc.setFileFilter(eff);

		int retVal = fc.showOpenDialog(_frame);
		if (retVal == JFileChooser.APPROVE_OPTION) {
			File f = fc.getSelectedFile();
			if (f == null || !f.exists() || f.getName().equals("nullnull")) {
				showMessageDialog("Unable to load schedule definitions from file !", "Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			_dirName = fc.getCurrentDirectory().getAbsolutePath();
			fileName = fc.getSelectedFile().getName();
			// getName on a selected file never returns null, so this only guards against an empty
			// result.
			if (fileName == null)
				return;

			fileName = _dirName + File.separator + fileName;

			Schedules importedScheduleList = loadSchedulesFromFile(fileName);
			if (importedScheduleList == null) {
				return;
			}

			// Loop through all received schedules and check
			// by schedule name against the ones we have locally. If the names match,
			// ask the user if they want to overwrite the version we have locally.

			int overWrite = IMPORT_NO;
			Vector toBeAddedSchedules = new Vector();
			if (importedScheduleList != null) {
				Schedule importedSchedules[] = importedScheduleList.getSchedules();
				for (int i = 0; i < importedSchedules.length; i++) {
					Schedule importedSchedule = importedSchedules[i];
					// The previous answer is passed back in, so Yes All or No All chosen for one
					// schedule covers every schedule after it.
					overWrite = checkScheduleForImport(overWrite, importedSchedule.getName());
					if (overWrite == IMPORT_CANCEL)
						return;
					else if (overWrite == IMPORT_YES || overWrite == IMPORT_YESALL) {
						// Each schedule to add is cloned, so the working set holds no objects
						// shared with the imported set.
						toBeAddedSchedules.addElement(cloneSchedule(importedSchedule));
					}
				}
			}
			// Nothing is added until every schedule has been checked, so Cancel at any prompt
			// leaves the working set untouched.
			if (toBeAddedSchedules.size() > 0) {
				for (int i = 0; i < toBeAddedSchedules.size(); i++) {
					_workingSchedules.addSchedule((Schedule) toBeAddedSchedules.elementAt(i));
				}

				// The tabs are refreshed with the merged set and the baseline is kept, so
				// imported schedules enable Apply.
				_scheduleListTab.onSchedulesChanged(_workingSchedules);
				_periodGroupListTab.onSchedulesChanged(_workingSchedules);
				updateApplyStatus();
			}
		}

		return;
	}

	// If the schedule you are checking is already in the list and you have not already
	// checked the yesAll or the noAll option, then prompt user
	// a) yes b) yes to all c) no d) no to all e) cancel
	private int checkScheduleForImport(int overWrite, String schedule) {
		// A Yes All answer adds every later schedule, even names that are not yet in the list.
		if (overWrite == IMPORT_YESALL) {
			return IMPORT_YESALL;
		} else if (!_scheduleListTab.hasScheduleWithName(schedule)) {
			return IMPORT_YES;
		} else if (overWrite == IMPORT_NOALL) {
			return IMPORT_NOALL;
		} else {
			String message = "Schedule " + schedule + " already exists.\n\n"
					+ "Do you want to override the current one?";
			String[] options = { "Yes", "Yes All", "No", "No All", "Cancel" };
			int result = JOptionPane.showOptionDialog(_frame, message, "Warning",
					JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options,
					options[0]);
			// showOptionDialog returns the index of the chosen button, and the YES, NO and CANCEL
			// constants happen to equal 0, 1 and 2. So index 1 ("Yes All") maps to IMPORT_YESALL
			// and index 2 ("No") maps to IMPORT_NO.
			if (result == JOptionPane.YES_OPTION) {
				return IMPORT_YES;
			} else if (result == JOptionPane.NO_OPTION) {
				return IMPORT_YESALL;
			} else if (result == JOptionPane.CANCEL_OPTION) {
				return IMPORT_NO;
			} else if (result == 3) {
				return IMPORT_NOALL;
			} else if (result == 4) {
				return IMPORT_CANCEL;
			} else // just in case the option dialog was closed without an option
				return IMPORT_NO;
		}
	}

	public void create() {
		if (_currentTab == _scheduleListTab) {
			_scheduleListTab.create();
		} else if (_currentTab == _periodGroupListTab) {
			_periodGroupListTab.create();
		}
	}

	public void edit() {
		if (_currentTab == _scheduleListTab) {
			_scheduleListTab.edit(_scheduleListTab.getSelectedIndex());
		} else if (_currentTab == _periodGroupListTab) {
			_periodGroupListTab.edit(_periodGroupListTab.getSelectedIndex());
		}
	}

	public void derive() {
		if (_currentTab == _scheduleListTab) {
			_scheduleListTab.derive(_scheduleListTab.getSelectedIndex());
		} else if (_currentTab == _periodGroupListTab) {
			_periodGroupListTab.derive(_periodGroupListTab.getSelectedIndex());
		}
	}

	public void delete() {
		if (_currentTab == _scheduleListTab) {
			_scheduleListTab.delete(_scheduleListTab.getSelectedIndex());
		} else if (_currentTab == _periodGroupListTab) {
			_periodGroupListTab.delete(_periodGroupListTab.getSelectedIndex());
		}
	}

	/**
	 * The author is stamped only once, when it is still null, while the last modification time is
	 * refreshed on every call.
	 */
	static void updateLastModification(Schedules schedules) {
		Attributes property = schedules.getAttributes();
		if (property.getAuthor() == null) {
			property.setAuthor(RBEConfigObjectAttributes.constructChangedStamp());
		}
		property.setLastModification(RBEConfigObjectAttributes.constructChangedStamp());
		schedules.setAttributes(property);
	}

	public void applyChanges() {
		boolean successFlag = false;

		// If the list is empty and the user declines to clear the existing entries, nothing is
		// sent and the baseline stays as it was.
		if (!continueEventIfEmpty()) {
			return;
		}

		Vector hostList = new Vector();
		boolean reqToRepository = false;
		if (_repositoryComp != null) {
			reqToRepository = true;
			hostList.addElement(_repositoryComp);
		} else {
			hostList.addElement(_hawkHostNode);
		}
		try {
			updateLastModification(_workingSchedules);
			// The target is the repository when the window was opened on one, otherwise the host
			// node. The reqToRepository flag later decides whether a Notify element is added.
			SendSchedules ss = new SendSchedules(this, hostList, "setSchedules", _workingSchedules,
					reqToRepository);
			ss.setApplyChange(true);
			// Sending runs on its own thread, so this method returns before the target answers.
			new Thread(ss, "SendSchedules").start();
		} catch (Exception e) {
			Log.error(CNAME, MsgId.MSG_ID_01, "Unable to send Schedules; Exception - "
					+ e.toString());
			showMessageDialog("Unable to send Schedules.\n\n" + e, "Warning",
					JOptionPane.WARNING_MESSAGE);
		}
		// The baseline is reset as soon as the thread starts, whatever the outcome of the send, so
		// Apply turns off right away.
		_cloneSchedules = cloneSchedules(_workingSchedules);
		updateApplyStatus();
	}

	/** send schedule list to selections in a SendToTreeWidget */
	protected void sendScheduleTo() {
		// The frame stays disabled until clickedOKInSendTo or clickedCancelInSendTo calls
		// enableSelf.
		_frame.setEnabled(false);
		new SendToTreeWidget("Distribute Schedules To ...", this);
	}

	public void clickedOKInSendTo(Vector hostList, String containerName) {
		if (!continueEventIfEmpty()) {
			return;
		}
		if (containerName != null) {
			Object[] message = new Object[1];
			message[0] = "Distribute Schedules to all hosts\n" + "in container " + containerName
					+ "?";
			String[] options = { "OK", "Cancel" };
			int result = JOptionPane.showOptionDialog(_frame, message, "Warning",
					JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options,
					options[0]);
			// Only the OK button (index 0) sends; Cancel or closing the dialog skips sending, but
			// the window is still re-enabled below.
			if (result == JOptionPane.OK_OPTION) {
				splitAndSendRequest(hostList, "setSchedules");
			}
		} else {
			splitAndSendRequest(hostList, "setSchedules");
		}
		updateApplyStatus();
		enableSelf();
	}

	// the vector targets contains both the hosts and the repositories.
	// Separate out the repositories from the hosts first.
	public void splitAndSendRequest(Vector targets, String methodName) {
		// Example: [hostA, repoR, hostB] produces one repository request for [R] and one host
		// request for [A, B]. Entries that are neither kind are dropped.
		Vector repoComps = new Vector(targets.size());
		Vector hostComps = new Vector(targets.size());

		if (targets.size() > 1) {
			for (int i = 0; i < targets.size(); i++) {
				Object o = targets.elementAt(i);
				if (o instanceof RepositoryData || o instanceof RepositoryComponent) {
					repoComps.addElement(o);
				} else if (o instanceof HawkHostNode) {
					hostComps.addElement(o);
				}
			}
		} else {
			boolean reqFlag = false;
			// The single-target path expects at least one element; a lone entry that is not a
			// repository is sent as a host request.
			Object o = targets.elementAt(0);
			if (o instanceof RepositoryData || o instanceof RepositoryComponent) {
				reqFlag = true;
			}
			sendRequest(targets, methodName, reqFlag);
		}

		if (repoComps.size() > 0) {
			sendRequest(repoComps, methodName, true);
		}
		if (hostComps.size() > 0) {
			sendRequest(hostComps, methodName, false);
		}
	}

	/**
	 * The baseline is not reset here, so after distributing, Apply still shows whether the set
	 * differs from what was loaded or last applied.
	 */
	public void sendRequest(Vector targets, String methName, boolean isReqToRepository) {
		try {
			if (anyThingChanged()) {
				// The modification stamp is refreshed only for changed sets, so an unchanged set
				// goes out with its stored stamps.
				updateLastModification(_workingSchedules);
			}
			SendSchedules ss = new SendSchedules(this, targets, methName, _workingSchedules,
					isReqToRepository);
			new Thread(ss, "SendSchedules").start();
		} catch (Exception e) {
			ShowMessageDialog smd = new ShowMessageDialog(_frame, "Unable to send schedule... \n"
					+ e, "Warning", JOptionPane.WARNING_MESSAGE);
			new Thread(smd, "ShowMessageDialog").start();
		}
	}

	public void clickedCancelInSendTo() {
		enableSelf();
	}

	protected boolean anyThingChanged() {
		// Both null counts as unchanged and one null counts as changed; otherwise the result
		// depends on how Schedules.equals compares the two sets.
		if (_workingSchedules == null && _cloneSchedules == null) {
			return false;
		}

		if (_workingSchedules == null || _cloneSchedules == null) {
			return true;
		}

		if (_workingSchedules.equals(_cloneSchedules)) {
			return false;
		}

		return true;
	}

	public boolean continueEventIfEmpty() {
		// Passes straight through when the tab still lists schedules, or when the working set was
		// already empty, because sending then removes nothing.
		if (_scheduleListTab.getListElements().size() > 0) {
			return true;
		}
		// The working set holds the schedules from the last updateApplyStatus sync, so a non-empty
		// result means entries that were removed in the tab would be erased on the target.
		if (_workingSchedules.getSchedules().length == 0) {
			return true;
		}

		String message = "Schedules is empty. This command will remove all the\n"
				+ "existing entries.\n\n" + "Do you want to continue?";
		String[] options = { "Yes", "No" };
		int result = JOptionPane.showOptionDialog(_frame, message, "Warning",
				JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);

		if (result == JOptionPane.YES_OPTION) {
			return true;
		}

		return false;

	}

	/**
	 * Synchronized because it replaces the working set's contents before comparing, which keeps a
	 * concurrent caller from comparing a half-updated set.
	 */
	protected synchronized void updateApplyStatus() {
		Vector scheduleVector = _scheduleListTab.getListElements();
		Schedule[] schedules = new Schedule[scheduleVector.size()];
		scheduleVector.copyInto(schedules);
		_workingSchedules.setSchedules(schedules);

		Vector pgVector = _periodGroupListTab.getListElements();
		PeriodGroup[] periodGroups = new PeriodGroup[pgVector.size()];
		pgVector.copyInto(periodGroups);
		_workingSchedules.setPeriodGroups(periodGroups);

		if (anyThingChanged()) {
			_actionManager.updateApplyStatus(true);
		} else {
			_actionManager.updateApplyStatus(false);
		}

	}

	/**
	 * construct the MethodInvocation to be sent to agent or repository
	 */
	protected MethodInvocation constructMethodInvocation(Schedules schedules, String methodName,
			boolean reqToRepository) throws IOException, ScheduleException {

		// Only agents for which is31Agent or is4XAgent is true are accepted; any other agent
		// throws ScheduleException, so no invocation is built.
		if (_hawkHostNode.is31Agent() || _hawkHostNode.is4XAgent())
			return constructMethodInvocationAsXML(schedules, methodName, reqToRepository);
		else {
			throw new ScheduleException(
					"Only 3.1 and above agents are supported in this version.");
		}
	}

	/**
	 * construct the MethodInvocation to be sent to agent or repository, the schedules is
	 * serialized in XML form
	 */
	protected MethodInvocation constructMethodInvocationAsXML(Schedules schedules,
			String methodName, boolean reqToRepository) throws IOException, ScheduleException {
		SchedulesXML schedulesXML = new SchedulesXML(schedules);
		DataElement[] dataElements = null;

		// Repository requests carry a second element, Notify set to false; agent requests carry
		// only the XML schedules.
		if (reqToRepository) {
			dataElements = new DataElement[2];
			dataElements[0] = new DataElement("SchedulesXML", schedulesXML);
			dataElements[1] = new DataElement("Notify", new Boolean(false));
		} else {
			dataElements = new DataElement[1];
			dataElements[0] = new DataElement("SchedulesXML", schedulesXML);

		}

		return new MethodInvocation(methodName, dataElements);
	}

	public void onClose() {
		_frame.close();
	}

	private void reset() {
		// Re-syncs the Apply state before re-enabling and repainting the frame.
		updateApplyStatus();
		enableSelf();
	}

	protected void enableSelf() {
		rePaintList();
		_frame.activate();
	}

	public void updateActionManager(boolean b) {
		if (_actionManager != null) {
			if (b) {
				_actionManager.enableEditing();
			} else {
				_actionManager.disableEditing();
			}
		}
	}

	protected void rePaintList() {
		_frame.doLayout();
		_frame.repaint();
	}

	public void showNothingSelected() {
		showWarning("Please select an item from the list !");
	}

	public void showWarning(String msg) {
		showMessageDialog(msg, "Schedule List Window", JOptionPane.WARNING_MESSAGE);
	}

	public void showError(String msg) {
		showMessageDialog(msg, "Schedule List Window", JOptionPane.ERROR_MESSAGE);
	}

	private void showMessageDialog(String msg, String title, int msgType) {
		// The dialog runs on its own thread, so this returns at once and enableWindow brings the
		// frame forward and enables it while the dialog is up.
		ShowMessageDialog smd = new ShowMessageDialog(_frame, msg, title, msgType);
		new Thread(smd, "ShowMessageDialog").start();
		enableWindow();
	}

	private Schedule cloneSchedule(Schedule s) {
		try {
			return (Schedule) s.clone();
		} catch (Exception e) {
			showMessageDialog("Unable to clone schedule: " + s, "Error", JOptionPane.ERROR_MESSAGE);
		}
		// After a failed clone, shows the error and returns a new schedule named "<new>" in place
		// of the copy.
		return new Schedule("<new>");
	}

	private Schedules cloneSchedules(Schedules ss) {
		try {
			return (Schedules) ss.clone();
		} catch (Exception e) {
			showMessageDialog("Unable to clone schedules: " + ss, "Error",
					JOptionPane.ERROR_MESSAGE);
		}
		// After a failed clone, returns an empty Schedules set, which then becomes the baseline or
		// working copy.
		return new Schedules();
	}

	private class SLWFrame extends TopLevelFrame {
		SLWFrame(String title) {
			super(title);
		}

		/**
		 * Asks only when anyThingChanged reports edits. "No" is the default, and closing the
		 * dialog returns CLOSED_OPTION, so the window closes only on an explicit Yes.
		 */
		public void close() {
			int result = JOptionPane.YES_OPTION;
			if (anyThingChanged()) {
				String message = "One or more schedules have been changed.\n\n"
						+ "Do you really want to discard all changes and "
						+ "dismiss Schedule List Window?\n";
				String[] options = { "Yes", "No" };
				result = JOptionPane.showOptionDialog(_frame, message, "Warning",
						JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options,
						options[1]);
			}
			if (result == JOptionPane.YES_OPTION) {
				super.close();
			}
		}
	}
}
