/*
 * Holds shared constants for the display: Swing border instances, button sizes, fonts, integer
 * codes for alert filtering and host search modes, and microagent name strings. Each field is a
 * static final object created once when the class loads. Other display classes read them directly;
 * for example, the host list window takes its lowered border and button size from here.
 */
package COM.TIBCO.hawk.display;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.SoftBevelBorder;

/**
 * DisplayDefines contains definitions used across the entire display
 */

final public class DisplayDefines {

    /**
     * Each border is a single instance reused by every component that sets it. Nothing here holds
     * per-component state.
     */
    public static final Border raisedBorder = new BevelBorder(BevelBorder.RAISED);
    public static final Border loweredBorder = new SoftBevelBorder(BevelBorder.LOWERED);
    public static final Border lightLoweredBorder = new BevelBorder(BevelBorder.LOWERED,
                                                                    Color.white,
                                                                    Color.gray);
    /**
     * Ten pixels of blank inset on each side. The border below uses five.
     */
    public static final Border emptyBorder = new EmptyBorder(10, 10, 10, 10);
    public static final Border emptyBorder5 = new EmptyBorder(5, 5, 5, 5);
    public static final Border etchedBorder = new EtchedBorder();

    //Button sizes
    public static final Dimension BUTTONSIZE_50 = new Dimension(50, 25);
    public static final Dimension BUTTONSIZE_75 = new Dimension(75, 25);
    public static final Dimension BUTTONSIZE_100 = new Dimension(100, 25);
    public static final Dimension BUTTONSIZE_125 = new Dimension(125, 25);
    public static final Dimension BUTTONSIZE_145 = new Dimension(145, 25);

    // Default font used in the display
    public static final Font defaultFont = new Font("Dialog", Font.PLAIN, 12);
    public static final Font boldFont = new Font("Dialog", Font.BOLD, 12);

    // Cleared alert behavior
    public final static int ALL = 0;
    public final static int ACTIVE = 1;
    public final static int CLEARED = 2;

    // Find router behavior
    public final static int ALL_HOSTS = 0; // find all hosts
    public final static int AGENT = 1; // find hosts with specific Agent running
    public final static int RULEBASE = 2; // find hosts with specific RB running

    // Microagent names
    public final static String SELF_MICROAGENT = "COM.TIBCO.hawk.microagent.Self";
    public final static String RULEBASE_MICROAGENT = "COM.TIBCO.hawk.microagent.RuleBaseEngine";
    public final static String REPOSITORY_MICROAGENT = "COM.TIBCO.hawk.microagent.Repository";
    public final static String CUSTOM_MICROAGENT = "COM.TIBCO.hawk.microagent.Custom";
    public final static String SYSINFO_MICROAGENT = "COM.TIBCO.hawk.microagent.Sysinfo";

}
