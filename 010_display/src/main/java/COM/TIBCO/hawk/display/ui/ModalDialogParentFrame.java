/*
 * Declares access to a TopLevelFrame plus suspend and activate operations.
 */
package COM.TIBCO.hawk.display.ui;

public interface ModalDialogParentFrame
{
  public TopLevelFrame getFrame();
  public void suspend();
  public void activate();
}
