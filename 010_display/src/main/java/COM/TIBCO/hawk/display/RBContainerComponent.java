/*
 * Draws one rule base as a fixed 176 by 51 box: a top band in the colour of the first state value
 * showing the total count, a bottom band split into coloured segments sized by each value's share
 * of the total, and the rule base's display name below. setValues stores the counts and their sum
 * together and triggers a repaint, and paint reads both. A right click asks the associated sheet
 * to show its menu with this component as target, and menu commands come back through
 * actionPerformed.
 */
package COM.TIBCO.hawk.display;

import COM.TIBCO.hawk.display.msgdisplay.MessageDisplayHandler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

//////////////////////////////////////////////////////////////////////////
/**@(#)RBContainerComponent.java
	A container for rule base states
*/


public class RBContainerComponent extends JComponent implements ActionListener {

    static final String CNAME = RBContainerComponent.class.getName();

    /**
     * Used when no non-null values are given: a single zero-valued entry in state colour index 5,
     * which makes the total 0.
     */
    private static BarValue[] default_values = { new BarValue(0, StateDefines.getStateColors()[5]) };

    /**
     * Returned by getPreferredSize, getMiniumSize and getMaximumSize; RBView sizes its rows and
     * columns with the same 176 and 51.
     */
    private Dimension _componentSize = new Dimension(176,51);

    private BarValue[] _values;

    /**
     * Sum of all non-null values, drawn as the count and used as the divisor for segment widths.
     */
    private int _total = 0;

    private Font _font;

    private FontMetrics _metrics;

    private int _fontAscent;

    private int _fontDescent;

    protected ClusterViewProxy _clusterViewFrame = null;

    private RuleBaseID _ruleBaseID;

    private HawkNetworkCluster _hawkNetworkCluster;

    //////////////////////////////////////////////////////////////////////////
    /**RBContainerComponent - 
    * Constructor - Initialize the component
    **/
    public RBContainerComponent(
        RuleBaseID     rId, 
        BarValue[] v,
        HawkNetworkCluster hnc) {
        super();
        setValues(v);
        _ruleBaseID = rId;
        _hawkNetworkCluster = hnc;

        _font = new Font("SansSerif", Font.BOLD, 12);
        // Metrics are taken once for the bold 12-point font and reused in paint to centre both
        // strings.
        _metrics = getFontMetrics(_font);
        _fontAscent = _metrics.getMaxAscent();
        _fontDescent = _metrics.getMaxDescent();
        // Clicks are routed to mouseClicked below, which decides whether to open the menu.
        MouseAdapter mouseClickListener = new MouseAdapter() {
            public void mouseClicked (MouseEvent e) {
                RBContainerComponent.this.mouseClicked(e);
            }
        };
        addMouseListener(mouseClickListener);

        setSize(_componentSize);

        setToolTipText(rId.getName());
    }

    //////////////////////////////////////////////////////////////////////////
    /**setValues - 
    * sets the values for the roll up bar.  
    *
    **/
    public synchronized void setValues(BarValue[] v) {
        // The total is reset first because it is recomputed from scratch on every call.
        _total = 0;

        _values = v;
        if (v == null) {
			_values = default_values; 
        }
        else {
            // Counts non-null entries while summing; e.g. {3, null, 2} gives total 5 and
            // trueLength 2, so a compacted two-element array from BarValue.nonNull replaces v, and
            // an all-null array falls back to default_values.
            int trueLength = 0;
            for (int i = 0; i < v.length; i++) {
                if (_values[i] != null) {
                    _total += _values[i].value; 
                    trueLength++;
                }
            }
            if (trueLength == 0) {
                _values = default_values;
            }
            else if (trueLength < v.length) {
                _values = BarValue.nonNull(v, trueLength);
            }
        }
        repaint();
    }

    public BarValue[] getValues() {
        return _values;
    }

    //////////////////////////////////////////////////////////////////////////
    /**paint(Graphics g)
      * Paints the  container
      **/
    public void paint(Graphics g) {

        //paint the smaller outer box
        g.setColor(Color.black);
        // The inner box spans the middle three quarters of the width and the top half of the
        // height; the line at a quarter of the height splits it into the count band above and the
        // segment band below.
        g.drawRect(getSize().width/8,
                   0,
                   3*getSize().width/4-1,
                   getSize().height/2-1);
        g.drawLine(getSize().width/8+1,
                   getSize().height/4,
                   7*getSize().width/8-1,
                   getSize().height/4);

        g.setColor(Color.black);
        g.drawRect(0,
                   0,
                   getSize().width-1,
                   getSize().height-1);

        // Segments start one pixel inside the inner box, just below its dividing line.
        int x = getSize().width/8 + 1;
        int y = getSize().height/4 + 1;
        int height = getSize().height/4;
        //paint the bottom part of the box 
        for (int i = 0; i < _values.length-1; i++) {
            g.setColor(_values[i].color);
            int width =  _values[i].value * (3*getSize().width/4-2) / (
                _total == 0?1:_total);
            g.fillRect(x,
                       y,
                       width,
                       height-1);
            x +=  width;
        }

        // The last value fills whatever remains up to the inner box's right edge, absorbing
        // rounding loss; continuing the example, x is 101 and the last segment is 154 - 1 - 101 =
        // 52 pixels, so the two add up to 130.
        g.setColor(_values[_values.length-1].color);
        g.fillRect(x,
                   y,
                   7*getSize().width/8 - 1 - x,
                   height-1);


        // The top band always takes the colour of the first value.
        g.setColor(_values[0].color);
        g.fillRect(getSize().width/8 + 1,
                   1,
                   3*getSize().width/4-2,
                   getSize().height/4-1);

        g.setFont(_font);
        g.setColor(Color.black);
        String message = String.valueOf(_total);
        int messWidth = _metrics.stringWidth(message);
        int startX = getSize().width/2 - messWidth/2;
        // The baseline is placed so the count sits roughly centred on height/8, the middle of the
        // top band.
        int startY =  getSize().height/8 - _fontDescent/2 + _fontAscent/2;
        
        g.drawString(message, startX, startY);


        String rbStr = _ruleBaseID.getDisplayName();
        int strWidth = _metrics.stringWidth(rbStr);
        int sX = getSize().width/2 - strWidth/2;
        // The name is centred horizontally and vertically around four fifths of the height, below
        // the inner box.
        int sY = 4*getSize().height/5 - _fontDescent/2 + _fontAscent/2;
        
        g.drawString(rbStr, sX, sY);
    }

    /////////////////////////////////////////////////////////////////////////
    /**getPreferredSize
      * Return the preferred size of this container component
      **/
    public Dimension getPreferredSize() {
        return _componentSize;
    }
    /////////////////////////////////////////////////////////////////////////
    /**getMiniumSize
      * Return the minimum size of this container component
      **/
    public Dimension getMiniumSize() {
        return _componentSize; 
    }
    /////////////////////////////////////////////////////////////////////////
    /**getMaximumSize
      * Return the maximum size of this container component
      **/
    public Dimension getMaximumSize() {
        return _componentSize;
    }

    public String toString() {
        return _ruleBaseID.getDisplayName();
    };
    /////////////////////////////////////////////////////////////////////////
    /**setClusterViewFrame
      * where I am located in the cluster view
      **/
    public void setClusterViewFrame(ClusterViewProxy cvf) {
        _clusterViewFrame = cvf;
    }
    /////////////////////////////////////////////////////////////////////////
    /**getClusterViewFrame
      * Return the Graph view we are associate with
      **/
    public ClusterViewProxy getClusterViewFrame() {
        return _clusterViewFrame;
    }
    /////////////////////////////////////////////////////////////////////////
    /**mouseClicked
      * display the menu
      **/
    protected void mouseClicked(MouseEvent e) {
        // Opens the menu for button 3 or the platform's popup trigger; nothing happens until
        // setClusterViewFrame has supplied a frame.
        int mods = e.getModifiers();
        if (((mods & MouseEvent.BUTTON3_MASK) != 0) || e.isPopupTrigger()) {
            if (_clusterViewFrame != null) {
                _clusterViewFrame.getAssociatedSheet().showMenu(
                    this, e.getX(), e.getY());
                e.consume();
            }
        }
    }
    /////////////////////////////////////////////////////////////////////////
    /**actionPerformed
      * for the pop up menu
      **/
    public void actionPerformed(ActionEvent event) {
        String cmd = event.getActionCommand();

        // Only "getMessages" and "getHostList" act; any other command is ignored.
        if (cmd.equals("getMessages")) {
            MessageDisplayHandler m = HawkEvent.getMsgDisplayHandler();
            m.displayAlertsForRuleBase(_ruleBaseID);
        }
        if (cmd.equals("getHostList")) {
            // No reference to the new DisplayHostList is kept here.
            new DisplayHostList(_ruleBaseID);
        }
    }
}
