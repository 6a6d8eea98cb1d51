/*
 * Shows the status microagents of one machine's Hawk agent as a paged table of name, instance and
 * description, and opens a HawkMicroAgentViewer in a modal dialog when a row is clicked. Each time
 * the model iterates, the Iteratable looks up the PluginConsole for m_domain and asks the agent
 * instance for its status microagents. The column mapper then looks up each microagent's
 * descriptor through the same console. m_domain and m_machine are fixed at construction and shared
 * by the iterator, the mapper and the click handler.
 */
package com.tibco.hawkconsole;

import COM.TIBCO.hawk.console.hawkeye.AgentInstance;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentID;

import com.tibco.administrator.EntityCollectionViewer;
import com.tibco.wfc.AbstractContainer;
import com.tibco.wfc.HelpContext;
import com.tibco.wfc.ModalDialog;
import com.tibco.wfc.Section;
import com.tibco.wfc.TableView;
import com.tibco.wfc.listview.NamedListElement;
import com.tibco.wfc.tableview.EntityCollectionTableModel;
import com.tibco.wfc.tableview.RefreshableEntityCollectionTableModel;
import com.tibco.wfc.util.Iteratable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HawkAgentViewer extends AbstractContainer {
	private String				m_domain;
	private String				m_machine;

	public HawkAgentViewer(String domain, String machine) {
		if (PluginTrace.trace)
			PluginTrace.trace("HawkAgentViewer", "", "-- domain[" + domain + "]    machine[" + machine + "]");
		m_domain = domain;
		m_machine = machine;
		
		setHelpContext(new HelpContext("com.tibco.hawkconsole.HawkAgentViewer"));

		String[] columns = PluginLabel.getStringArray("MicroAgent.table.columns");

		// Builds a fresh ArrayList on each call; a missing console, a null machine, a missing
		// agent instance or a failed authorization check each yield an empty iterator rather than
		// an error.
		Iteratable iteratable = new Iteratable() {
			public Iterator iterator() {
                                List temp = new ArrayList();
				PluginConsole console = PluginConsole.getHawkConsole(m_domain);
				if(console == null) {
					if (PluginTrace.trace)
						PluginTrace.trace("HawkAgentViewer", "getHawkConsole", "Console for domain [" + m_domain + "] not found...");
					return temp.iterator();
				}
				if (m_machine != null) {
					AgentInstance agentInstance = console.getAgentInstance(m_domain, m_machine);
                                        // A null domain counts as authorized without consulting
                                        // PluginHelper; any other domain needs machines-console
                                        // authorization.
                                        boolean isAuth = (m_domain == null) ? true : 
                                                         PluginHelper.isAuthorizedForMachinesConsole();

					MicroAgentID[] microAgentIDs = (agentInstance != null 
                                                                        && isAuth) ? 
						agentInstance.getStatusMicroAgents() : 
						new MicroAgentID[0];
                                        for(int i=0; i<microAgentIDs.length; i++) {
                                            temp.add(microAgentIDs[i]);
                                        }
				}
				if (PluginTrace.trace)
					PluginTrace.trace("HawkAgentViewer", "getStatusMicroAgents", "microAgentIDs.length: " + temp.size());
				return temp.iterator();
			}
		};

		EntityCollectionTableModel.ColumnMapper colMapper = new EntityCollectionTableModel.ColumnMapper() {
			public Object[] getRow(Object entity) {
				// Returns null instead of a row when the console or the microagent's descriptor
				// cannot be found.
				PluginConsole console = PluginConsole.getHawkConsole(m_domain);
				if(console == null){
					return null;
				}
				MicroAgentID microAgentID = (MicroAgentID)entity;
				MicroAgentDescriptor microAgentDescriptor = console.getMicroAgentDescriptor(microAgentID);
				if(microAgentDescriptor == null) {
				    return null;
				}
				Object[] row = new Object[3];
				// The first cell keeps the MicroAgentID as its user object, which the click
				// listener casts back.
				row[0] = new NamedListElement(microAgentID.getDisplayName(), microAgentID);
				row[1] = microAgentID.getInstance();
				row[2] = microAgentDescriptor.getDescription();
				return row;
			}
		};

		RefreshableEntityCollectionTableModel model = new RefreshableEntityCollectionTableModel(columns, iteratable, colMapper);

		TableView table = new PageableTableView(model);
		EntityCollectionViewer viewer = new EntityCollectionViewer(table);
		viewer.setPageSize(15);
		viewer.addEntityClickListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object entity = ((EntityCollectionViewer.EntityClickEvent)e).getEntity();
				MicroAgentID microAgentID = (MicroAgentID)((NamedListElement)entity).getUserObject();
				onClickMicroAgent(microAgentID);
			}
		});

		viewer.showSearchControls(false);
		viewer.setSelectionAllowed(false);
		
		viewer.onShowAll();

		Section section = new Section(PluginLabel.getString("HawkMicroagentsSection.label"), viewer);
		add(section);
	}

	/**
	 * Looks up the descriptor again through the console for m_domain and uses its display name for
	 * the title. It passes domain, machine, descriptor and instance to the microagent viewer,
	 * shown in a one-button dialog.
	 */
	private void onClickMicroAgent(MicroAgentID microAgentID) {
		PluginConsole console = PluginConsole.getHawkConsole(m_domain);
		MicroAgentDescriptor hawkAgentDescriptor = console.getMicroAgentDescriptor(microAgentID);
		String dlgTitle = PluginLabel.getString("MicroAgent.label") + ": " + hawkAgentDescriptor.getDisplayName();

		HawkMicroAgentViewer mav = new HawkMicroAgentViewer(m_domain, m_machine, hawkAgentDescriptor, microAgentID.getInstance() + "");
		mav.isAuthorized(true);
		ModalDialog dialog = new ModalDialog(dlgTitle, mav);

		dialog.setAvailableButtons(1);
		dialog.setEntityForIcon(hawkAgentDescriptor);

		ModalDialog.findModalContainer(this).openModalDialog(dialog);
	}
}
