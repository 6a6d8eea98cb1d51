/*
 * Makes a button whose background is its colour value. Clicking it opens the standard colour
 * chooser dialog, starting from the current background, and a chosen colour becomes the new
 * background.
 */
package COM.TIBCO.hawk.display.ui;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.border.EtchedBorder;

/**
 * define a button & onClick, a color chooser pops up
 */
public class ColorButton
extends JButton
{
    static final  String CNAME = ColorButton.class.getName();
    JColorChooser  colorChosser = null ; 

    /**
     * constructor
     * 
     * @param  s      text displayed for this button 
     * @param  color  color for this button
     */
    public ColorButton (String s , Color color) {
        super(s);
        setBorder(new EtchedBorder()) ;
        setBackground(color);
        MouseListener mouseListener =new MouseAdapter() {
            public void mouseClicked (MouseEvent e) {
                if (colorChosser !=null) {
                    colorChosser.setVisible(true);
                } else {
                    colorChosser = new JColorChooser();
                    // showDialog is modal and returns only when the dialog closes. It returns null
                    // if the user cancels.
                    Color colorFromChooser = JColorChooser.showDialog(ColorButton.this ,
                        "Color box" , getBackground());
                    // On cancel the button keeps its previous colour.
                    if (colorFromChooser != null) {
                        setBackground(colorFromChooser);
                    }
                    colorChosser=null ; 
                }
            }
        };
        addMouseListener(mouseListener);
    }
}
