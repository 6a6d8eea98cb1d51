/*
 * Requires one cursor setter; any AWT Component's setCursor already matches this signature.
 */
package COM.TIBCO.hawk.display.ui;

import java.awt.Cursor;

public interface CursorFocusComponent {

    void setCursor(Cursor cursor);

}
