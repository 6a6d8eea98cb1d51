package COM.TIBCO.hawk.display.ui;

import COM.TIBCO.hawk.display.DisplayDefines;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

/**
 *  A subclass of JToggleButton to implement toggle buttons for use in the
 *  toolbar
 *
 */
public class ToolBarButton extends JToggleButton {

    /**
     *  The name of this class
     */
    static final String CNAME = ToolBarButton.class.getName();

    /**
     *  The single action listener for this button
     */
    private ActionListener _actionListener;

    /**
     *  The action toggle listener
     */
    private ActionListener _actionToggle;

    /**
     *  The intended size to make this button, 25 pixels by 25 pixels.
     */
    private final Dimension _minimumSize = new Dimension(25, 25);

    /**
     *  The no parameter constructor.  Any icon to be used with this button
     *  must be set in it after creation.
     */
    public ToolBarButton() {
        super();
        // set the insets and size for this button
        setMargin(new Insets(0, 0, 0, 0));
        // Preferred and minimum size are both 25 by 25 so the toolbar lays the button out at that
        // square size.
        setPreferredSize(new Dimension(25, 25));

        // set the button attributes for toggling
        setBackground(Color.lightGray);
        setBorder(DisplayDefines.raisedBorder);
        // The border starts hidden and is shown only while the mouse is over the button, through
        // the mouse listener.
        setBorderPainted(false);
        setFocusPainted(true);

        _actionListener = null;

        // set the mouse listener to allow for toggling
        addMouseListener(new ToolBarButtonMouseListener());
    }

    /**
     *  The constructor specifying an ImageIcon (an icon) to use with this
     *  button.
     *
     * @param  image  the ImageIcon or icon to use with this button
     */
    public ToolBarButton(ImageIcon image) {
        this();
        if (image != null) {
            setIcon(image);
        }
    }

    /**
     *  Adds an action listener to this button.
     *
     * @param  l  the action listener to add to this button.
     */
    public synchronized void addActionListener(ActionListener l) {
        // Only one listener is kept: adding the same one again does nothing, and adding another
        // removes the previous one first.
        if (_actionListener != null) {
            if (_actionListener == l) {
                // do nothing
                return;

            } else {
                // remove the existing listener (there can be only one)
                super.removeActionListener(_actionListener);
            }
        }
        _actionListener = l;
        super.addActionListener(l);
    }

    /**
     *  get the minimum size to draw this component in.  25 pixels by 25 pixels
     *
     * @return    Dimension(25, 25)
     */
    public Dimension getMinimumSize() {
        // The same Dimension instance is returned each time, so a caller that changes it changes
        // this button's minimum size.
        return _minimumSize;
    }

    /**
     *  Sets the selected state of this button
     *
     * @param  b  true to select the button, false otherwise
     */
    public void setSelected(boolean b) {
        super.setSelected(b);
    }

    /**
     *  Sets the border of this button as painted or not when unpressed.
     *
     * @param  b  true if the button border will be drawn, false otherwise
     */
    public void setBorderPainted(boolean b) {
        // A disabled button never shows its border. Hiding the border on an enabled button also
        // clears its selection, so a click or the mouse leaving leaves it unselected.
        if (isEnabled()) {
            // render painted or not, as appropriate
            if (b) {
                super.setBorderPainted(true);

            } else {
                super.setSelected(false);
                super.setBorderPainted(false);
            }

        } else {
            // just don't paint the border
            super.setBorderPainted(false);
        }

        // render the button
        validate();
        repaint();
    }


    /**
     *  A MouseAdapter subclass to implement mouse toggling and selection for
     *  this button
     *
     */
    class ToolBarButtonMouseListener extends MouseAdapter {

        /**
         *  When clicked.
         *
         * @param  e  the MouseEvent
         */
        public void mouseClicked(MouseEvent e) {
            // A click hides the border and deselects the button.
            setBorderPainted(false);
        }

        /**
         *  When mouse enters the bounds of the button, paint its border.
         *
         * @param  e  the MouseEvent
         */
        public void mouseEntered(MouseEvent e) {
            setBorderPainted(true);
        }

        /**
         *  When mouse leaves the bounds of the button, deselect it.
         *
         * @param  e  the MouseEvent
         */
        public void mouseExited(MouseEvent e) {
            setBorderPainted(false);
        }
    }
}
