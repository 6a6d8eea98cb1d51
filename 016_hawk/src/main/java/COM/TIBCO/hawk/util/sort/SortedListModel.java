package COM.TIBCO.hawk.util.sort;

import javax.swing.DefaultListModel;

/**
 * SortedListModel is a list model that, when sorting is on, adds each
 * element at its place in the order given by the comparator.
 */
public class SortedListModel extends DefaultListModel {

    private boolean sort;
    private BinarySearcher searcher;

    /**
     * Constructs with the sort switch and the comparator for the elements
     * @param _sort true to keep the elements sorted, false to append them
     * @param _cmp comparator
     */
    public SortedListModel(boolean _sort, Comparator _cmp) {
        sort = _sort;
        searcher = new BinarySearcher(_cmp);
    }

    /**
     * Adds the element at its sorted position, or at the end when sorting is off.
     * @param obj element to add
     */
    public void addElement(Object obj) {
        // An empty list or sorting turned off needs no search: the element is appended.
        if (!sort || getSize() == 0) {
            super.addElement(obj);
            return;
        }
        // The index is found in a copy of the current elements. Order holds only while elements
        // are added through this method, since insertElementAt and add are not overridden.
        insertElementAt(obj, searcher.locateIndex(toArray(), obj));
    }
}
