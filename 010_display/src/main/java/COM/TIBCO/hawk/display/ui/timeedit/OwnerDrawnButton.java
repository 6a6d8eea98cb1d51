package COM.TIBCO.hawk.display.ui.timeedit;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.Serializable;

/**
 * An abstract class used as based class for creating buttons whose
 * pictures are general components.
 */

public abstract class OwnerDrawnButton extends Canvas
  implements Runnable, Serializable, KeyListener {

    Object obj;
    boolean pushed = false;
    public static final int RECT = 0;
    public static final int CIRCLE = 1;
    int m_nType = RECT;
    boolean m_bIsFocusTraversable = false;
    boolean m_bHasFocus = false;
    boolean m_bShowFocus = false;
    String actionCommand;
    int m_nActionKey = KeyEvent.VK_SPACE;
    ActionListener actionListener;

    /**
     * Creates the OwnerDrawnButton specifying the component's data.
     * @param o specifies the target Object.
     */
    public OwnerDrawnButton(Object o) {
        obj = o;
	enableEvents(AWTEvent.FOCUS_EVENT_MASK);
	enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	enableEvents(AWTEvent.KEY_EVENT_MASK);
    }

    public void setType(int type) {
	if ((type != RECT) && (type != CIRCLE)) {
	    return;
	}
	if (m_nType == type) {
	    return;
	}
	m_nType = type;
    }

    public int getType() {
	return m_nType;
    }

    Color m_c3DFace = SystemColor.control;

    public void setButtonFaceColor(Color color) {
        m_c3DFace = color;
	repaint();
    }

    public Color getButtonFaceColor() {
        return m_c3DFace;
    }

    public void paint(Graphics g) {
	super.paint(g);
	Dimension d = getSize();
	// The size is reduced by one so the right and bottom edges drawn at x + w and y + h stay
	// inside the component.
	paintButton(g, 0, 0, d.width - 1, d.height - 1, !pushed);
	drawButton(g, pushed);
    }

    private void paintButton(Graphics g, int x, int y, int w, int h, boolean raised) {
	g.setColor(m_c3DFace);
	if (m_nType == RECT) {
	    // The face fill stops one pixel short so the bevel lines drawn next cover the outer edges.
	    g.fillRect(x, y, w - 1, h - 1);

	    g.setColor(SystemColor.controlLtHighlight);
	    // Raised draws light on the top and left and dark on the bottom and right; pushed swaps
	    // them so the button looks sunken.
	    if (raised) {
		g.drawLine(x, y, x + w, y);
		g.drawLine(x, y, x, y + h);
	    }
	    else {
		g.drawLine(x + 1, y + h - 1, x + w - 1, y + h - 1);
		g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 1);
	    }

	    g.setColor(SystemColor.controlShadow);
	    if (raised) {
		g.drawLine(x + 1, y + h - 1, x + w - 1, y + h - 1);
		g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 1);
	    }
	    else {
		g.drawLine(x, y, x + w - 1, y);
		g.drawLine(x, y, x, y + h - 1);
	    }

	    g.setColor(SystemColor.controlDkShadow);
	    if (raised) {
		g.drawLine(x, y + h, x + w, y + h);
		g.drawLine(x + w, y, x + w, y + h);
	    }
	    else {
		g.drawLine(x + 1, y + 1, x + w - 2, y + 1);
		g.drawLine(x + 1, y + 1, x + 1, y + h - 2);
	    }

		if (m_bHasFocus) {
		    if (m_bShowFocus) {
			drawFocusRect(g, x, y, w, h);
		    }
		}
	}
	else {
	    // The circle type ignores the x, y, w, h arguments and uses the full component size; the
	    // darker oval is shifted by 2 when up and by 0 when pushed, so it shows as a shadow below
	    // and right or above and left of the face.
	    Dimension d = getSize();
	    g.setColor(m_c3DFace.darker());
	    if (!pushed) {
		g.fillOval(2, 2, d.width - 4, d.height - 4);
	    }
	    else {
		g.fillOval(0, 0, d.width - 4, d.height - 4);
	    }

	    g.setColor(m_c3DFace);
	    g.fillOval(1, 1, d.width - 4, d.height - 4);
	}
    }

    protected void drawFocusRect(Graphics g, int x, int y, int w, int h) {
	// The dotted focus rectangle is inset by 2 pixels on each side.
	drawDotLine(g, x + 2, y + 2, w - 4, 1, 2, true);
	drawDotLine(g, x + 2, y + h - 2, w - 4, 1, 2, true);
	drawDotLine(g, x + 2, y + 2, h - 4, 1, 2, false);
	drawDotLine(g, x + w - 2, y + 2, h - 4, 1, 2, false);
    }

    protected void drawDotLine(Graphics g, int x, int y, int length,
			       int unit, int gap, boolean bHorizontal) {
	int currentPosition;
	int stop = bHorizontal ? x + length : y + length; //x y最后的值
	// Each step draws a dash spanning unit and skips gap, so with unit 1 and gap 2 a dash starts
	// every 3 pixels; the last dash may reach up to unit pixels past stop.
	for (currentPosition = bHorizontal ? x : y; currentPosition < stop; currentPosition += unit, currentPosition += gap) {
	    if (bHorizontal) {
		g.drawLine(currentPosition, y, currentPosition + unit, y);
	    }
	    else {
		g.drawLine(x, currentPosition, x, currentPosition + unit);
	    }
	}
    }

    /**
     * Assigns the target Object.
     * @param o the target Object
     */
    public void setObject(Object o) {
	obj = o;
    }

    /**
     * Obtains the target Object.
     * @return the target Object
     */
    public Object getObject() {
        return obj;
    }

    public boolean getPushed() {
        return pushed;
    }

    public void setPushed(boolean bNewPushed) {
        pushed = bNewPushed;
    }

    /**
     * Is called every time the button needs to be drawn. It should get
     * the target information and complete the drawing. Note that
     * button's size can be easily obtained by size().
     * @param g the Graphics instance passed to the method
     * @param state true if the push button is pressed and false otherwise
     */
    public abstract void drawButton(Graphics g, boolean state);

    public void setActionCommand(String command) {
        actionCommand = command;
    }

    public String getActionCommand() {
         // A null command falls back to a fixed default, so this method never returns null.
         return actionCommand == null ? "OwnerDrawnButton" : actionCommand; //由于设置默认值，保证不会返回null值
     }

    public void setActionKey(int keyCode) {
	m_nActionKey = keyCode;
    }

    public int getActionKey() {
	return m_nActionKey;
    }

    public void setShowFocus(boolean bShowFocus) {
	m_bShowFocus = bShowFocus;
    }

    public boolean getShowFocus() {
	return m_bShowFocus;
    }

    public void addActionListener(ActionListener l) {
        actionListener = AWTEventMulticaster.add(actionListener, l);
    }

    public void removeActionListener(ActionListener l) {
        actionListener = AWTEventMulticaster.remove(actionListener, l);
    }

    protected void processEvent(AWTEvent e) {
        switch (e.getID()) {
	case MouseEvent.MOUSE_PRESSED:
	    if (m_bIsFocusTraversable) {
		this.requestFocus();
	    }
            pushed = true;
            repaint();
	    if (m_bContinueType) {
		start();
	    }
            break;
        case MouseEvent.MOUSE_RELEASED:
	    if (m_bContinueType) {
		stop();
	    }
            if (pushed == true) {
	        pushed = false;
                // The action fires on release only if the button was still pushed, so losing focus
                // between press and release, which clears pushed, cancels the action.
                // actionCommand may be null here, unlike the value from getActionCommand.
                processActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionCommand));
                repaint();
	    }
            break;
        }
        // Mouse events are passed on to the superclass after handling so registered mouse
        // listeners still receive them.
        super.processEvent(e);
    }

    protected void processKeyEvent(KeyEvent e) {
	// Only the configured action key, the space bar by default, presses the button; other keys
	// pass straight through.
	if (e.getKeyCode() == m_nActionKey) {
	    if (e.getID() == KeyEvent.KEY_PRESSED) {
		pushed = true;
                repaint();
		if (m_bContinueType) {
		    start();
		}
	    }
	    else if (e.getID() == KeyEvent.KEY_RELEASED) {
		if (m_bContinueType) {
		    stop();
		}
		if (pushed == true) {
		    pushed = false;
		    processActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionCommand));
		    repaint();
		}
	    }
	}
	super.processKeyEvent(e);
    }

    protected void processFocusEvent(FocusEvent e) {
	switch (e.getID()) {
	case FocusEvent.FOCUS_GAINED:
	    m_bHasFocus = true;
	    repaint();
	    break;
	case FocusEvent.FOCUS_LOST:
	    pushed = false;
	    m_bHasFocus = false;
	    repaint();
	    // Any active repeat is halted here, so the next press starts a new repeat thread.
	    if (m_bContinueType && timer != null) {
		stop();
	    }
	    break;
	}
	super.processFocusEvent(e);
    }

    public void setFocusTraversable(boolean bTrav) {
	m_bIsFocusTraversable = bTrav;
    }

    public boolean isFocusTraversable() {
	return m_bIsFocusTraversable;
    }

    protected void processActionEvent(ActionEvent e) {
        if (actionListener != null) {
            actionListener.actionPerformed(e);
        }
    }

    public Dimension getPreferredSize() {
	Dimension d = getSize();
	// Before the first layout the size is zero, so the 20 by 20 minimum is reported instead.
	if ((d.width <= 0) || (d.height <= 0)) {
            return getMinimumSize();
	}
	else
	    return d;
    }

    public Dimension getMinimumSize() {
	return new Dimension(20, 20);
    }

    private boolean m_bContinueType = false;
    private transient boolean m_bFireEvent = false;
    private int nSleepTime = 2000;
    private int nWait = nSleepTime;
    private transient Thread timer;

	/**
	Returns whether or not the button repeats the action
	event if the button is held down.
	@return	true if the button will repeat the action
	event if held down, false not.
	**/
    public boolean isContinueType() {
	return m_bContinueType;
    }

	/**
	Sets whether or not the button repeats the action
	event if the button is held down.
	@param bContinueType	true if the button should repeat the action
	event if held down, false not.
	**/
    public void setContinueType(boolean bContinueType) {
	// Any repeat still active is halted before the mode changes, so turning the mode off while a
	// key or mouse button is held stops further repeated actions.
	if (m_bContinueType) {
	    stop();
	}
	m_bContinueType = bContinueType;
    }

    private void start() {
        // A thread is created only when none exists, so a repeated press reuses the running thread
        // and just resets the flag; nWait is reset only for a new thread.
        if (timer == null) {
            timer = new Thread(this, "OwnerDrawnButton");
	    nWait = nSleepTime;
            timer.start(); //调起run方法
        }
	m_bFireEvent = true;
    }

    private void stop() {
	m_bFireEvent = false;
	nWait = nSleepTime;
	if (timer != null) {
	    timer.interrupt();
	    timer = null;
	}
    }

	/**
	Repeatly processes the action event in an independent
	thread when the button is being held down.
	**/
    public void run() {
        // The repeat thread runs while it is the current timer; stop() clears the flag, drops the
        // reference and interrupts it so it exits, and the next press starts a new thread.
        while (timer == Thread.currentThread()) {
            try {
		//设置并改变等待时间
		nWait = ((nWait / 2) > 100) ? nWait / 2 : 100;//最后的值是100
                Thread.sleep(nWait);  //等待一段时间，让继承类做一个动作
            } catch (InterruptedException e) {
            }
	    if (m_bFireEvent && timer == Thread.currentThread()) {
		processActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionCommand));
	    }
        }
    }

    /**
     * Called when a key is typed.  Does nothing, but is included because
     * this class implements java.awt.event.KeyListener.
     *
     * @param event KeyEvent
     */
    public void keyTyped(KeyEvent event) {

    }

    /**
     * Called when a key is pressed.  Draws the OwnerDrawnButton in a condition of 'pushed',
     * and if specified, starts a 'heartbeat' which will repeat the buttons action
     * while the button remains in the 'pushed' state.
     *
     * @param event KeyEvent
     */
    public void keyPressed(KeyEvent event) {
            // This duplicates processKeyEvent; the two paths act only if this object is also
            // registered as its own key listener, which this class does not do itself.
            if (event.getKeyCode() == m_nActionKey) {
                pushed = true;
                repaint();
      		if (m_bContinueType) {
          	    this.start();
      		}
            }
    }

    /**
     * Called when a key is released.  Draws the OwnerDrawnButton in a condition of 'unpushed',
     * and halts the 'heartbeat' if that was active, and then executes the action provided.
     *
     * @param event KeyEvent
     */
    public void keyReleased(KeyEvent event) {
            if (event.getKeyCode() == m_nActionKey) {
    		if (m_bContinueType) {
    		    stop();
    		}
    		if (pushed == true) {
    		    pushed = false;
    		    processActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionCommand));
    		    repaint();
    		}
            }
    }

}
