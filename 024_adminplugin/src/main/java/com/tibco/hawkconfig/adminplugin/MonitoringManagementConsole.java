/*
 * Builds the folder console that groups the monitoring consoles, with labels taken from
 * PlugInLabel. Its content pane shows a one-column table of the folder's child consoles, and
 * clicking a row switches the console frameset to that child. When the console is writable, an
 * extra action button opens the domain configuration dialog as a modal.
 */
package com.tibco.hawkconfig.adminplugin;

import com.tibco.administrator.AbstractConsole;
import com.tibco.administrator.AbstractEntityCollectionPane;
import com.tibco.administrator.AbstractEntityDetailPane;
import com.tibco.administrator.ApplicationFrame;
import com.tibco.administrator.Console;
import com.tibco.administrator.ConsoleContentPane;
import com.tibco.administrator.EntityAdapter;
import com.tibco.administrator.EntityCollectionViewer;
import com.tibco.administrator.FolderConsole;
import com.tibco.hawkconfig.adminplugin.hawkdomain.HawkDomainConfigurationViewer;
import com.tibco.wfc.Button;
import com.tibco.wfc.Component;
import com.tibco.wfc.ModalDialog;
import com.tibco.wfc.TableView;
import com.tibco.wfc.tableview.DefaultTableCellRenderer;
import com.tibco.wfc.tableview.RefreshableEntityCollectionTableModel;
import com.tibco.wfc.util.Iteratable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

public class MonitoringManagementConsole extends  FolderConsole {

	protected boolean hasHelpButton()
	{
		return true;
	}

	protected String createName()
	{
		return PlugInLabel.getString("MonitoringManagementFolder.label");
	}

	protected ConsoleContentPane createConsoleContentPane() {
		return new ContentPane(this);
	}
	
	private class ContentPane extends ConsoleContentPane 
	{
		public ContentPane(AbstractConsole abstractConsole)
		{

			super(abstractConsole);
			showEntityList();
		}

		protected Component createEntityListPane() {
			return new ConsoleCollectionPane(getConsole());
		}

		protected AbstractEntityDetailPane createEntityDetailPane(EntityAdapter entityAdapter) {
			// Returns null because rows are opened by the click listener below, which shows the
			// child console itself.
			return null;
		}


	}


	private class ConsoleCollectionPane extends AbstractEntityCollectionPane
	{
		private EntityCollectionViewer m_viewer;

		public ConsoleCollectionPane(Console console) 
		{
			super(console);
			Object[] columns = { PlugInLabel.getString("MonitoringManagementFolder.Name.label") };

			// Each iterator() call asks the descriptor for its children anew, so the list reflects
			// them at that moment rather than a copy taken here.
			Iteratable servers = new Iteratable()
			{
				public Iterator iterator() 
				{
					return MonitoringManagementConsole.this.getChildren(getConsole().getConsoleDescriptor()).iterator();
				}
			};

			RefreshableEntityCollectionTableModel tableModel = new RefreshableEntityCollectionTableModel(columns, servers);

			m_viewer = new EntityCollectionViewer(tableModel);
			m_viewer.setSelectionAllowed(false);

			m_viewer.addEntityClickListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					Console console = (Console)((EntityCollectionViewer.EntityClickEvent)e).getEntity();
					onClickConsole(console);
				}
			});

			// Reaches into the first column of the show-all table to get the component that draws
			// each name cell, and sets its target frame level to 1.
			DefaultTableCellRenderer cellRenderer = (DefaultTableCellRenderer)
			(((TableView)m_viewer.getShowAllViewComponent())
					.getColumnModel().getColumn(0).getCellRenderer());

			Component entityButton = cellRenderer.getComponent();

			entityButton.setTargetFrameLevel(1);

			// The configuration button is added only for a writable console.
			if (!getConsole().isReadOnly()) 
			{
				Button configHawkDomainButton = new Button();
				configHawkDomainButton.setCaption(PlugInLabel.getString("HawkDomainConfigurationButton.label"));
				configHawkDomainButton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e) 
					{
						onAddHawkDomainConfig();
					}
				});

				m_viewer.addActionButton(configHawkDomainButton);
			}

			// The viewer is registered with search hidden, and the full list is shown during
			// construction so the table is filled on first display.
			setCollectionViewer(m_viewer);
			m_viewer.showSearchControls(false);
			
			m_viewer.onShowAll();
		}

		/**
		 * Walks up two parent frames to the console frameset and shows the clicked console there;
		 * if the pane sits at any other depth, the cast throws ClassCastException.
		 */
		private void onClickConsole(Console console) 
		{
			((ApplicationFrame.ApplicationFrameset.ConsoleFrameset) 
					getParentFrame().getParentFrame().getContentPane()
			).showConsole(console);
		}

		private void onAddHawkDomainConfig() 
		{
			// The dialog receives the console's read-only flag and opens on the nearest modal
			// container above this pane.
			ModalDialog dialog = new HawkDomainConfigurationViewer(getConsole().isReadOnly());
			ModalDialog.findModalContainer(this).openModalDialog(dialog);
		}

	}
}
