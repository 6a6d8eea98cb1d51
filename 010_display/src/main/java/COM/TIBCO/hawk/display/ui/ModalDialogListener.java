/*
 * Callbacks from ModalDialog; onOk returning false keeps the dialog open.
 */
package COM.TIBCO.hawk.display.ui;

public interface ModalDialogListener
{
  public boolean onOk();
  public void onCancel();
}
