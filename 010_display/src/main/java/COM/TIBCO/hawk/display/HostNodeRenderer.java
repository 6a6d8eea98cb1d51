/*
 * Draws each entry of a JList as a label that shows the host's name from toString and an icon
 * taken from its host component, with white text when the entry is selected.
 */
package COM.TIBCO.hawk.display;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class HostNodeRenderer extends DefaultListCellRenderer {

    final static String CNAME = HostNodeRenderer.class.getName();

    public HostNodeRenderer(JList list) {
    }

    /**
     * Return the HostComponent as the list cell element
     */
    public Component getListCellRendererComponent(JList list, Object value,
	int index, boolean isSelected, boolean hasFocus) {

        String s = value.toString();
        // Every list value must be a HawkHostNode, or this cast throws ClassCastException.
        HawkHostComponent hhc = ((HawkHostNode) value).getHostComponent();

        JLabel l = (JLabel)super.getListCellRendererComponent(list,
                                  s, index, isSelected, hasFocus);
	l.setIcon(hhc.getIconFromTable());

        if (isSelected) {
            l.setForeground(Color.white);
        }
	return l;
    }
}
