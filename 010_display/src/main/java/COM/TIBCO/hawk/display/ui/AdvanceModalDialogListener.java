package COM.TIBCO.hawk.display.ui;

/**------------------------------------------------------------------------
 *
 * AdvanceModalDialogListener
 *
 * This handles communications from the AdvanceModalDialog interface.
 *
 *----------------------------------------------------------------------*/

public interface AdvanceModalDialogListener extends ModalDialogListener
{
    /**
     * This method is invoked when the advanced button of a new
     * ModalDialog window is invoked.
     */
    public void onAdvance();
}
