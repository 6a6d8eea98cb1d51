/*
 * Callbacks for a table list: create, copy, edit, remove and select row objects, plus queries for
 * which actions are enabled.
 */
package COM.TIBCO.hawk.display.ui;

public interface TableListListener
{
  public Object onNew();
  public Object onCopy(Object obj);
  public boolean onEdit(Object obj);
  public boolean onRemove(Object obj);
  public boolean onSelectionChanged(Object obj);
  public boolean isNewEnabled();
  public boolean isEditEnabled();
  public boolean isRemoveEnabled();
  public boolean isCopyEnabled();
}
