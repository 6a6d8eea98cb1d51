package com.tibco.hawk.monitoring.adminplugin;

import com.tibco.administrator.EntityButton;
import com.tibco.administrator.EntityCollectionViewer;
import com.tibco.hawk.monitoring.common.Target;
import com.tibco.wfc.TableView;
import com.tibco.wfc.listview.NamedListElement;
import com.tibco.wfc.tableview.DefaultTableCellRenderer;
import com.tibco.wfc.tableview.DefaultTableSelectionModel;
import com.tibco.wfc.tableview.EntityCollectionTableModel;
import com.tibco.wfc.tableview.RefreshableEntityCollectionTableModel;
import com.tibco.wfc.tableview.TableSelectabilityModel;
import com.tibco.wfc.util.ResourceManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.ListSelectionModel;

/**
 * Extended implementation of <code>com.tibco.administrator.EntityCollectionViewer</code> that serves as a viewer for
 * target collections.
 * 
 */
public class TargetsCollectionViewer extends EntityCollectionViewer
{ 
  /** Systems GUI component, which is a table. */
  private TableView   m_table;
  
  /** ResourceBundle for i18n. */
  private ResourceBundle m_bundle;
  
  /** The shown target collection. */
  private ArrayList m_targetCollection = null;
  
  /** Targets already present; their rows cannot be selected. */
  private Collection m_currentTargetCollection;
  
  /** Table elements already added; their rows cannot be selected. */
  private Collection m_addedTargetCollection;
  
  /**
   * Constructor.
   * @param targetCollection The targets to be shown in the viewer.
   */
  public TargetsCollectionViewer(
      ArrayList targetCollection, Collection currentTargetCollection, Collection addedTargetCollection)
  {
    // Initializing i18n.
    m_bundle = ResourceManager.getResourceBundle(this, MonitoringConsole.MONITORING_CONSOLE_APPLICATION_RESOURCE_BUNDLE);
  
    m_targetCollection = targetCollection;
    m_currentTargetCollection = currentTargetCollection;
    m_addedTargetCollection = addedTargetCollection;
    
    init();
  }
  
  public ListSelectionModel getTableSelectionModel()
  {
  	return m_table.getSelectionModel();
  }
  
  public int getSelectionCount()
  {
  	return m_table.getSelectionCount();
  }
  
  /**Initialises the <code>TargetsCollectionViewer</code>. */
  private void init()
  {
    EntityCollectionTableModel model = createTableModel();
    
    m_table = new TableView(model);
    m_table.setSelectionAllowed(true);
    TableSelectabilityModel selectabilityModel = new TableSelectabilityModel()
    {
      public boolean isSelectable(int index)
      {
        // Column 0 always holds a NamedListElement built in getRow.
        NamedListElement o = (NamedListElement)m_table.getModel().getValueAt(index, 0);
        // Targets already present are matched by their wrapped Target, while ones already added
        // are matched by the list element itself. The two checks compare different kinds of
        // object.
        if (m_currentTargetCollection.contains(o.getUserObject()) || 
            m_addedTargetCollection.contains(o))
          return false;
        else
          return true;
      }
    };
    // Selection is filtered per row through the selectability model above.
    m_table.setSelectionModel(new DefaultTableSelectionModel(selectabilityModel));
    
    this.setViewComponent(m_table, null);
    
    // Column 0 renders its elements as entity buttons.
    m_table.getColumnModel().getColumn(0).setCellRenderer(
        new DefaultTableCellRenderer(new EntityButton()));
    
    // Show all components in the array.
    onShowAll();
  }
  
  /** 
   * Creates the model for the table.
   * @return the model for the table.
   */
  private EntityCollectionTableModel createTableModel()
  {
    final Object[] columns = new Object[] 
    { 
        m_bundle.getString("TargetsCollectionViewer.Target.Label"),
        m_bundle.getString("TargetsCollectionViewer.Application.Label")
    };
    
    RefreshableEntityCollectionTableModel model = new RefreshableEntityCollectionTableModel(
        columns, m_targetCollection,
        new EntityCollectionTableModel.DefaultRowFilter(), new EntityCollectionTableModel.ColumnMapper()
        {
          public Object[] getRow(Object entity)
          {
            final Target target = (Target)entity;

            // Each row has one cell per header, here two: the target element and the application
            // configuration name.
            Object[] data = new Object[columns.length];
            
            // The element keeps the Target as its user object, which isSelectable relies on.
            final NamedListElement e = new NamedListElement(target.getTargetName(), target, target.getAdminEntity());
            data[0] = e;
            data[1] = target.getAppConfName();
            
            return data;
          }
        });
    
    return model;
  }
}
