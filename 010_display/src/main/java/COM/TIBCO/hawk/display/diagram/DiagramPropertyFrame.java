/*
 * Keeps one DiagramPropertyFrame, created on the first getFrame call and returned after that, and
 * holds a ModalDialog in a static field.
 */
package COM.TIBCO.hawk.display.diagram;

import COM.TIBCO.hawk.display.ui.ModalDialog;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;

public class DiagramPropertyFrame extends TopLevelFrame
{
	static final String		CNAME = DiagramPropertyFrame.class.getName();

	private static DiagramPropertyFrame _frame = null;
	private static ModalDialog 			_dialog = null;

	public static DiagramPropertyFrame getFrame()
	{
		if (_frame == null)
			_frame = new DiagramPropertyFrame();

		return _frame;
	}
	public void setPropertyDialog(ModalDialog dlg)
	{
		// The field is static, so the last dialog set here applies to every instance.
		_dialog = dlg;
	}
}
