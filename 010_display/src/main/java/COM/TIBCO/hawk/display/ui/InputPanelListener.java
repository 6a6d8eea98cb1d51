package COM.TIBCO.hawk.display.ui;

/**
 * Hears the buttons of an input panel: OK commits the input, advance switches to the advanced
 * (compound) editor.
 */
public interface InputPanelListener
{
	public boolean onOk();
	public boolean onAdvance();
	public void refreshSelection();
}
