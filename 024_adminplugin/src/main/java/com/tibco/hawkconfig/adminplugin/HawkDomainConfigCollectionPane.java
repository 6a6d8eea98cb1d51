/*
 * Administrator console pane that lists Hawk domain configurations in a table and lets the user
 * add, edit and delete them through modal dialogs. The constructor wires a
 * RefreshableEntityCollectionTableModel to an Iteratable that re-reads m_config on each iteration,
 * plus an Add button, a Delete selection button and a row-click listener that opens the edit
 * dialog. Adding first creates the domain in HawkDomainConfiguration and then opens
 * HawkDomainDetailsDialog in new mode; that dialog's Cancel removes it again, while Cancel on an
 * edit restores the values captured when the dialog opened. Deletion is refused for the whole
 * selection if any selected domain is used by EMA. HawkEMSSSLDialog, opened from the details
 * dialog, edits the SSL settings of the same HawkDomainData object and writes them only on OK.
 */
package com.tibco.hawkconfig.adminplugin;

import com.tibco.administrator.AbstractEntityCollectionPane;
import com.tibco.administrator.Console;
import com.tibco.administrator.EntityCollectionViewer;
import com.tibco.hawkconfig.adminplugin.hawkdomain.HawkDomainConfiguration;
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
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Pane for the collection of Hawk domain configurations
 */
public class HawkDomainConfigCollectionPane extends AbstractEntityCollectionPane{

    /**
     * Set once in the constructor; the delete listener reads the current selection from it at
     * click time.
     */
    EntityCollectionViewer m_collectionViewer;
    /**
     * Single source of the domain list: the table rows, add, delete and both dialogs all read or
     * change this one instance.
     */
    private HawkDomainConfiguration m_config;
    /**
     * Every caption and error text in this pane and its dialogs comes from here;
     * ResourceBundle.getString throws MissingResourceException for a missing key.
     */
    private ResourceBundle m_bundle;
    
    public HawkDomainConfigCollectionPane(Console console)
    {
        super(console);
        // Any exception while building the pane, such as a missing resource key, is caught below
        // and shown as a MessageBox.
        try{
            m_bundle = ResourceManager.getResourceBundle(this,
                    "com.tibco.hawkconfig.adminplugin.HawkConfigResources");
            
            // Created before the Iteratable below, which reads it lazily each time iterator() is
            // called.
            m_config = new HawkDomainConfiguration();

            setCaption(m_bundle.getString("HawkDomainConfigurationViewer.TabName.label"));

            // Three column titles, matching the three cells the column mapper fills for each row.
            Object[] columnNames = { 
                    m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.Name.label"),
                    m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.Transport.label"),
                    m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.HawkSecurityImpl.label")
                    };

            // Each call to iterator() asks m_config for its entities again rather than using a
            // stored snapshot, so later iterations see domains added or removed since the previous
            // one.
            Iteratable hawkDomains = new Iteratable()
            {
                public Iterator iterator()
                {
                    return m_config.getEntities();
                }
            };

            // Turns one domain into the three table cells, in the same order as columnNames.
            EntityCollectionTableModel.ColumnMapper colMapper = new EntityCollectionTableModel.ColumnMapper()
            {
                public Object[] getRow(Object entity)
                {
                    // Every entity from m_config.getEntities() is cast to HawkDomainData; an
                    // entity of any other type would throw ClassCastException here.
                    HawkDomainData hawkDomainData = (HawkDomainData)entity;
                    Object[] row = new Object[3];
                    row[0] = hawkDomainData; //we want to reference row entities
                    // A transport type other than the two known codes matches no case, so row[1]
                    // stays at the null the new array was filled with.
                    switch(hawkDomainData.getTransportType()){
                    case HawkDomain.RV_TRANSPORT: // RV
                        row[1] = "RV";
                        break;
                    case HawkDomain.JMS_TRANSPORT: // EMS
                        row[1] = "EMS";
                        break;
                    }
                    row[2] = hawkDomainData.getSecurityImpl();
                    return row;
                }
            };

            // Combines the column titles, the live Iteratable and the mapper into the model behind
            // the viewer.
            RefreshableEntityCollectionTableModel model = new RefreshableEntityCollectionTableModel(
                    columnNames, hawkDomains, colMapper);

            m_collectionViewer = new EntityCollectionViewer(model);
            m_collectionViewer.showSearchControls(false);

            Button addButton = new Button();
            addButton.setCaption(m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.Add.button"));
            addButton.addActionListener( new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    onAddHawkDomain();
                }
            });
            m_collectionViewer.addActionButton(addButton);

            Button deleteButton = new Button();
            deleteButton.setConfirmationMessage(m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.AreYouSureYouWantToDelete.message"));
            deleteButton.setCaption(m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.Delete.button"));
            deleteButton.addActionListener( new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    onDeleteHawkDomains(m_collectionViewer.getSelectedEntities());
                }
            });
            // Registered with addSelectionActionButton rather than addActionButton like Add,
            // because it acts on the selected entities.
            m_collectionViewer.addSelectionActionButton(deleteButton);

            m_collectionViewer.addEntityClickListener( new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // The event is cast through Object to EntityClickEvent to reach the clicked
                    // entity; a click always edits an existing domain, so isNew is false.
                    HawkDomainData domainData = (HawkDomainData)(((EntityCollectionViewer.EntityClickEvent)(Object)e).getEntity());
                    onEditHawkDomain(domainData, false);
                }
            });
           
            // Loads all rows before the viewer is handed to the pane.
            m_collectionViewer.onShowAll();
            setCollectionViewer(m_collectionViewer);
        }catch(Exception e){
            // When the failure happens before setCollectionViewer, the pane shows only this
            // message and no table.
            add(new MessageBox(e));
        }
    }

    private void onAddHawkDomain()
    {
        // The domain is created in m_config before the dialog opens, so it already sits in the
        // list while the user edits it; HawkDomainDetailsDialog.onCancel removes it if the user
        // backs out.
        onEditHawkDomain(m_config.addHawkDomain(), true);
    }
    
    /**
     * All-or-nothing: if deletionErrors reports anything, the error dialog opens and none of the
     * selected domains is removed, not even those that EMA does not use.
     */
    private void onDeleteHawkDomains(List selectedDomains)
    {
        String[] errors = deletionErrors(selectedDomains);
        if(errors.length > 0)
        {
            ModalDialog.findModalContainer(this).openModalDialog(new ErrorDialog(errors));
            return;
        }
        
        // Removal starts only after the whole selection has passed the check above.
        Iterator domains = selectedDomains.iterator();
        while(domains.hasNext()){
            HawkDomainData domainData = (HawkDomainData)domains.next();
            m_config.removeHawkDomain(domainData);
        }
    }

    private void onEditHawkDomain(HawkDomainData domainImpl, boolean isNew)
    {
        // The list of existing names is taken when the dialog opens and feeds its duplicate-name
        // check for new domains.
        ModalDialog dialog = 
            new HawkDomainDetailsDialog(domainImpl, isNew, m_config.getHawkDomainNames());
        ModalDialog.findModalContainer(this).openModalDialog(dialog);
    }
    
    /**
     * Collects the names of selected domains used by EMA into one message. For selected domains A
     * (used by EMA) and B (not), the name list becomes " 'A'" and the single message is the bundle
     * text followed by ": 'A'"; when none is used the array is empty.
     */
    private String[] deletionErrors(List selectedDomains)
    {
        List errorMsgList = new ArrayList();
        // Starts empty; each EMA-used name is appended with a leading space and single quotes, so
        // a non-empty string means at least one domain blocks the deletion.
        String emaDomainList = new String();
        
	    Iterator domains = selectedDomains.iterator();
	    while(domains.hasNext()){
	        HawkDomainData domainData = (HawkDomainData)domains.next();
	        if(domainData.isUsedByEMA()){
	            emaDomainList = emaDomainList + " '" + domainData.getHawkDomainName() + "'";
	        }
	    }

	    // At most one message is produced, however many domains are named in it.
	    if(emaDomainList!=null && emaDomainList.length()!=0){
	        errorMsgList.add(m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.Delete.Error") + ":" + emaDomainList);
		}

        return (String[])errorMsgList.toArray(new String[errorMsgList.size()]);
    }

    /**
     * Add/edit dialog for one domain. Text fields edit copies held in the m_* fields while the
     * transport drop-down writes straight into the domain; onOk copies the edited values into the
     * domain and then validates, and onCancel removes a new domain or restores the m_orig*
     * snapshot of an existing one.
     */
    private class HawkDomainDetailsDialog extends ModalDialog
    {
        /**
         * Names from m_config.getHawkDomainNames() at the moment the dialog opened; used only by
         * the duplicate check for new domains.
         */
        List m_names;
        boolean m_isNew;
        HawkDomainData m_domainData;
        String m_name;
        /**
         * Transport type at open time; since the drop-down changes the domain directly, this is
         * the value restoreDomainData puts back.
         */
        int m_transportType;
        String m_rvService;
        String m_rvNetwork;
        String m_rvDaemon;
        String m_hawkSecutiryImpl;
        String m_serverUrl;
        String m_user;
        /**
         * Holds the array returned by getPassword; the password field's model replaces the
         * reference when the user enters a new password, and isPasswordSet only tests it for null.
         */
        char[] m_password;
        boolean m_useSSL;
        /**
         * Snapshot of the values at open time, used by restoreDomainData when an existing domain
         * is cancelled.
         */
        String m_origName, m_origRvService, m_origRvNetwork, m_origRvDaemon, m_origSecurityImpl, m_origServerUrl, m_origUser;
        /**
         * Holds the same array reference that m_password had at open time.
         */
        char[] m_origPassword;
        boolean m_origUseSSL;
        
        /**
         * Kept as fields so showFields can switch their visibility by transport.
         */
        TextField m_rvServiceTF;
        TextField m_rvNetworkTF;
        TextField m_rvDaemonTF;
        TextField m_securityImplTF;
        TextField m_serverUrlTF;
        TextField m_userTF;
        PasswordField m_passwordTF;
        CheckboxField m_useHttpsCheckbox;
        Button m_configSSLButton;

        HawkDomainDetailsDialog(HawkDomainData domainData, boolean isNew, List existingNames)
        {
            m_names = existingNames;
            m_isNew = isNew;
            m_domainData = domainData;
            // Every edited value is read from the domain before any widget is built, so the field
            // models below start from the stored values.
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
            m_origName = m_name;
            m_origRvService = m_rvService;
            m_origRvNetwork = m_rvNetwork;
            m_origRvDaemon = m_rvDaemon;
            m_origSecurityImpl = m_hawkSecutiryImpl;
            m_origServerUrl = m_serverUrl;
            m_origUser = m_user;
            m_origPassword = m_password;
            m_origUseSSL = m_useSSL;
            
            if(m_isNew){
                setCaption(m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.AddDialog.label"));
            } else {
                setCaption(m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.EditDialog.label"));
            }
            // The sheet is given the negation of isUsedByEMA, the same form HawkEMSSSLDialog uses
            // with !m_readOnly.
            PropertySheet propSheet = new PropertySheet(!m_domainData.isUsedByEMA());
            setDialogContent(propSheet);
            
            // setValue maps a selection back to a transport code by equality with these two
            // strings; a value matching neither leaves the domain's transport unchanged.
            final String rvStr = m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.Transport.RV.choice");
            final String jmsStr = m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.Transport.JMS.choice");
            ArrayList values = new ArrayList();
            values.add(rvStr);
            values.add(jmsStr);
            
            DropDownField mTransportDropDown = new DropDownField(
                    m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.Transport.label"),
                    values, 
                    new ObjectValueModel()
                    {   
                        // Writes straight to the domain rather than a dialog field, so onOk and
                        // errors() read the newly chosen transport; Cancel on an existing domain
                        // puts the stored transport back.
                        public void setValue(Object value){
                            if(rvStr.equals(value)){
                                m_domainData.setTransportType(HawkDomain.RV_TRANSPORT);
                            } else if(jmsStr.equals(value)){
                                m_domainData.setTransportType(HawkDomain.JMS_TRANSPORT);                                
                            }
                        }
                        
                        // Any transport code other than the two known ones is shown as a null
                        // value.
                        public Object getValue(){
                            switch(m_domainData.getTransportType())
                            {
                            case HawkDomain.RV_TRANSPORT: // RV
                                return rvStr;
                            case HawkDomain.JMS_TRANSPORT: // EMS
                                return jmsStr;
                            default:
                                return null;
                            }
                        }
                    });
            propSheet.add(mTransportDropDown);
            
            // The name field writes only m_name; the domain's own name changes in onOk.
            propSheet.add(new TextField(
                    m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.Name.label"),
                    new TextFieldModel()
                    {
                        public void setText(String text)
                        {m_name = text;}
                        
                        public String getText()
                        {return m_name;}
                    } ));

            // The RV fields, server URL, user and password fields are stored so showFields can
            // hide those that do not apply to the chosen transport; the name field is never
            // hidden.
            propSheet.add(m_rvServiceTF = new TextField(
                    m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.RvService.label"),
                    new TextFieldModel()
                    {
                        public void setText(String text)
                        {m_rvService = text;}
                        
                        public String getText()
                        {return m_rvService;}
                    } ));

            propSheet.add(m_rvNetworkTF = new TextField(
                    m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.RvNetwork.label"),
                    new TextFieldModel()
                    {
                        public void setText(String text)
                        {m_rvNetwork = text;}
                        
                        public String getText()
                        {return m_rvNetwork;}
                    } ));

            propSheet.add(m_rvDaemonTF = new TextField(
                    m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.RvDaemon.label"),
                    new TextFieldModel()
                    {
                        public void setText(String text)
                        {m_rvDaemon = text;}
                        
                        public String getText()
                        {return m_rvDaemon;}
                    } ));
            
            propSheet.add(m_serverUrlTF = new TextField(
                    m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.ServerUrl.label"),
                    new TextFieldModel()
                    {
                        public void setText(String text)
                        {m_serverUrl = text;}
                        
                        public String getText()
                        {return m_serverUrl;}
                    } ));

            propSheet.add(m_userTF = new TextField(
                    m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.User.label"),
                    new TextFieldModel()
                    {
                        public void setText(String text)
                        {m_user = text;}
                        
                        public String getText()
                        {return m_user;}
                    } ));

			// The model reports only whether a password is set, never its characters; entering a
			// new one replaces m_password.
			propSheet.add(m_passwordTF = new PasswordField(
			        m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.Password.label"),
					new PasswordFieldModel()
					{
						public void setPassword(char[] password) throws Exception
						{
							m_password = password;
						}

						public boolean isPasswordSet()
						{
							return m_password != null;
						}

					}));

			propSheet.add(m_securityImplTF = new TextField(
			        m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.HawkSecurityImpl.label"),
                    new TextFieldModel()
                    {
                        public void setText(String text)
                        {m_hawkSecutiryImpl = text;}
                        
                        public String getText()
                        {return m_hawkSecutiryImpl;}
                    } ));
			
			// Bound to m_useSSL; the domain's SSL flag changes only through onOk under the JMS
			// transport.
			propSheet.add(m_useHttpsCheckbox = new CheckboxField(
					m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.EMS.SSL.USE.label"),
					new CheckboxModel()
					{
						public void setChecked(boolean checked)
						{
							m_useSSL = checked;
						}

						public boolean isChecked()
						{
							return m_useSSL;
						}
					}));
			
			// Opens HawkEMSSSLDialog on the same HawkDomainData; its visibility follows the
			// checkbox and the transport.
			m_configSSLButton = new Button();
			m_configSSLButton.setCaption(m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.EMS.SSL.button"));
			m_configSSLButton.addActionListener( new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    onConfigSSL();
                }
            });
			propSheet.add(m_configSSLButton);
			
			// Shows the SSL button only while the checkbox is ticked, reading the state back from
			// the checkbox's own model.
			m_useHttpsCheckbox.addActionListener( new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                	if (m_useHttpsCheckbox.getModel().isChecked()) {
                		m_configSSLButton.setVisible(true);
                	} else {
                		m_configSSLButton.setVisible(false);
                	}
                }
            });
			
            // Initial visibility follows the domain's stored transport; after that the drop-down's
            // selection listener calls showFields with the selected index.
            showFields(m_domainData.getTransportType());
            mTransportDropDown.getSelectionModel().addListSelectionListener( new ListSelectionListener()
            {
				public void valueChanged(ListSelectionEvent event) {
					// The selected index is used as the transport code, so the drop-down order
					// must stay RV then JMS to match codes 0 and 1.
					int index = mTransportDropDown.getSelectionModel().getMinSelectionIndex();
					showFields(index);
				}
            });

        }
        
        /**
         * The SSL dialog writes its settings into m_domainData on its own OK, so they are kept
         * whether or not this dialog is later confirmed; restoreDomainData does not cover the SSL
         * fields.
         */
        private void onConfigSSL()
        {
            ModalDialog dialog = 
                new HawkEMSSSLDialog(m_domainData);
            ModalDialog.findModalContainer(this).openModalDialog(dialog);
        }
        
        /**
         * RV shows service, network and daemon and hides the EMS fields; JMS does the reverse.
         * Under JMS the SSL button follows the domain's stored isUseSSL, not the unsaved checkbox
         * value. For any other code only the security field's visibility is set.
         */
        private void showFields(int transportType)
        {
            switch(transportType){
            case HawkDomain.RV_TRANSPORT: // RV
                m_rvServiceTF.setVisible(true);
                m_rvNetworkTF.setVisible(true);
                m_rvDaemonTF.setVisible(true);
                m_useHttpsCheckbox.setVisible(false);
                m_configSSLButton.setVisible(false);
                m_serverUrlTF.setVisible(false);
                m_userTF.setVisible(false);
                m_passwordTF.setVisible(false);
                
                break;
            case HawkDomain.JMS_TRANSPORT: // EMS
                m_rvServiceTF.setVisible(false);
                m_rvNetworkTF.setVisible(false);
                m_rvDaemonTF.setVisible(false);
                m_useHttpsCheckbox.setVisible(true);
                m_configSSLButton.setVisible(m_domainData.isUseSSL());
                m_serverUrlTF.setVisible(true);
                m_userTF.setVisible(true);
                m_passwordTF.setVisible(true);
                break;
            }
            // Shown for every transport.
            m_securityImplTF.setVisible(true);
        }
        
        /**
         * Copies the edited values into the domain before validating them. Under RV only the RV
         * fields and security impl are written, under JMS the server URL, user, password, security
         * impl and SSL flag; fields of the other transport keep their stored values, and any other
         * code writes only the name.
         */
        protected void onOk()
        {
            m_domainData.setHawkDomainName(m_name);
            switch(m_domainData.getTransportType()){
            case HawkDomain.RV_TRANSPORT: // RV
                m_domainData.setRvService(m_rvService);
                m_domainData.setRvNetwork(m_rvNetwork);
                m_domainData.setRvDaemon(m_rvDaemon);
                m_domainData.setSecurityImpl(m_hawkSecutiryImpl);
                break;
            case HawkDomain.JMS_TRANSPORT: // EMS
                m_domainData.setServerUrl(m_serverUrl);
                m_domainData.setUser(m_user);
                m_domainData.setPassword(m_password);
                m_domainData.setSecurityImpl(m_hawkSecutiryImpl);
                m_domainData.setUseSSL(m_useSSL);
                break;
            }
 
            // On errors the dialog stays open with the domain already updated; a later Cancel
            // still removes a new domain or restores the snapshot.
            String[] errors = errors();
            if(errors.length > 0)
            {
                ModalDialog.findModalContainer(this).openModalDialog(new ErrorDialog(errors));
                return;
            }
            super.onOk();
        }
         
        /**
         * A new domain is added to the configuration before its dialog opens, so Cancel must
         * remove it again or a blank entry would remain in the list; an existing domain gets
         * back the values it had when the dialog opened.
         */
        protected void onCancel()
        {
            if(m_isNew)
            {
                m_config.removeHawkDomain(m_domainData);
            }
            else
            {
                restoreDomainData();
            }
            super.onCancel();
        }

        /**
         * Puts back every value captured in the constructor, including the transport that the
         * drop-down changed directly; SSL settings are not part of the snapshot.
         */
        private void restoreDomainData()
        {
            m_domainData.setHawkDomainName(m_origName);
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
         * Returns one message per failed rule, and an empty array lets onOk close the dialog. A
         * new RV domain with name "", a service and no daemon gets two messages: empty name and
         * missing daemon. The RV network and the JMS user and password are not checked.
         */
        private String[] errors()
        {
            List errorMsgList = new ArrayList();

            if(m_name == null || m_name.length() == 0)
            {
                errorMsgList.add(m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.Name.Empty.Error"));
            }

            // Applies only to new domains, against the names captured at open time; List.contains
            // compares with equals, so the match is case-sensitive.
            if(m_name != null && m_names.contains(m_name) && m_isNew)
            {
                errorMsgList.add(m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.Name.Duplicate.Error"));
            }

            // Follows the transport stored in the domain, which the drop-down sets directly; any
            // other code skips the transport rules.
            if(m_domainData.getTransportType()==HawkDomain.RV_TRANSPORT){
            	if(m_rvService == null || m_rvService.length() == 0)
                {
                    errorMsgList.add(m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.RvService.Error"));
                }
            
                if(m_rvDaemon == null || m_rvDaemon.length() == 0)
                {
                    errorMsgList.add(m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.RvDaemon.Error"));
                }
            } else if(m_domainData.getTransportType()==HawkDomain.JMS_TRANSPORT) {
            	if(m_serverUrl == null || m_serverUrl.length() == 0)
                {
                    errorMsgList.add(m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.JmsServerUrl.Error"));
                }
                
            }
            
            return (String[])errorMsgList.toArray(new String[errorMsgList.size()]);
        }
        
    }
 
    /**
     * Dialog for the EMS SSL settings of one domain. Each section binds its widgets to copies held
     * in the m_ssl* fields, and only onOk writes them into the domain, so leaving the dialog any
     * other way does not change the domain.
     */
    private class HawkEMSSSLDialog extends ModalDialog
    {	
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
        /**
         * Read from the domain and written back unchanged; no widget in this dialog edits it.
         */
        boolean m_sslVerifyHost;
        /**
         * Never assigned in this class, so it keeps the default false and each sheet is built with
         * true.
         */
        boolean m_readOnly;
        
        TextField m_serverUrlTF;
        
        /**
         * All values are copied before the sections are built, since the builders' models read
         * these fields.
         */
        HawkEMSSSLDialog(HawkDomainData domainData){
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

    		DefaultContainer container = new DefaultContainer();
    		setCaption(m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.EMS.SSL.title"));
    		setDialogContent(container);

    		// Sections are stacked in this order; each builder prints and swallows its own
    		// exceptions and returns null when the failure comes before its sheet or section
    		// exists.
    		container.add(buildVendorSection());
    		container.add(buildCiphersSection());
    		container.add(buildVerifyEMSSection());
    		container.add(buildVerifyHawkSection());
        }
        
        /**
         * Vendor drop-down mapping the two display strings to HawkDomain.SSL_VENDOR_J2SE and
         * SSL_VENDOR_ENTRUST61; a stored vendor matching neither is shown as null.
         */
        private PropertySheet buildVendorSection(){
        	PropertySheet propSheet = null;
        	try{
        		propSheet = new PropertySheet(!m_readOnly);
        		
                final String j2seStr = m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.EMS.SSL.Vendor.J2SE.choice");
                final String entrust61Str = m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.EMS.SSL.Vendor.ENTRUST61.choice");
                ArrayList values = new ArrayList();
                values.add(j2seStr);
                values.add(entrust61Str);
                
                DropDownField mSslVendorDropDown = new DropDownField(
                        m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.EMS.SSL.Vendor.label"),
                        values, 
                        new ObjectValueModel()
                        {   
                            // A value matching neither string leaves m_sslVendor unchanged.
                            public void setValue(Object value){
                                if(j2seStr.equals(value)){
                                    m_sslVendor = HawkDomain.SSL_VENDOR_J2SE;
                                } else if(entrust61Str.equals(value)){
                                    m_sslVendor = HawkDomain.SSL_VENDOR_ENTRUST61;                                
                                }
                            }
                            
                            public Object getValue(){
                                if(HawkDomain.SSL_VENDOR_J2SE.equals(m_sslVendor)){
                                    return j2seStr;
                                } else if(HawkDomain.SSL_VENDOR_ENTRUST61.equals(m_sslVendor)){
                                    return entrust61Str;
                                } else {
                                	return null;
                                }
                            }
                        });
                propSheet.add(mSslVendorDropDown);

        	} catch(Exception ex){
        		// An exception after the sheet exists returns the partly filled sheet below.
        		ex.printStackTrace();
        	}
    		return propSheet;
        }
        
        /**
         * Single free-text field for the cipher list; the text is stored exactly as typed, with no
         * parsing.
         */
        private PropertySheet buildCiphersSection(){
        	PropertySheet propSheet = null;
        	try{
        		propSheet = new PropertySheet(!m_readOnly);
                propSheet.add(new TextField(
                        m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.EMS.SSL.Ciphers.label"),
                        new TextFieldModel(){
                        	public void setText(String text) {
                        		m_sslCiphers = text;
                        	}
                        	
                        	public String getText() {
                        		return m_sslCiphers;
                        	}
                        }));
        	} catch(Exception ex){
        		ex.printStackTrace();
        	}
        	return propSheet;
        }
        
        /**
         * Hostname verification of the EMS server, grouped under a titled Section around its
         * sheet; the checkbox, expected host name and trusted value are independent, and no
         * listener links the checkbox to the other two fields.
         */
        private Section buildVerifyEMSSection(){
            Section sslVerifyEMSSection = null;
            try{
                PropertySheet propSheet = new PropertySheet(!m_readOnly);
			    sslVerifyEMSSection = new Section(m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.EMS.SSL.VerifyEMS.title"), propSheet);
                propSheet.add(new CheckboxField(
                        m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.EMS.SSL.AuthEMSServer.label"),
                        new CheckboxModel() {

                            public void setChecked(boolean b) {
                                m_sslVerifyHostname = b;
                            }

                            public boolean isChecked() {
                                return m_sslVerifyHostname;
                            }}));
                propSheet.add(new TextField(
                        m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.EMS.SSL.ServerName.label"),
                        new TextFieldModel()
                        {
                            public void setText(String text)
                            {m_sslExpectedHostname = text;}
                            
                            public String getText()
                            {return m_sslExpectedHostname;}
                        } ));
                propSheet.add(new TextField(
                        m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.EMS.SSL.Trusted.label"),
                        new TextFieldModel(){

                            public void setText(String text) {
                                m_sslTrusted = text;
                            }

                            public String getText() {
                                return m_sslTrusted;
                            }}));
            } catch(Exception ex){
                ex.printStackTrace();
            }
            return sslVerifyEMSSection;
        }
        
        /**
         * Identity, private key and key password; the password model replaces m_sslPassword only
         * when a new one is entered and reports only whether one is set.
         */
        private Section buildVerifyHawkSection(){
            Section sslVerifyHawkSection = null;
            try{
                PropertySheet propSheet = new PropertySheet(!m_readOnly);
                sslVerifyHawkSection = new Section(m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.EMS.SSL.VerifyHawk.title"), propSheet);
                propSheet.add(new TextField(
                        m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.EMS.SSL.Identity.label"),
                        new TextFieldModel()
                        {
                            public void setText(String text)
                            {m_sslIdentity = text;}
                            
                            public String getText()
                            {return m_sslIdentity;}
                        } ));
                propSheet.add(new TextField(
                        m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.EMS.SSL.PrivateKey.label"),
                        new TextFieldModel(){
                            public void setText(String text) {
                                m_sslPrivateKey = text;
                            }

                            public String getText() {
                                return m_sslPrivateKey;
                            }}));
                propSheet.add(new PasswordField(
                        m_bundle.getString("HawkDomainConfigurationViewer.HawkDomain.EMS.SSL.Password.label"),
                        new PasswordFieldModel(){
                            public boolean isPasswordSet() {
                                return m_sslPassword != null;
                            }

                            public void setPassword(char[] password) throws Exception {
                                m_sslPassword = password;
                            }}));
            } catch(Exception ex){
                ex.printStackTrace();
            }
            return sslVerifyHawkSection;
        }

        /**
         * Writes every copied SSL value into the domain without validation, then closes through
         * super.onOk.
         */
        protected void onOk()
        {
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

}
