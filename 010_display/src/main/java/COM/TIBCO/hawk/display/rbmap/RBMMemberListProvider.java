package COM.TIBCO.hawk.display.rbmap;

/**
 * Interface for Providing a list for a member list.
 */
public interface RBMMemberListProvider
{
    /**
     * Shows a way to collect names and hands them back through the requester's returnedList.
     */
    void displayListProvider(RBMMemberListRequester mlr);
}
