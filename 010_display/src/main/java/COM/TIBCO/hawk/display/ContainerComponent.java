package COM.TIBCO.hawk.display;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * The ContainerComponent illustrates a container in the display.
 * @see ClusterView
 * @see HostContainerCollection
 * @see HostContainerComponent
 */

public class ContainerComponent extends JComponent implements HawkDisplayObject {

    ////////////////
    // Class Data //
    ////////////////

    static final String CNAME = ContainerComponent.class.getName();

    private static BarValue[] default_values = {
                                                   new BarValue(0, StateDefines.getStateColors()[5])
                                               };

    ////////////////
    // Object Data //
    ////////////////

    //The initial size
    private Dimension mysize = new Dimension(130, 51);
    private BarValue values[];
    private int total = 0;
    private Font font;
    private FontMetrics metrics;
    private int fontAscent;
    private int fontDescent;
    private String displayString;
    private int[] stateCnt;
    private HawkEventManager hEventMgr;

    protected ClusterViewProxy _clusterViewFrame = null;
    protected HawkNetworkCluster hawkNetworkCluster = null;

    private boolean selected;
    private boolean drawBorder;

    private ClusterActionListener clusterActionListener;

    HawkDisplayObjectListener _hawkDisplayObjectListener;

    /**
     * Constructor for <code>ContainerComponent</code>
     * @param v An array of BarValue elements
     * @see BarValue
     */
    public ContainerComponent(BarValue[] v, HawkNetworkCluster hnc,
        HawkEventManager hMgr) {

        // assign and initialize variables
        setValues(v);
        hEventMgr = hMgr;
        font = new Font("SansSerif", Font.BOLD, 12);
        metrics = getFontMetrics(font);
        fontAscent = metrics.getMaxAscent();
        fontDescent = metrics.getMaxDescent();
        displayString = hnc.toString();
        stateCnt = new int[6];

        selected = false;
        drawBorder = true;

        MouseAdapter mouseClickListener = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                ContainerComponent.this.mouseClicked(e);
            }
        };
        addMouseListener(mouseClickListener);

        clusterActionListener = new ClusterActionListener(hEventMgr, this);

        // set our initial size
        setSize(mysize);

        // keep a reference to the actual cluster
        hawkNetworkCluster = hnc;
        setToolTipText(displayString);
    }

    public ClusterActionListener getClusterActionListener() {return clusterActionListener;}

    // update state counts whenever the state of hosts in a cluster changes
    public void hostStateCountChanged(int oldState, int newState) {

        // -1 as oldState marks a host newly added and -1 as newState a host removed, so only one
        // bucket moves; any other value must be a valid index below 6 or the array access throws.
        if (oldState == -1)   //First time
            stateCnt[newState] = stateCnt[newState] + 1;
        else if (newState == -1)   //Last time
            stateCnt[oldState] = stateCnt[oldState] - 1;
        else {
            stateCnt[oldState] = stateCnt[oldState] - 1;
            stateCnt[newState] = stateCnt[newState] + 1;
        }

        // Rebuilds the bar from the counts, which also repaints and notifies the display object
        // listener.
        reComputeStateCounts();
    }

    //Increment the state count
    protected void incrementStateCount(int[] newCnt) {

        // newCnt must have at least as many entries as stateCnt (6), indexed by the same state
        // numbers.
        for (int i = 0; i < stateCnt.length; i++) {
            stateCnt[i] = stateCnt[i] + newCnt[i];
        }

        reComputeStateCounts();
    }

    //Decrement the state count
    protected void decrementStateCount(int[] newCnt) {

        // Counts are not clamped, so removing more than was added leaves negative entries, which
        // reComputeStateCounts then leaves out of the bar.
        for (int i = 0; i < stateCnt.length; i++) {
            stateCnt[i] = stateCnt[i] - newCnt[i];
        }

        reComputeStateCounts();
    }

    //recompute the state counts
    synchronized public void reComputeStateCounts() {

        Color[] c = StateDefines.getStateColors();

        int trueLength = 0;

        // Only states with a positive count get a segment, so the array is sized to that count
        // first; zero or negative counts are left out.
        for (int ii = 0; ii < stateCnt.length; ii++) {
            if (stateCnt[ii] > 0) {
                trueLength++;
            }
        }

        values = null;

        int j = 0;
        BarValue newValue[] = new BarValue[trueLength];

        // Segments keep state order, so the first segment is the lowest-numbered state present,
        // which colors the top half and is returned by getColor.
        for (int i = 0; i < stateCnt.length; i++) {

            if (stateCnt[i] > 0) {
                newValue[j] = new BarValue(stateCnt[i], c[i]);
                j++;
            }
        }

        // When every count is zero the empty array makes setValues fall back to default_values, so
        // values always has at least one entry for paint.
        setValues(newValue);

        if (_hawkDisplayObjectListener != null) {
            _hawkDisplayObjectListener.stateChanged(new HawkDisplayObjectEvent(this));
        }
    }

    /**
     * Sets the values to be drawn as the bar.  Calls repaint().
     * @param v An array of BarValue elements
     * @see BarValue
     */
    public void setValues(BarValue[] v) {

        // total is the sum of the non-null values and is drawn as the number in the top half of
        // the box.
        total = 0;

        values = v;

        if (v == null) {
            values = default_values;
        } else { // not null
            int trueLength = 0;

            for (int i = 0; i < v.length; i++) {

                // Null entries are skipped in the total and left out of the array that paint uses.
                if (values[i] != null) {
                    total += values[i].value;
                    trueLength++;
                }
            }

            // no non-null values at all: fall back to the default bar
            if (trueLength == 0) {
                values = default_values;
            }
            else if (trueLength < v.length) {
                values = BarValue.nonNull(v, trueLength);
            }
        }

        repaint();
    }

    /**
     * Get the BarValue array
     * @see BarValue
     */
    public BarValue[] getValues() {
        return values;
    }

    /**
     * Draws this container's rectangle and container name.
     * @see HostContainerComponent
     * @see HostContainerCollection
     */
    public void paint(Graphics g) {

        g.setColor(Color.black);
        // The inner box spans the middle three quarters of the width and the top half of the
        // height; at the default 130x51 that is x=16, width 96, height 24.
        g.drawRect(getSize().width / 8, 0,
            3 * getSize().width / 4 - 1, getSize().height / 2 - 1);

        g.drawLine(getSize().width / 8 + 1, getSize().height / 4,
            7 * getSize().width / 8 - 1, getSize().height / 4);

        if (drawBorder) {

            // Selection is shown by four nested dark gray rectangles, giving a border 4 pixels
            // thick.
            if (!selected) { // not selected

                g.setColor(Color.black);
                g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
            } else { // draw a new bold rectangle for selected container

                g.setColor(Color.darkGray);
                g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
                g.drawRect(1, 1, getSize().width - 3, getSize().height - 3);
                g.drawRect(2, 2, getSize().width - 5, getSize().height - 5);
                g.drawRect(3, 3, getSize().width - 7, getSize().height - 7);
            }
        }

        // Draw the actual rectangle
        int x = getSize().width / 8 + 1;
        int y = getSize().height / 4 + 1;
        int height = getSize().height / 4;
        int width;

        // All but the last segment get a width proportional to their value; integer division can
        // leave a few pixels short, so the last segment takes whatever is left.
        for (int i = 0; i < values.length - 1; i++){ // only do n-1 items

            g.setColor(values[i].color);
            // With the default size and total 10, a value of 3 gets 3*(97-2)/10 = 28 pixels. A
            // zero total divides by 1 so it cannot throw.
            width = values[i].value *(3 * getSize().width / 4 - 2) /
                (total == 0 ? 1 : total);
            g.fillRect(x, y, width, height - 1);
            x += width;
        }

        // Draw the last piece so that it fills the remaining width
        g.setColor(values[values.length - 1].color);
        // The right edge is fixed at 7/8 of the width minus one, so rounding never leaves a gap
        // before the border.
        g.fillRect(x, y, 7 * getSize().width / 8 - 1 - x, height - 1);

        // color the top part of this rectangle according to the color of the
        // first element in the value
        g.setColor(values[0].color);
        g.fillRect(getSize().width / 8 + 1, 1, 3 * getSize().width / 4 - 2,
            getSize().height / 4 - 1);

        // Draw the total number on the top part of this rectangle
        g.setFont(font);
        g.setColor(Color.black);
        String message = String.valueOf(total);

        int messWidth = metrics.stringWidth(message);
        int startX = getSize().width / 2 - messWidth / 2;
        // Centers the text vertically on the line at one eighth of the height, the middle of the
        // top quarter.
        int startY = getSize().height / 8 - fontDescent / 2 + fontAscent / 2;
        g.drawString(message, startX, startY);

        String netStr = displayString;
        int strWidth = metrics.stringWidth(netStr);
        int sX = getSize().width / 2 - strWidth / 2;
        // The name is centered at four fifths of the height, below the box in the bottom half.
        int sY = 4 * getSize().height / 5 - fontDescent / 2 + fontAscent / 2;
        g.drawString(netStr, sX, sY);
    }

    // return mysize
    public Dimension getPreferredSize() {
        return mysize;
    }

    /**
     * This name does not override JComponent.getMinimumSize, so Swing never calls it.
     */
    public Dimension getMiniumSize() {
        return mysize;
    }

    public Dimension getMaximumSize() {
        return mysize;
    }

    public int[] getStateCount() {
        return stateCnt;
    }

    public String toString() {
        return displayString;
    }

    public void clickedOn() {
        HawkDisplay.drillDown(displayString); // drill down into this container
    }

    // return the HawkEventManager object reference
    public HawkEventManager getHawkEventManager() {
        return hEventMgr;
    }

    public void setClusterViewFrame(ClusterViewProxy cvf) {
        _clusterViewFrame = cvf;
        addMouseListener(_clusterViewFrame.getAssociatedSheet());
        addMouseMotionListener(_clusterViewFrame.getAssociatedSheet());
    }

    // Accessor to retrieve parent cluster view frame
    public ClusterViewProxy getClusterViewFrame() {
        return _clusterViewFrame;
    }

    public void setHawkNetworkCluster(HawkNetworkCluster hnc) {
        hawkNetworkCluster = hnc;
    }

    public HawkNetworkCluster getHawkNetworkCluster() {
        return hawkNetworkCluster;
    }

    public String getClusterName() {
        return displayString;
    }

    public String getDisplayString() {
        return displayString;
    }

    public void setDisplayString(String s) {
        displayString = s;
    }

    public void setName(String s) {
        setDisplayString(s);
        setToolTipText(s);
    }

    public void setSelected(boolean b) {
        selected = b;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setDrawBorder(boolean b) {
        drawBorder = b;
    }

    public boolean isDrawBorder() {
        return drawBorder;
    }

    protected void mouseClicked(MouseEvent e) {

        int mods = e.getModifiers();

        // Either the button 3 mask or the platform popup trigger counts as a right click; the
        // event is consumed only when a view frame is set.
        if (((mods & InputEvent.BUTTON3_MASK) != 0) || // BUTTON3=RIGHT_BUTTON
             e.isPopupTrigger()) {
            // select this and pop up menu

            if (_clusterViewFrame != null) {

                // select the component, passing on whether CTRL is pressed
                _clusterViewFrame.getAssociatedSheet().selectComponents(this,
                    e.isControlDown());

                //Pop up the menu
                _clusterViewFrame.getAssociatedSheet().showMenu(this, e.getX(),
                    e.getY());

                e.consume();
            }

        } else if ((mods & InputEvent.BUTTON1_MASK) != 0) { // BUTTON1=LEFT_BUTTON

            // selection of a single component (by clicking)
            if (e.getClickCount() == 1) {

                if (_clusterViewFrame != null) {
                    _clusterViewFrame.getAssociatedSheet().selectComponents(this,
                        e.isControlDown());
                }

            // double clicking a component
            } else if (e.getClickCount() == 2) { // double click
                clickedOn(); // drill down
            }
        }
    }

    ////////////////////////////////
    //// HawkDisplayObject Interface
    ////////////////////////////////

    public String getName() {
        return displayString;
    }

    public String getHostIP() {
        return "";
    }

    public String getNetworkIP() {
        return "";
    }

    public String getDns() {
        return "";
    }

    public AgentIdentifier getAgentIdentifier() {
        return null;
    }

    public String getState() {
        String states = "[";

        // Loops over values.length but reads stateCnt, and the string it builds is not returned;
        // the method always returns "high".
        for (int i = 0; i < values.length; i++) {

            if (i != 0) {
                states = states + ";";
            }

            states = states + stateCnt[i];
        }

        states = states + "]";

        return "high";
    }

    public String getAlertCount() {
        return "" + total;
    }

    public String getLastAlert() {
        return " ";
    }

    public JComponent getComponent() {
        return this;
    }

    public Color getColor() {
        // values always has at least one entry after setValues, so index 0 is always present.
        return values[0].color;
    }

    public Image getImage() {
        return null;
    }

    public void setDisplayObjectListener(HawkDisplayObjectListener l) {
        _hawkDisplayObjectListener = l;
    }

    public boolean isContainer() {
        return true;
    }
}
