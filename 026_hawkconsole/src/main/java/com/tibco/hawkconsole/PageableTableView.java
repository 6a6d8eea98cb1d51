package com.tibco.hawkconsole;

import com.tibco.wfc.TableView;

import javax.swing.table.TableModel;

/**
 * This class makes TableView pageable.
 *
 * @see TableView
 */
class PageableTableView extends TableView {
    /**
     * Construct a PageableTable with the specified TableModel
     * @param dataModel the TableModel to use for the contents of the table
     */
    PageableTableView(TableModel dataModel) {
        super(dataModel);
    }

    /**
     * Answer <code>true</code> if this table is pageable.
     * @return <code>true</code> if this table is pageable.
     */
    public boolean isPageable() {
        return true;
    }
}
