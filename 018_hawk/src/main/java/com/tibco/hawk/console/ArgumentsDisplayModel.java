package com.tibco.hawk.console;

import COM.TIBCO.hawk.talon.DataDescriptor;

import com.tibco.wfc.listview.NamedListElement;
import com.tibco.wfc.tableview.AbstractTableModel;

import java.util.HashMap;

/**
 * Class ArgumentsDisplayModel is responsible for presenting the Method Input panel of the MicroAgentMethodViewer
 */
class ArgumentsDisplayModel extends AbstractTableModel {

   static final int COL_PARAM_NAME = 0;
   static final int COL_PARAM_VALUE = 1;
   static final int COL_PARAM_TYPE = 2;
   static final int COL_PARAM_DESCRIPTION = 3;

   HashMap m_parameters = new HashMap();    // parameter values keyed by parameter name
   DataDescriptor[] m_dataDescriptors;    // used to get parameters name, type and description

   // Column Names
   final static String[] myColumns = { "Name", "Value", "Type",
                                       "Description" };

   /*
    *	Constructor-a Model for the TableView to display Hawk Parameters.
    */
   public ArgumentsDisplayModel(  Object[] columnNames,
									HashMap params,
									DataDescriptor[] dataDescriptors ) {
      super( columnNames );

      m_parameters = params;
      m_dataDescriptors = dataDescriptors;
   }

   public ArgumentsDisplayModel( HashMap params,
      							 DataDescriptor[] dataDescriptors ) {
      this( myColumns, params, dataDescriptors );
   }

   public int getColumnCount(  ) {
      // Only the name and value columns are shown even though four column names and accessors are
      // defined.
      return 2;
   }

   public int getRowCount(  ) {
      // A null descriptor array makes this throw; one row is shown per descriptor.
      return m_dataDescriptors.length;
   }

   public boolean isCellEditable( int rowIndex, int columnIndex ) {
      return false;
   }

   /**
    *	Returns the parameter name, its value from the
    *	parameter map, its type or its description,
    *	depending on the column.
    */
   public Object getValueAt( int rowIndex, int columnIndex ) {
      if ( columnIndex == COL_PARAM_NAME ) {
		return new NamedListElement( m_dataDescriptors[rowIndex].getName(),
		                             m_dataDescriptors[rowIndex] );
      } else if ( columnIndex == COL_PARAM_VALUE ) {
         // Values are looked up by parameter name, so a name missing from the map shows as null.
         return m_parameters.get( m_dataDescriptors[rowIndex].getName() );
      } else if ( columnIndex == COL_PARAM_TYPE ) {
         return MicroAgentMethodViewer.getType( m_dataDescriptors[rowIndex] );
      } else if ( columnIndex == COL_PARAM_DESCRIPTION ) {
         return m_dataDescriptors[rowIndex].getDescription(  );
      }

      // Any column other than the four defined indices is rejected.
      throw new IllegalArgumentException( String.valueOf( columnIndex ) );
   }

   public void setValueAt( Object aValue, int rowIndex, int columnIndex ) {
   }
}
