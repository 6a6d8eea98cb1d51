/*
 * An editable combo box for choosing a time zone. Its list shows standard abbreviations with
 * whole-hour GMT offsets, such as "PST  (GMT-08:00)", while the editor text holds the short ID.
 * toDisplayString and fromDisplayString convert between the two forms. setTimeZone and
 * selectedItemChanged keep the selection and the editor in step, and checkTimeZone validates the
 * editor text against java.util.TimeZone before use.
 */
package COM.TIBCO.hawk.display.schedule;

import java.awt.event.ActionListener;
import java.util.TimeZone;

import javax.swing.JComboBox;

public class TimeZoneComboBox extends JComboBox implements ActionListener {
    
    /**
     * Milliseconds per hour (3,600,000), used to turn a raw zone offset into whole hours.
     */
    static final int ONE_HOUR = 1000*60*60;

    static final String [] stdTZs = { 
	"MIT  (GMT-11:00)",
	"HST  (GMT-10:00)", 
	"AST  (GMT-09:00)",
	"PST  (GMT-08:00)",
	"PNT  (GMT-07:00)", // Phoenix
	"MST  (GMT-07:00)",
	"CST  (GMT-06:00)", 
	"IET  (GMT-05:00)", // Indiana East                   
	"EST  (GMT-05:00)", 
	"PRT  (GMT-04:00)", // Puerto Rico and US Virgin Is.  
	"CNT  (GMT-03:00)", // Canada Newfoundland            
	"AGT  (GMT-03:00)", // Argentina                      
	"BET  (GMT-03:00)", // Brazil Eastern                 
	"GMT", 
	"UTC", 
	"ECT  (GMT+01:00)", // Central European               
	"CAT  (GMT+02:00)", // Africa Central
	"ART  (GMT+02:00)", // Egypt                          
	"EET  (GMT+02:00)", // Eastern Europe                 
	"EAT  (GMT+03:00)", // Africa Eastern                 
	"MET  (GMT+03:00)",                                  
	"NET  (GMT+04:00)", // Middle East                    
	"PLT  (GMT+05:00)", // Pakistan                       
	"IST  (GMT+05:00)", // India                          
	"BST  (GMT+06:00)",                                  
	"VST  (GMT+07:00)",                                  
	"CTT  (GMT+08:00)", // China                          
	"JST  (GMT+09:00)", // Japan                          
	"ACT  (GMT+09:00)", // Australia Central              
	"AET  (GMT+10:00)", 
	"SST  (GMT+11:00)", // Solomon Standard Time          
	"NST  (GMT+12:00)"  // New Zealand
	};
    
    TimeZoneComboBox () {
	super(stdTZs);
	// Editable so users can type IDs that are not in the list.
	setEditable(true);
	}

    void setTimeZone (String tz) {
	if (tz == null)
	    tz = TimeZone.getDefault().getID();
	// The selection is changed only when it differs from the display form, and the editor is then
	// overwritten with the raw ID, so the editor shows "PST" while the list selects "PST
	// (GMT-08:00)".
	String displayString = toDisplayString(tz);
	if (getSelectedItem() == null) {
	    setSelectedItem(displayString);
	    }
	else if (!getSelectedItem().equals(displayString))
	    setSelectedItem(displayString);
	getEditor().setItem(tz);
	}

    String getTimeZone () {
	return fromDisplayString(getEditor().getItem().toString()); 
	}
    
    protected void selectedItemChanged () {
	super.selectedItemChanged();
	// Converts the editor's current text to its short ID, so a picked entry is shown as its
	// abbreviation.
	getEditor().setItem(getTimeZone());
	}
    
    public void checkTimeZone() throws Exception {
	String timeZone = getEditor().getItem().toString();
	// Empty text falls back to the JVM default zone, as in setTimeZone.
	if (timeZone == null || timeZone.length() == 0)
	    timeZone = TimeZone.getDefault().getID();
	if (timeZone.length() < 3)
	    throw new RuntimeException("Invalid or unsupported time zone.");
	timeZone = fromDisplayString(timeZone);
	TimeZone tz = TimeZone.getTimeZone(timeZone);
	if (tz == null)
	    throw new Exception(
		"Invalid or unsupported time zone: " + timeZone);
	String tzCheck = tz.getID();
	// TimeZone.getTimeZone returns GMT for IDs it does not know, so a non-GMT input resolving to a
	// GMT ID counts as unknown: "XYZ" resolves to "GMT" and is rejected.
	if (!timeZone.startsWith("GMT") && tzCheck.startsWith("GMT"))
	    throw new Exception(
		"Invalid or unsupported time zone: " + timeZone);
	}


    String toDisplayString (String timeZone) {
	String result = "GMT";
	// Text already in display form is kept; the length 16 matches exactly the three-letter layout,
	// e.g. "PST  (GMT-08:00)".
	if ((timeZone.indexOf("  (GMT") != -1) &&
	  (timeZone.length() == 16))
	    return timeZone;
	if (timeZone.length() == 3) {
	    timeZone = timeZone.toUpperCase();
	    TimeZone tz = TimeZone.getTimeZone(timeZone);
	    if( tz != null ) {
		// Integer division truncates partial hours. For "pst", -28,800,000 / ONE_HOUR is -8, so
		// the sign is "-", the pad is "0", and the result is "PST  (GMT-08:00)". Zones with a zero
		// offset, such as "UTC", stay bare.
		int os = tz.getRawOffset() / ONE_HOUR;
		if (os != 0) {
		    String sign = ((os < 0) ? "-" : "+");
		    String pad = ((os > -10) && (os < 10) ? "0" : "");
		    timeZone = timeZone + "  (GMT" + sign + pad + Math.abs(os) +
			":00)";
		    }
		}
	    }
	return timeZone;
	}


    String fromDisplayString (String timeZone) {
	String result = "GMT";
	if( timeZone.length() == 3 ) 
	    return timeZone.toUpperCase();
	if (!timeZone.startsWith("GMT") && !timeZone.startsWith("gmt")){
	    // Drops the offset suffix, so "PST  (GMT-08:00)" yields "PST"; text with no space is kept
	    // whole.
	    int ios = timeZone.indexOf(' ');
	    if (ios != -1) 
	    	timeZone = timeZone.substring(0, ios);
	    }
	else {
	    // GMT-prefixed text of either case is returned as Java's normalized ID, e.g. "gmt+5"
	    // becomes "GMT+05:00".
	    TimeZone tz = TimeZone.getTimeZone(timeZone.toUpperCase());
	    if( tz != null )
		return tz.getID();
	    }
	TimeZone tz = TimeZone.getTimeZone(timeZone);
	if( tz != null ) {
	    String tzID = tz.getID();
	    if (!tzID.equals(timeZone) && tzID.startsWith("GMT") &&
	      timeZone.startsWith("GMT")) 
		return tzID;
	    }
	return timeZone;
	}

    }
