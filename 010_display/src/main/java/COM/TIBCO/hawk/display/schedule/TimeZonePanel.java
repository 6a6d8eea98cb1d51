/*
 * Lays out a bold "TimeZone:" label followed by the given combo box in one left-aligned, gap-free
 * row on light gray.
 */
package COM.TIBCO.hawk.display.schedule;

import COM.TIBCO.hawk.display.DisplayDefines;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class TimeZonePanel extends JPanel {
  
    TimeZonePanel (JComboBox cb) {
	super();
	setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	setBackground(Color.lightGray);
	JLabel label = new JLabel("  TimeZone: ");
	label.setFont(DisplayDefines.boldFont);
	add(label);
	add(cb);
	}
    
    }
