/*
 * Shows the methods of one Hawk microagent as a searchable, pageable table and opens a
 * HawkMethodViewer dialog when a method is clicked. The constructor builds nothing: display builds
 * the viewer while m_methods is still null. The table model draws its rows from this object's
 * iterator, which fills m_methods from the descriptor the first time and keeps only open methods
 * the current user may see. Read and write rights are looked up through PluginHelper and cached
 * once granted.
 */
package com.tibco.hawkconsole;

import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;

import com.tibco.administrator.EntityCollectionViewer;
import com.tibco.wfc.AbstractContainer;
import com.tibco.wfc.HelpContext;
import com.tibco.wfc.MessageBox;
import com.tibco.wfc.ModalDialog;
import com.tibco.wfc.Section;
import com.tibco.wfc.TableView;
import com.tibco.wfc.listview.NamedListElement;
import com.tibco.wfc.tableview.EntityCollectionTableModel;
import com.tibco.wfc.util.Iteratable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Viewer for Hawk MicroAgents.
 */
public class HawkMicroAgentViewer extends AbstractContainer implements
		Iteratable {

	private String m_domain;
	private PluginConsole m_console;
	private String m_agent; // agent in the domain
	/**
	 * When set, it is appended to the microagent name as name:instance in onClickMethod.
	 */
	private String m_instance; // required to support multiple microagent instances
	private MicroAgentDescriptor m_microAgentDescriptor;
	/**
	 * Null until iterator() first runs; after that the cached list, possibly empty, is returned on
	 * every call.
	 */
	private ArrayList m_methods;

	// rights
	private boolean isAuthorizedForRead;
	private boolean isAuthorizedForWrite;

	public HawkMicroAgentViewer(String domain, String agent,
			MicroAgentDescriptor microAgentDescriptor) {
		// Delegates with no instance suffix.
		this(domain, agent, microAgentDescriptor, null);
	}

	/**
	 * Component Constructor
	 */
	public HawkMicroAgentViewer(String domain, String agent,
			MicroAgentDescriptor microAgentDescriptor, String instance) {
		m_domain = domain;
		m_agent = agent;
		m_microAgentDescriptor = microAgentDescriptor;
		m_instance = instance;
	}

	/**
	 * Sets only the cached read right; the write right is always resolved through PluginHelper.
	 */
	protected void isAuthorized(boolean b) {
		isAuthorizedForRead = b;
	}

	/**
	 * Only a granted right is cached; a false answer is asked for again on the next call.
	 */
	private boolean isAuthorizedForRead() {
		if (isAuthorizedForRead)
			return true;
		isAuthorizedForRead = PluginHelper.isAuthorizedForRead(this);
		return isAuthorizedForRead;
	}

	private boolean isAuthorizedForWrite() {
		if (isAuthorizedForWrite)
			return true;
		isAuthorizedForWrite = PluginHelper.isAuthorizedForWrite(this);
		return isAuthorizedForWrite;
	}

	/**
	 * Build Viewer.
	 */
	private void buildViewer() {
		try {
			m_console = PluginConsole.getHawkConsole(m_domain);
			// Without a console only an error section is shown and the method table is not built.
			if (m_console == null) {
				String dlgText = PluginLabel.getString("Domain.not.found.msg") + " " + m_domain;
				Section section = new Section(PluginLabel.getString("MicroAgent.label"),
						new MessageBox(dlgText));
				add(section);
				return;
			}

			// build up table of microagents
			try {
				buildMicroAgentList();
			} catch (Exception e) {
				showMicroAgentError(e);
			}

			setHelpContext(new HelpContext(
					"com.tibco.hawkconsole.HawkMicroAgentViewer"));
		} catch (Throwable e) {
			PluginTrace.debug("HawkMicroAgentViewer", "initialization", e);

			Section section = new Section("Error", new MessageBox(
					"unable to build viewer: " + e.toString()));
			add(section);
		}
	}

	/**
	 * Iterates the methods shown in the table.
	 */
	public Iterator iterator() {
		// Later calls return the cached list, so the descriptor and rights are read only on the
		// first call, and an empty result is kept as well.
		if (m_methods != null)
			return m_methods.iterator();
		
		// else it's first time, let's extract methods to show.
		m_methods = new ArrayList();
		
		// we don't iterate methods if it is not allowed to read or descriptor is not available.
		if (m_microAgentDescriptor == null || !isAuthorizedForRead())
			return m_methods.iterator();
		
		// fetch the method descriptors
		MethodDescriptor mds[] = m_microAgentDescriptor.getMethodDescriptors();
		if (PluginTrace.trace)
			PluginTrace.trace("HawkAgentViewer", "buildMicroAgentList", "-- mds[" + mds + "]");
		if (mds == null)
			return m_methods.iterator();

		// keep open methods; methods with impact 1 or higher need write rights
		m_methods = new ArrayList();
		if (PluginTrace.trace)
			PluginTrace.trace("HawkAgentViewer", "buildMicroAgentList", "-- mds.length:" + mds.length);
			// For example, an open method with impact 0 is listed for any reader, one with impact
			// 2 only when write rights are granted, and a method that is not open is never listed.
			for (int i = 0; i < mds.length; i++) {
				MethodDescriptor md = mds[i];
				if (md.isOpenMethod() && (md.getImpact() < 1 || isAuthorizedForWrite())) {
					m_methods.add(md);
				} 
			}
		
		return m_methods.iterator();
	}

	private void buildMicroAgentList() {
		String[] columns = PluginLabel.getStringArray("Method.table.columns");
		EntityCollectionTableModel.ColumnMapper colMapper = new EntityCollectionTableModel.ColumnMapper() {
			/**
			 * Get a row in tabular form from the entity.
			 */
			public Object[] getRow(Object entity) {
				MethodDescriptor methodDescriptor = (MethodDescriptor) entity;
				// Four cells per row, in the order of the labelled columns; cell 0 carries the
				// descriptor itself so the click listener can recover it.
				Object[] row = new Object[4];

				row[0] = new NamedListElement(methodDescriptor.getName(),
						methodDescriptor);
				row[1] = methodDescriptor.getDescription();
				row[2] = PluginHelper.getImpactType(methodDescriptor);
				row[3] = PluginHelper.getType(methodDescriptor);
				return row;
			}
		};

		// build up the table
		EntityCollectionTableModel model = new EntityCollectionTableModel(
				columns, this, colMapper);
		TableView table = new PageableTableView(model);
		
		EntityCollectionViewer viewer = new EntityCollectionViewer(table);
		// Fifteen rows per page.
		viewer.setPageSize(15);
		viewer.addEntityClickListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				NamedListElement namedListElement = (NamedListElement) ((EntityCollectionViewer.EntityClickEvent) (Object) e)
						.getEntity();
				MethodDescriptor methodDescriptor = (MethodDescriptor) namedListElement
						.getUserObject();
				onClickMethod(methodDescriptor);
			}
		});
		viewer.showSearchControls(true);
		viewer.setSelectionAllowed(false);
		// show all entries of the collection initially
		viewer.onShowAll();

		Section section = new Section(PluginLabel.getString("Methods.label"),
				viewer);
		add(section);
	}

	/**
	 * Display the error information in a message box
	 */
	private void showMicroAgentError(Exception e) {
		ArrayList msgs = new ArrayList();
		msgs.add("No microagent available!");
		msgs.add("\n\n"); // new line
		msgs.add(e.getMessage());

		Section section = new Section(PluginLabel.getString("MicroAgent.label"),
				new MessageBox(msgs));
		add(section);
	}

	private void onClickMethod(final MethodDescriptor methodDescriptor) {
		String dlgTitle = PluginLabel.getString("Method.label") + ": "
				+ methodDescriptor.getName();
		// For example, microagent name M with instance 2 is passed on as M:2.
		String maName = m_microAgentDescriptor.getName();
		if (m_instance != null)
			maName += ":" + m_instance;
		
		ModalDialog dialog = new ModalDialog(dlgTitle, new HawkMethodViewer(m_domain,
				m_agent, maName, methodDescriptor));
		dialog.setAvailableButtons(1);
		dialog.setEntityForIcon(methodDescriptor);

		ModalDialog.findModalContainer(this).openModalDialog(dialog);
	}

	/**
	 * Display the component, building the viewer on first display.
	 */
	public synchronized void display(HttpServletRequest req,
			HttpServletResponse res) throws ServletException, IOException {
		// Building is deferred to the first render; m_methods is set by iterator(), the collection
		// behind the table model.
		if (m_methods == null)
			buildViewer();
		super.display(req, res);
	}
}
