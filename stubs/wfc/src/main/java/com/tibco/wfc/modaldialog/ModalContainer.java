/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc.modaldialog;

import com.tibco.wfc.ModalDialog;

/** Where a dialog opens: it stays over the container's page until it closes. */
public interface ModalContainer
{
    public void openModalDialog(ModalDialog dialog);

    public void closeModalDialog(ModalDialog dialog);
}
