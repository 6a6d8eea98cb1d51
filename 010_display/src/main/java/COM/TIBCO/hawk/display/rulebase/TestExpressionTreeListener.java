package COM.TIBCO.hawk.display.rulebase;

/**
 * Callbacks from the test expression tree, one per operator or command chosen by the user, plus
 * selection changes.
 */
public interface TestExpressionTreeListener {
    /**
     * CALLED WHEN AND OPERATOR SELECTED
     */
    public void onAnd();
    /**
     * CALLED WHEN OR OPERATOR SELECTED
     */
    public void onOr();
    /**
     * CALLED WHEN NOT OPERATOR SELECTED
     */
    public void onNot();
    /**
     * CALLED WHEN NEW TEST SELECTED
     */
    public void onNew();
    /**
     * CALLED WHEN DELETE SELECTED
     */
    public void onDelete();

    /**
     * CALLED WHEN SELECTION IS CHANGED 
     * @param oldSelectedNode previously selected object
     * @param newSelectedNode new selected object, could be null
     */
    public void onSelectionChanged(Object oldSelectedNode, Object newSelectedNode);

}
