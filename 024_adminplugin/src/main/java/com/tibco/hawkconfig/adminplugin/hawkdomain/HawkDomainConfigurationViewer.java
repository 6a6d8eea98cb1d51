/*
 * Shows the Hawk domains held in a HawkDomainConfiguration as a table inside a modal dialog.
 * Unless the viewer is read-only, it adds Add and Delete buttons, and clicking a row opens an edit
 * dialog. The details dialog copies the domain's values into local fields that its form widgets
 * read and write. It shows the RV or EMS fields for the chosen transport. On OK it writes the
 * values back and validates them, including a live transport check; on Cancel it removes a new
 * entry or restores the old values. A nested SSL dialog edits the EMS SSL settings, and the outer
 * OK is the only place the configuration is saved.
 */
package com.tibco.hawkconfig.adminplugin.hawkdomain;

import COM.TIBCO.hawk.utilities.misc.ConfigHelper;

import com.tibco.administrator.EntityCollectionViewer;
import com.tibco.hawkconfig.common.hawkdomain.HawkDomain;
import com.tibco.hawkconfig.common.hawkdomain.HawkDomainData;
import com.tibco.wfc.Button;
import com.tibco.wfc.CheckboxField;
import com.tibco.wfc.DefaultContainer;
import com.tibco.wfc.DropDownField;
import com.tibco.wfc.MessageBox;
import com.tibco.wfc.ModalDialog;
import com.tibco.wfc.ObjectValueModel;
import com.tibco.wfc.PasswordField;
import com.tibco.wfc.PropertySheet;
import com.tibco.wfc.Section;
import com.tibco.wfc.TextField;
import com.tibco.wfc.checkboxfield.CheckboxModel;
import com.tibco.wfc.modaldialog.ErrorDialog;
import com.tibco.wfc.passwordfield.PasswordFieldModel;
import com.tibco.wfc.tableview.EntityCollectionTableModel;
import com.tibco.wfc.tableview.RefreshableEntityCollectionTableModel;
import com.tibco.wfc.textfield.TextFieldModel;
import com.tibco.wfc.util.Iteratable;
import com.tibco.wfc.util.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class shows the configured HawkDomains.
 * Control it to add, edit and remove the HawkDomain.
 */
public class HawkDomainConfigurationViewer extends ModalDialog {    
    
    /**
     * Holds the domain list. The table, the add and remove actions and the final save all work on
     * it.
     */
    private HawkDomainConfiguration m_config;
    
	private ResourceBundle m_bundle;
	
    /**
     * Decides only whether the Add and Delete buttons are built; row clicks open the edit dialog
     * either way.
     */
    private boolean m_readOnly;
    
    /**
     * Constructor, Prepare the configuration parameters.
     * 
     * @param readOnly
     */
    public HawkDomainConfigurationViewer(boolean readOnly) {
        super();
        // Any exception while building the UI is caught below and shown as a message box in place
        // of the table.
        try {
            m_bundle = ResourceManager.getResourceBundle(this, "com.tibco.hawkconfig.adminplugin.HawkConfigResources");

            m_readOnly = readOnly;
            // Must exist before buildHawkDomainsSection runs, because the table's row source reads
            // its domain list.
            m_config = new HawkDomainConfiguration();
        
            setCaption(m_bundle.getString("HawkDomainConfigurationViewer.TabName.label"));
            buildHawkDomainsSection();
        }
        catch (Exception ex) {
            // The dialog then holds only the error message, with no domain table.
            add(new MessageBox(ex));
        }
    }

    /**
     * Build the HawkDomain section of HawkDomainConfiguratonViewer to view the
     * HawkDomain and enable add/edit/delete
     */
    private void buildHawkDomainsSection() throws Exception {
        // Each call to iterator() reads m_config.m_hawkDomains again, so a refresh of the table
        // shows domains added or removed since the last one.
        Iteratable hawkDomains = new Iteratable() {
                public Iterator iterator() {
                    return m_config.m_hawkDomains.iterator();
                }
            };
        String[] columnNames = new String[] {
            m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.Name.label"), 
			m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.Transport.label"), 
			m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.HawkSecurityImpl.label"), 
		};
        // Turns one HawkDomainData into a three-cell row of name, transport label and security
        // implementation.
        EntityCollectionTableModel.ColumnMapper colMapper =
            new EntityCollectionTableModel.ColumnMapper() {
                    public Object[] getRow(Object entity) {
                        HawkDomainData hawkDomainData = (HawkDomainData) entity;
						Object[] row = new Object[3];
						// The entity itself goes in the name column, so the table shows whatever
						// its string form renders.
						row[0] = hawkDomainData;
						// Only the RV and JMS codes get a label ("RV" and "EMS"); any other code
						// leaves the cell null.
						switch(hawkDomainData.getTransportType()) {
							case HawkDomain.RV_TRANSPORT:
								row[1] = "RV";
								break;
							case HawkDomain.JMS_TRANSPORT:	
								row[1] = "EMS";
								break;
						}
						row[2] = hawkDomainData.getSecurityImpl();
                        return row;
                    }
                };
        RefreshableEntityCollectionTableModel model = 
            new RefreshableEntityCollectionTableModel(columnNames, 
                                                      hawkDomains, 
                                                      colMapper);
        final EntityCollectionViewer viewer = new EntityCollectionViewer(model);
        // The search controls are hidden.
        viewer.showSearchControls(false);
        // Adding and deleting are offered only in edit mode; the entity-click listener further
        // down is registered in both modes.
        if (!m_readOnly) {
            final Button addButton = new Button();
            {
                addButton.setCaption(m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.Add.button"));
                addButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            onAddHawkDomain();
                        }
                    });
            }
            viewer.addActionButton(addButton);
            final Button deleteButton= new Button();
            {
                // The viewer asks this confirmation before the listener runs; onDeleteHawkDomains
                // then gets the rows selected at that moment.
                deleteButton.setConfirmationMessage(m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.AreYouSureYouWantToDelete.message"));
                deleteButton.setCaption(m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.Delete.button"));
                deleteButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            onDeleteHawkDomains(viewer.getSelectedEntities());
                        }
                    });
            }
            // Registered as a selection action, so it acts on viewer.getSelectedEntities() rather
            // than on one clicked row.
            viewer.addSelectionActionButton(deleteButton);
        }
        // A row click opens the details dialog for that existing domain with isNew false.
        viewer.addEntityClickListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    HawkDomainData domainData =
                        (HawkDomainData)
                        ((EntityCollectionViewer.EntityClickEvent) (Object) e).getEntity();
                    onEditHawkDomain(domainData, false);
                }
            });
        Section section = new Section(m_bundle.getString("HawkDomainConfigurationViewer.HawkDomainsSection.label"), viewer);
        add(section);
        // Fills the table from the configuration for the first time.
        viewer.onShowAll();
    }

    /**
     * The new domain is already in m_config when the dialog opens; if the dialog is cancelled, it
     * removes the domain again.
     */
    private void onAddHawkDomain() {
        onEditHawkDomain(m_config.addHawkDomain(), true);
    }

    /**
     * Deletes the selected domains from the configuration, but only if none of them is in use by
     * EMA.
     */
    private void onDeleteHawkDomains(List selectedDomains) {
        String[] errors = deletionErrors(selectedDomains);
        // All or nothing: one EMA-used domain in the selection blocks the whole deletion and shows
        // the error dialog.
        if (errors.length > 0) {
            ModalDialog.findModalContainer(this).openModalDialog(
                new ErrorDialog(errors));
            return;
        }
        Iterator domains = selectedDomains.iterator();
        while (domains.hasNext()) {
            HawkDomainData domainData = (HawkDomainData) domains.next();
            m_config.removeHawkDomain(domainData);
        }
    }

    /**
     * The existing names are taken from the configuration now and used later by the duplicate-name
     * check.
     */
    private void onEditHawkDomain(HawkDomainData domainImpl, boolean isNew) {
		ModalDialog dialog = new HawkDomainDetailsDialog(domainImpl, isNew, m_config.getHawkDomainNames());
        ModalDialog.findModalContainer(this).openModalDialog(dialog);
    }

	/**
	 * Builds at most one error message that names every selected domain in use by EMA. For
	 * example, selecting A, B and C where A and C are used gives the text of Delete.Error followed
	 * by ": 'A' 'C'".
	 */
	private String[] deletionErrors(List selectedDomains) {
        List errorMsgList = new ArrayList();
        String emaDomainList = new String();
        
        Iterator domains = selectedDomains.iterator();
        while (domains.hasNext()) {
            HawkDomainData domainData = (HawkDomainData) domains.next();
            if (domainData.isUsedByEMA()) {
                emaDomainList += " \'" + domainData.getHawkDomainName() + "\'";
            }
        }
		
		// The list starts empty, so it is non-empty here only if at least one selected domain was
		// in use.
		if (emaDomainList!=null && emaDomainList.length()!=0) {
			errorMsgList.add(m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.Delete.Error")+":"+emaDomainList);
		}
		
		return ((String[])errorMsgList.toArray(new String[errorMsgList.size()]));
	}
	
    /**
     * Edits one domain. Text and checkbox widgets write to the local copies below, not to the
     * domain, and onOk copies those into m_domainData. The transport drop-down is the exception:
     * it writes straight to m_domainData.
     */
    private class HawkDomainDetailsDialog extends ModalDialog {    
        /**
         * Domain names in the configuration when the dialog opened; only checked for duplicates
         * when the domain is new.
         */
        List m_names;
        boolean m_isNew;
        
		 HawkDomainData m_domainData;
        String m_name;
		/**
		 * Assigned only in the constructor, so it keeps the transport type the domain had on
		 * opening; restoreDomainData uses it because the drop-down changes the domain data
		 * directly.
		 */
		int m_transportType;
		
		String m_rvService;
		String m_rvNetwork;
		String m_rvDaemon;
		
        String m_hawkSecutiryImpl;
		
		String m_serverUrl;
		String m_user;
        char[] m_password;
        /**
         * Snapshot of the opening values that restoreDomainData writes back if an existing
         * domain's edit is cancelled.
         */
        String m_origName, m_origRvService, m_origRvNetwork, m_origRvDaemon, m_origSecurityImpl, m_origServerUrl, m_origUser;
        char[] m_origPassword;
        boolean m_origUseSSL;
        boolean m_useSSL; 
		
		TextField m_rvServiceTF;
        TextField m_rvNetworkTF;
        TextField m_rvDaemonTF;
		
		TextField m_securityImplTF;
		
		TextField m_serverUrlTF;
		TextField m_userTF;
        PasswordField m_passwordTF;
		
		CheckboxField m_useHttpsCheckbox;
		Button m_configSSLButton;
        
        HawkDomainDetailsDialog(final HawkDomainData domainData, 
		                        boolean isNew,
                                List existingNames) {
            super();
            m_names = existingNames;
            m_isNew = isNew;
            m_domainData = domainData;
            // Marks the domain data as new or existing.
            m_domainData.setIsNew(isNew);
            m_name = m_domainData.getHawkDomainName();
            m_transportType = m_domainData.getTransportType();
			m_rvNetwork = m_domainData.getRvNetwork();
			m_rvService = m_domainData.getRvService();
			m_rvDaemon = m_domainData.getRvDaemon();
			m_hawkSecutiryImpl = m_domainData.getSecurityImpl();
			m_serverUrl = m_domainData.getServerUrl();
			m_user = m_domainData.getUser();
			m_password = m_domainData.getPassword();
			m_useSSL = m_domainData.isUseSSL();
			// Taken before any widget exists, so these hold the values exactly as loaded from the
			// domain.
			m_origName = m_name;
			m_origRvService = m_rvService;
			m_origRvNetwork = m_rvNetwork;
			m_origRvDaemon = m_rvDaemon;
			m_origSecurityImpl = m_hawkSecutiryImpl;
			m_origServerUrl = m_serverUrl;
			m_origUser = m_user;
			m_origPassword = m_password;
			m_origUseSSL = m_useSSL;
            if (m_isNew) {
                setCaption(m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.AddDialog.label"));
            }
            else {
                setCaption(m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.EditDialog.label"));
            }
            // The sheet is built with false when the domain is used by EMA and with true
            // otherwise.
            final PropertySheet propSheet = new PropertySheet(!m_domainData.isUsedByEMA());
            setDialogContent(propSheet);
			
			final String rvStr = m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.Transport.RV.choice");
			final String jmsStr = m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.Transport.JMS.choice");
			ArrayList values = new ArrayList();
			values.add(rvStr);
			values.add(jmsStr);
			
            // Maps between the two localized choice strings and the transport constants. getValue
            // returns null for any other code, so nothing is selected.
            final DropDownField mTransportDropDown = new DropDownField(m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.Transport.label"), values, new ObjectValueModel() {
                public void setValue(Object value) {
					if (rvStr.equals(value)) {
						m_domainData.setTransportType(HawkDomain.RV_TRANSPORT);
					} else if (jmsStr.equals(value)) {
						m_domainData.setTransportType(HawkDomain.JMS_TRANSPORT);						
					}
                }
            
                public Object getValue() {
                    switch (m_domainData.getTransportType()) {
					case HawkDomain.RV_TRANSPORT: 
						return rvStr;
					case HawkDomain.JMS_TRANSPORT:
						return jmsStr;
					}
					return null;
                }
            });
            propSheet.add(mTransportDropDown);
			
            // The name and the fields below only change the local copies until onOk runs.
            propSheet.add(
                new TextField(
                    m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.Name.label"),
                    new TextFieldModel() {
                            public void setText(String text) {
                                m_name = text;
                            }
                            public String getText() {
                                return m_name;
                            }
                        }));
			
			propSheet.add(m_rvServiceTF = new TextField(m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.RvService.label"),
            	new TextFieldModel() {
            	    public void setText(String text) {
            	        m_rvService = text;
            	    }
            	    public String getText() {
            	        return m_rvService;
            	    }
            	}));
        
            propSheet.add(m_rvNetworkTF = new TextField(m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.RvNetwork.label"),
            	new TextFieldModel() {
            	    public void setText(String text) {
            	        m_rvNetwork = text;
            	    }
            	    public String getText() {
            	        return m_rvNetwork;
            	    }
            	}));
        
            propSheet.add(m_rvDaemonTF = new TextField(m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.RvDaemon.label"),
            	new TextFieldModel() {
            	    public void setText(String text) {
            	        m_rvDaemon = text;
            	    }
            	    public String getText() {
            	        return m_rvDaemon;
            	    }
            	}));
        
        	propSheet.add(m_serverUrlTF = new TextField(m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.ServerUrl.label"),
            	new TextFieldModel() {
            	    public void setText(String text) {
            	        m_serverUrl = text;
            	    }
            	    public String getText() {
            	        return m_serverUrl;
            	    }
            	}));
        
        	propSheet.add(m_userTF = new TextField(m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.User.label"),
            	new TextFieldModel() {
            	    public void setText(String text) {
            	        m_user = text;
            	    }
            	    public String getText() {
            	        return m_user;
            	    }
            	}));

			// A password counts as set whenever the array is non-null; the model keeps only what
			// the user enters.
			propSheet.add(m_passwordTF = new PasswordField(m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.Password.label"), new PasswordFieldModel() {
				public void setPassword(char[] password) throws Exception {
					m_password = password;
				}
				public boolean isPasswordSet() {
					return (m_password != null);
				}
			}));
			
            propSheet.add(m_securityImplTF = new TextField(m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.HawkSecurityImpl.label"),
            	new TextFieldModel() {
            	    public void setText(String text) {
            	        m_hawkSecutiryImpl = text;
            	    }
            	    public String getText() {
            	        return m_hawkSecutiryImpl;
            	    }
            	}));
        
			propSheet.add(m_useHttpsCheckbox = new CheckboxField(m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.EMS.SSL.USE.label"),
            	new CheckboxModel() {
            	    public void setChecked(boolean checked) {
            	        m_useSSL = checked;
            	    }
            	    public boolean isChecked() {
            	        return m_useSSL;
            	    }
            	}));
        
			m_configSSLButton = new Button();
			m_configSSLButton.setCaption(m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.EMS.SSL.button"));
			m_configSSLButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					onConfigSSL();
				}});

			propSheet.add(m_configSSLButton);
			
			// Shows the SSL settings button only while the use-SSL box is ticked.
			m_useHttpsCheckbox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (m_useHttpsCheckbox.getModel().isChecked()) {
						m_configSSLButton.setVisible(true);
					} else {
						m_configSSLButton.setVisible(false);
					}
				}
			});
			
			// Sets the field visibility for the transport the domain has on opening.
			showFields(m_domainData.getTransportType());
			mTransportDropDown.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent event) {
					// The selection index is passed as a transport code, so the order of the
					// values list (RV first, then JMS) has to match those constants for the right
					// fields to appear.
					int index = mTransportDropDown.getSelectionModel().getMinSelectionIndex();
					showFields(index);
			}});
        }

		/**
		 * The SSL dialog writes into m_domainData on its own OK. restoreDomainData does not touch
		 * the SSL fields, so those changes stay even if this dialog is cancelled.
		 */
		private void onConfigSSL() {
			ModalDialog dialog = new HawkEMSSSLDialog(m_domainData);
            ModalDialog.findModalContainer(this).openModalDialog(dialog);
		}
        /**
         * RV shows the service, network and daemon fields. JMS shows the server URL, user,
         * password and SSL controls. The security implementation field is always shown, and any
         * other code leaves the other widgets as they were.
         */
        private void showFields(int transport) {
            switch (transport) {
				case HawkDomain.RV_TRANSPORT:
   				  	m_rvServiceTF.setVisible(true);
	   				m_rvNetworkTF.setVisible(true);
    	   	   		m_rvDaemonTF.setVisible(true);
					
					m_useHttpsCheckbox.setVisible(false);
					m_configSSLButton.setVisible(false);
					
					m_serverUrlTF.setVisible(false);
					m_userTF.setVisible(false);
					m_passwordTF.setVisible(false);
					
					break;
 				case HawkDomain.JMS_TRANSPORT:
  				  	m_rvServiceTF.setVisible(false);
	   				m_rvNetworkTF.setVisible(false);
    	   	   		m_rvDaemonTF.setVisible(false);
					
					m_useHttpsCheckbox.setVisible(true);
					// Uses the SSL flag stored on the domain data, which changes only in onOk, not
					// the checkbox's current local value.
					m_configSSLButton.setVisible(m_domainData.isUseSSL());
					
					m_serverUrlTF.setVisible(true);
					m_userTF.setVisible(true);
					m_passwordTF.setVisible(true);
					
					break;
            }
			// Shown for every transport, since both RV and JMS store a security implementation.
			m_securityImplTF.setVisible(true);
        }
		
		/**
		 * When user click Ok button, copy the values to the domain data and check the errors.
		 * If no error, close the dialog.
		 */
		protected void onOk() {
            // Values are written to the domain before validation, so a failed OK leaves the domain
            // updated while the dialog stays open; a later Cancel puts the old values back for an
            // existing domain.
            m_domainData.setHawkDomainName(m_name);
			// Only the fields of the current transport are copied, so values typed into the other
			// transport's hidden fields are not written.
			switch (m_domainData.getTransportType()) {
				case HawkDomain.RV_TRANSPORT:
            		m_domainData.setRvService(m_rvService);
        			m_domainData.setRvNetwork(m_rvNetwork);
        			m_domainData.setRvDaemon(m_rvDaemon);
					m_domainData.setSecurityImpl(m_hawkSecutiryImpl);
					break;
 				case HawkDomain.JMS_TRANSPORT:
            		m_domainData.setServerUrl(m_serverUrl);
        			m_domainData.setUser(m_user);
        			m_domainData.setPassword(m_password);
					m_domainData.setSecurityImpl(m_hawkSecutiryImpl);
					m_domainData.setUseSSL(m_useSSL);
					break;
			}
            // Validation runs on the local copies and on the transport type already stored on the
            // domain.
            String[] errors = errors();
            if (errors.length > 0) {
                // The dialog stays open; super.onOk is called only once there are no errors.
                ModalDialog.findModalContainer(this).openModalDialog(new ErrorDialog(errors));
                return;
            }
            super.onOk();
        }

		/**
		 * remove a newly added HawkDomainData from the model.
		 */
        protected void onCancel() {
            // A new domain is dropped from the configuration so the table keeps no half-made
            // entry. An existing one gets its opening values back.
            if (m_isNew) {
                m_config.removeHawkDomain(m_domainData);
            } else {
                restoreDomainData();
            }
            super.onCancel();
        }

        /**
         * Writes every snapshot field back, whatever the transport, so switching transports and
         * then cancelling returns the domain fully to its opening state.
         */
        private void restoreDomainData() {
            m_domainData.setHawkDomainName(m_origName);
            // m_transportType is used here rather than a separate original, because it is never
            // reassigned after the constructor.
            m_domainData.setTransportType(m_transportType);
            m_domainData.setRvService(m_origRvService);
            m_domainData.setRvNetwork(m_origRvNetwork);
            m_domainData.setRvDaemon(m_origRvDaemon);
            m_domainData.setSecurityImpl(m_origSecurityImpl);
            m_domainData.setServerUrl(m_origServerUrl);
            m_domainData.setUser(m_origUser);
            m_domainData.setPassword(m_origPassword);
            m_domainData.setUseSSL(m_origUseSSL);
        }

		/**
		 * Check if all field have the valid value.
		 * Error records are return in string array if validation failed.
		 */
        private String[] errors() {
            // Collects every problem instead of stopping at the first, so one dialog can list
            // several. For example, an RV domain with an empty name and no daemon gives two
            // messages, plus any transport error.
            List errorMsgList = new ArrayList();
            if (m_name == null || m_name.length() == 0) {
                errorMsgList.add(m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.Name.Empty.Error"));
            }
            // The duplicate check applies only to new domains, since an existing domain's own name
            // is in m_names.
            if ((m_name != null) && m_names.contains(m_name) && m_isNew) {
                errorMsgList.add(m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.Name.Duplicate.Error"));
            }
			if (m_domainData.getTransportType() == HawkDomain.RV_TRANSPORT) {
				if (m_rvService == null || m_rvService.length() == 0) {
                	errorMsgList.add(
                    m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.RvService.Error"));
            }
				if (m_rvDaemon == null || m_rvDaemon.length() == 0) {
            		errorMsgList.add(
					m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.RvDaemon.Error"));
			}
			} else if (m_domainData.getTransportType() == HawkDomain.JMS_TRANSPORT) {
				if (m_serverUrl == null || m_serverUrl.length() == 0) {
                	errorMsgList.add(
					m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.JmsServerUrl.Error"));
				}
			}
			// Runs even when the checks above already failed, so a transport error can appear next
			// to them.
			checkTransport(errorMsgList);
			
            return (String[]) errorMsgList.toArray(new String[errorMsgList.size()]);
        }
		
		// Check the transport 
		private void checkTransport(List errorMsgList) {
			// Anything thrown in this block, including the invalid-type exception, ends up as one
			// error message below.
			try {
        		int transportType = m_domainData.getTransportType();
        		Map<String, Object> config = new HashMap<String, Object> ();
				// Builds the connection property map from the local copies, with the domain name
				// and the RV service, network and daemon, or the EMS URL, user and password.
				if( transportType == HawkDomain.RV_TRANSPORT){
                	ConfigHelper.setRVTransportProps( config, m_name,
		                      new String[] { m_rvService
                                            ,m_rvNetwork
		                                    ,m_rvDaemon
                                        });
				} else if( transportType == HawkDomain.JMS_TRANSPORT ) {
     		        ConfigHelper.setEMSTransportProps( config, m_name, null,
		                      new String[] { m_serverUrl
                                    		,m_user
                                        	,((m_password==null)?"":new String(m_password))
                                    });
				}
				else {
					// Only RV and JMS can be checked; any other code is reported as a transport
					// error.
					throw new Exception("Not a valid Transport type " + transportType);
				}

				// The factory picks a checker by transport type; when it returns null the check is
				// skipped and no error is added.
				TransportChecker tc = TransportCheckerFac.getInstance()
				                        		.newTransportChecker(transportType);

				if (null!=tc) {
					tc.check(config, m_domainData);
				}
			}catch( final Throwable t ){
				// Catches Throwable, so any failure while checking is shown to the user instead of
				// escaping the OK handler.
				String error = m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.Transport.Error"); 
				// For example, with a cause C and message M the text is the Transport.Error label,
				// then " C M"; with no cause it is the label, then " M".
				error += ((t.getCause()!=null) ? " " + t.getCause() + " " : " ") + t.getMessage();
				errorMsgList.add( error );
			}
		}
    }
	
	/**
	 * Edits the EMS SSL settings of one domain through local copies and writes them all back to
	 * the domain on OK. Cancel leaves the domain unchanged.
	 */
	private class HawkEMSSSLDialog extends ModalDialog {
		HawkDomainData m_domainData;
		
		String m_hawkDomainName;
		String m_sslVendor;
		String m_sslCiphers;
		boolean m_sslVerifyHostname;
		String m_sslExpectedHostname;
		String m_sslTrusted;
		String m_sslIdentity;
		String m_sslPrivateKey;
		char[] m_sslPassword;
		boolean m_sslVerifyHost;
		boolean m_readOnly;
		TextField m_serverUrlTF;
		
		HawkEMSSSLDialog(HawkDomainData domainData) {
			// The constructor copies the current SSL values from the domain so the widgets show
			// them and a cancel changes nothing.
			m_domainData = domainData;
			
			m_hawkDomainName = m_domainData.getHawkDomainName();
			m_sslVendor = m_domainData.getSslVendor();
			m_sslCiphers = m_domainData.getSslCiphers();
			m_sslVerifyHostname = m_domainData.getSslVerifyHostname();
			m_sslExpectedHostname = m_domainData.getSslExpectedHostname();
			m_sslTrusted = m_domainData.getSslTrusted();
			m_sslIdentity = m_domainData.getSslIdentity();
			m_sslPrivateKey = m_domainData.getSslPrivateKey();
			m_sslPassword = m_domainData.getSslPassword();
			m_sslVerifyHost = m_domainData.getSslVerifyHost();
						
			// The four parts are stacked in this order: vendor, ciphers, server verification, then
			// client identity.
			DefaultContainer container = new DefaultContainer();
			setCaption(m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.EMS.SSL.title"));
			setDialogContent(container);
			container.add(buildVendorSection());
			container.add(buildCiphersSection());
			container.add(buildVerifyEMSSection());
			container.add(buildVerifyHawkSection());
			
		}
		
		/**
		 * Offers the J2SE and Entrust 6.1 vendors as a localized drop-down and stores the matching
		 * vendor constant.
		 */
		private PropertySheet buildVendorSection() {
			PropertySheet propSheet = null;
			try {
				propSheet = new PropertySheet(!m_readOnly);
				final String j2seStr = m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.EMS.SSL.Vendor.J2SE.choice");
				final String entrust61Str = m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.EMS.SSL.Vendor.ENTRUST61.choice");
				ArrayList values = new ArrayList();
				values.add(j2seStr);
				values.add(entrust61Str);
				
				final DropDownField mSslVendorDropDown = new DropDownField(m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.EMS.SSL.Vendor.label"), values, new ObjectValueModel() {
					// Strings other than the two choices leave m_sslVendor as it was.
					public void setValue(Object value) {
						if (j2seStr.equals(value)) {
							m_sslVendor = HawkDomain.SSL_VENDOR_J2SE;
						} else if (entrust61Str.equals(value)) {
							m_sslVendor = HawkDomain.SSL_VENDOR_ENTRUST61;						
						}
					}
					
					// Returns null for an unset or unknown vendor, so neither choice appears
					// selected.
					public Object getValue() {
						if (HawkDomain.SSL_VENDOR_J2SE.equals(m_sslVendor)) { 
							return j2seStr;
						} else if (HawkDomain.SSL_VENDOR_ENTRUST61.equals(m_sslVendor)) {
							return entrust61Str;
						}
						
						return null;
					}
				});
					
				propSheet.add(mSslVendorDropDown);
			} catch (Exception ex) {
				// On failure the stack trace is printed and the sheet built so far is returned,
				// which is null if the constructor itself failed.
				ex.printStackTrace();
			}
			
			return propSheet;
		}
		
		private PropertySheet buildCiphersSection() {
			PropertySheet propSheet = null;
			
			try {
				propSheet = new PropertySheet(!m_readOnly);
				
				propSheet.add(
					new TextField(
						m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.EMS.SSL.Ciphers.label"),
							new TextFieldModel() {
								public void setText(String text) {
									m_sslCiphers = text;
								}
								public String getText() {
									return m_sslCiphers;
								}
							}));
				
				
			}catch (Exception ex) {
				ex.printStackTrace();
			}
			
			return propSheet;
		}
		
		private Section buildVerifyEMSSection() {
				Section sslVerifyEMSSection = null;
			
			try {
				PropertySheet propSheet = new PropertySheet(!m_readOnly);
    			// The section wraps the sheet before any fields are added. The fields added later
    			// still show in it, and on failure the method returns the section as far as it was
    			// built, or null.
    			sslVerifyEMSSection = new Section(m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.EMS.SSL.VerifyEMS.title"), propSheet);
				
				propSheet.add(
					new CheckboxField(
						m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.EMS.SSL.AuthEMSServer.label"),
						new CheckboxModel() {
							public void setChecked(boolean b) {
								m_sslVerifyHostname = b;
							}
							public boolean isChecked() {
								return m_sslVerifyHostname;
							}
						}));
						
				propSheet.add(
					new TextField(
						m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.EMS.SSL.ServerName.label"),
							new TextFieldModel() {
								public void setText(String text) {
									m_sslExpectedHostname = text;
								}
								public String getText() {
									return m_sslExpectedHostname;
								}
							}));
				
				propSheet.add(
					new TextField(
						m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.EMS.SSL.Trusted.label"),
							new TextFieldModel() {
								public void setText(String text) {
									m_sslTrusted = text;
								}
								public String getText() {
									return m_sslTrusted;
								}
							}));
				
			} catch (Exception ex){
				ex.printStackTrace();				
			}
			
			return sslVerifyEMSSection;
		}
		
		/**
		 * Groups the client identity, private key and key password fields under the Hawk
		 * verification title, with the same failure handling as the other sections.
		 */
		private Section buildVerifyHawkSection() {
			Section sslVerifyHawkSection = null;
			
			try {
				PropertySheet propSheet = new PropertySheet(!m_readOnly);
    			sslVerifyHawkSection = new Section(m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.EMS.SSL.VerifyHawk.title"), propSheet);
				
				propSheet.add(
					new TextField(
						m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.EMS.SSL.Identity.label"),
						new TextFieldModel() {
							public void setText(String text) {
								m_sslIdentity = text;
							}
							public String getText() {
								return m_sslIdentity;
							}
						}));
				
				propSheet.add(
					new TextField(
						m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.EMS.SSL.PrivateKey.label"),
						new TextFieldModel() {
							public void setText(String text) {
								m_sslPrivateKey = text;
							}
							public String getText() {
								return m_sslPrivateKey;
							}
						}));
				
				propSheet.add(new PasswordField(
					m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.EMS.SSL.Password.label"),
					new PasswordFieldModel() {
						public void setPassword(char[] password) throws Exception {
							m_sslPassword = password;
						}
						public boolean isPasswordSet() {
								return (m_sslPassword != null);
						}
				}));
			} catch (Exception ex) {
				ex.printStackTrace();				
			}
			return sslVerifyHawkSection;
		}
		
		/**
		 * When user click Ok button.
		 * Save the value to the domain data and close the dialog.
		 */
		protected void onOk() {
			// Every SSL field is copied to the domain here at once, without validation.
			m_domainData.setSslVendor(m_sslVendor);
            m_domainData.setSslCiphers(m_sslCiphers);
        	m_domainData.setSslVerifyHostname(m_sslVerifyHostname);
        	m_domainData.setSslExpectedHostname(m_sslExpectedHostname);
			m_domainData.setSslTrusted(m_sslTrusted);
			m_domainData.setSslIdentity(m_sslIdentity);
			m_domainData.setSslPrivateKey(m_sslPrivateKey);
			m_domainData.setSslPassword(m_sslPassword);
			m_domainData.setSslVerifyHost(m_sslVerifyHost);
			
            super.onOk();
        }
	}

	/**
     * When user click the OK button in dialog, save the configuration.
     */
    protected void onOk() {
		// Saves the configuration once, with every add, delete and edit made while the dialog was
		// open.
		m_config.save();
        super.onOk();
    }

    /**
	 * When user click the Cancel button in dialog, close it without saving.
     */
    protected void onCancel() {
        // Closes without calling save, so the configuration on disk is not updated.
        super.onCancel();
    }
    
}
