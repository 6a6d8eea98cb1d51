package com.tibco.hawk.console;

import COM.TIBCO.hawk.talon.DataDescriptor;

import java.util.HashMap;

/**
 * Class ArgumentsTableModel is responsible for the editable Method Input panel of the MicroAgentMethodViewer:
 * a value entered in a row is kept in the parameter map under that row's parameter name.
 */
class ArgumentsTableModel extends ArgumentsDisplayModel {

   public ArgumentsTableModel( HashMap params,
                               DataDescriptor[] dataDescriptors ) {
      super( params, dataDescriptors );
   }

   /**
    *	Only the value column is edited.
    */
   public boolean isCellEditable( int rowIndex, int columnIndex ) {
      return columnIndex == COL_PARAM_VALUE;
   }

   public void setValueAt( Object aValue, int rowIndex, int columnIndex ) {
      // Edits to any other column are dropped without firing an event.
      if ( isCellEditable( rowIndex, columnIndex ) ) {
         // The value is keyed by the row's descriptor name, so rows must line up with
         // m_dataDescriptors. Two descriptors with the same name share one entry.
         m_parameters.put( m_dataDescriptors[rowIndex].getName(), aValue );
         fireTableCellUpdated( rowIndex, columnIndex );
      }
   }
}
