package COM.TIBCO.hawk.display.rbmap;

import COM.TIBCO.hawk.display.ui.TopLevelFrame;

/**
 * The Requester that requests a displayed list in a MemberListProvider
 */
public interface RBMMemberListRequester
{
    public TopLevelFrame getFrame();
    public String getRequestReason();
    /**
     * Called with the names the user picked; the array may be empty.
     */
    public void returnedList(Object selectedItems[]);
}
