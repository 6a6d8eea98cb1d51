/*
 * A diagram text element built from a text child and an optional filled box. Its properties (text,
 * font, fill color, alignment index, label mode) live in serializable fields, while the two child
 * graphics are transient and are rebuilt from those fields by resetLabel. Persistence copies the
 * properties and geometry into a fresh instance, and restorePersistanceObject recreates the
 * children after loading. A popup menu offers Text and Color items ahead of the canvas menu. A
 * modal property dialog edits the text, alignment and label mode, then relays out the element.
 */
package COM.TIBCO.hawk.display.diagram;

import COM.TIBCO.hawk.display.ClusterViewProxy;
import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.ui.DialogControlPanel;
import COM.TIBCO.hawk.display.ui.ModalDialog;
import COM.TIBCO.hawk.display.ui.ModalDialogListener;

import com.objectshare.gf.base.GFCompositeGO;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFRectangleGO;
import com.objectshare.gf.go.GFTextGO;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Only label, font, color, asLabel and alignment survive serialization; goText and goBox must be
 * recreated by restorePersistanceObject before resetLabel can run.
 */
public class DiagramLabelGO extends GFCompositeGO implements CanvasPersistanceObject, ActionListener {
    static final long serialVersionUID = -7162491001037714712L;
    static final String  CNAME = DiagramLabelGO.class.getName();
    /**
     * Each command string is both the menu item's text and its action command, and actionPerformed
     * matches the event's command against these same constants.
     */
    private  static final String textCommand = "Text...";
    private  static final String fontCommand = "Font...";
    private  static final String colorCommand = "Color...";
    private  static final String centerCommand = "Center Text";
    private  static final String leftCommand = "Align Left";
    private  static final String rightCommand = "Align Right";
    private String label;
    private Font   font;
    private Color  color; ///< fill color
    private boolean asLabel;
    private int alignment;
    /**
     * These are null after deserialization until restorePersistanceObject recreates them.
     */
    private transient GFTextGO goText;
    private transient GFRectangleGO goBox;

    ///< for persistence
    DiagramLabelGO()
    {
        super();
        setGroupMode(true);
        label = "";
        color = Color.white;
        asLabel = false;
        alignment = 0;
        // The box is created here but not added; resetLabel adds it only when label mode is on.
        goBox = new GFRectangleGO(0,0,0,0);
        goText = new GFTextGO(0,0, label);
        add(goText);
    }

    /**
     * Only the field is set, so the text child still shows the empty string until resetLabel or
     * restorePersistanceObject copies the label into it.
     */
    DiagramLabelGO(String text)
    {
        this();
        label = text;
    }

    ////////// properties for define, copy, presist //////////
    public void  setFont(Font font)    { this.font = font;   }
    public Font  getFont()             { return font;        }
    public void  setFillColor(Color color){ this.color = color; }
    public Color getFillColor()           { return color;        }
    public void setText(String text) {label = text;}
    public String getText() {return label;}
    /// alignment index as in the property dialog: center, left, right
    public void setAlignment(int alignment) { this.alignment = alignment; }
    public int getAlignment() { return alignment; }
    /// label will have a box and fill color
    public void setAsLabel(boolean asLabel) { this.asLabel = asLabel; }
    public boolean isLabel() { return asLabel; }

    ///< reset Label with goText, goBox properties
    public void resetLabel()
    {
        // The top-left is captured before any child changes so that the rebuilt label stays at the
        // same place.
        GF2DPoint leftTop = displayLeftTop();
        // The box is removed on every rebuild and added back only in label mode, so switching
        // label mode off drops the box and switching it on re-sizes it to the current text.
        remove(goBox);
        goText.setText(label);
        // The dialog index is mapped to the text child's alignment code: 1 (Align Left) passes 4,
        // 2 (Align Right) passes 2, and 0 (Center Text) or any other value passes 0.
        switch(getAlignment()) {
            case 1:
                goText.setHorizontalAlignment(4);
                break;
            case 2:
                goText.setHorizontalAlignment(2);
                break;
            case 0:
            default:
                goText.setHorizontalAlignment(0);
            }


        if ( isLabel())
        {
            // The box is sized from the text's current display box expanded by 3,3, so it follows
            // the new text length.
            GF2DRectangle rect = goText.displayBox();
            goBox.setRectangle(rect.expandBy(3,3));
            goBox.setFillColor(getFillColor());
            add(goBox);
            // The box is placed at the saved top-left first, and the text is then centered on the
            // box so the margin is even on every side.
            goBox.translateLeftTop(leftTop);
            goText.translateCenter(goBox.displayCenter());
        }
        else
        {
            goText.translateLeftTop(leftTop);
        }
        // The text is brought to the front so the filled box does not cover it.
        goText.bringToFront();
        redraw();
    }

    /**
     * The property dialog opens as soon as a new label is created, and the new element is returned
     * whether or not the dialog ends with OK.
     */
    public GFGO copyForCreation()
    {
        DiagramLabelGO textGO = new DiagramLabelGO(label);
        textGO.showPropertyDialog();
        return textGO;
    }

    /// ============================ CanvasPersistanceObject
    public CanvasPersistanceObject getPersistanceObject()
    {
        // The snapshot is built with the no-argument constructor and gets only copies of the
        // properties and geometry; its text child still holds the empty string until
        // restorePersistanceObject runs.
        DiagramLabelGO r = new DiagramLabelGO();
        r.setText(getText());
        r.setFont(getFont());
        r.setAlignment(getAlignment());
        r.setFillColor(getFillColor());
        // The shape is set from the display box before the move, and the label mode is copied
        // after it.
        r.reshape(displayBox());
        r.setAsLabel(isLabel());
        r.translateLeftTop(displayLeftTop());
        return r;
    }

    /**
     * Runs on a loaded or copied element. goText is recreated if null (after deserialization) or
     * given the current label otherwise, and goBox is recreated if null. The saved top-left is
     * then reapplied and resetLabel rebuilds the layout.
     */
    public Object restorePersistanceObject(ClusterViewProxy hnc)
    {
        // set the label for goText, then rebuild the label
        GF2DPoint leftTop = displayLeftTop();
        if (goText == null) {
            goText = new GFTextGO(label);
            add(goText);
        }
        else
        {
            goText.setText(label);
        }
        if (goBox == null) {
            goBox = new GFRectangleGO(0,0,0,0);
        }
        translateLeftTop(leftTop);
        resetLabel();
        return this;
    }

    /// ============================ popuop menu
    public JPopupMenu  getPopupMenu()
    {
        // The manager must be a DiagramManager; the canvas items are moved below this element's
        // own items.
        JPopupMenu pm = ((DiagramManager)getManager()).createPopupMenu("canvasPO");
        JPopupMenu hostPopup = new JPopupMenu();
        hostPopup.add(new DiagramLabelGOMenuItem(textCommand));
        hostPopup.add(new DiagramLabelGOMenuItem(colorCommand));
        hostPopup.addSeparator();

        // adding a component removes it from pm, so always take the first one
        while (pm.getComponentCount() > 0)
        {
            hostPopup.add(pm.getComponent(0));
        }
        pm = null;
        return hostPopup;
    }

    public void actionPerformed(ActionEvent e)
    {
        // Text opens the property dialog, Font only relays out, and Color opens a chooser and
        // relays out even when the chooser is cancelled.
        if ( e.getActionCommand() == textCommand)
            showPropertyDialog();
        else if ( e.getActionCommand() == fontCommand)
            resetLabel();
        else if ( e.getActionCommand() == colorCommand)
        {
            JColorChooser colorChosser = new JColorChooser();
            // The static chooser dialog returns null on cancel, so the fill color is changed only
            // when a color was picked.
            Color color = colorChosser.showDialog(getManager().getCanvas(), "Fill Color", getFillColor());
            if (color != null)
                setFillColor(color);
            colorChosser = null;
            resetLabel();
        }
    }

    /**
     * Builds a menu item whose label and action command are the same string and which reports to
     * the enclosing label element.
     */
    protected class DiagramLabelGOMenuItem
        extends JMenuItem
    {
        DiagramLabelGOMenuItem( String cmd)
        {
            super();
            setText(cmd);
            setActionCommand(cmd);
            addActionListener(DiagramLabelGO.this);
            setEnabled(true);
         }
    }

    //// property dialog
    public boolean showPropertyDialog()
    {
        // One panel serves as both the dialog content and its OK/Cancel listener, and the result
        // comes from isOk once activate returns.
        DiagramLabelPropertyPanel menuItemDetail = new DiagramLabelPropertyPanel();
        ModalDialog _dlg = new ModalDialog("Text Properties", menuItemDetail, menuItemDetail, true, true, false);
        _dlg.center(225,275);
        _dlg.activate();
        return (_dlg.isOk());
    }

    /**
     * The panel is loaded from the label's current values when it is built, and it writes them
     * back only in onOk.
     */
    private class DiagramLabelPropertyPanel
        extends DialogControlPanel
        implements ModalDialogListener
    {
        JTextArea   goTextArea;
        JRadioButton goAsLabelButton;
        JComboBox   goTextAlign;

        public  DiagramLabelPropertyPanel()
        {
            super();
            addControls();
        }

        public boolean addControls()
        {
            add(new JLabel("Text:"), 5,0,80,20);
            goTextArea = new JTextArea();
            goTextArea.setText(DiagramLabelGO.this.getText());
            JScrollPane scrollPane = new JScrollPane(goTextArea);
            scrollPane.setBorder(DisplayDefines.lightLoweredBorder);
            goTextAlign = new JComboBox();
            // The item order must match the alignment index used by resetLabel and
            // setSelectedIndex: 0 center, 1 left, 2 right.
            goTextAlign.addItem("Center Text");
            goTextAlign.addItem("Align Left");
            goTextAlign.addItem("Align Right");
            goTextAlign.setSelectedIndex(DiagramLabelGO.this.getAlignment());
            goAsLabelButton = new JRadioButton("As Label");
            goAsLabelButton.setSelected(DiagramLabelGO.this.isLabel());
            add(scrollPane,5, 20,200,120);
            add(goTextAlign,5,145,200,20);
            add(goAsLabelButton,5,170,200,20);
            return true;
        }

        /**
         * Notifies this object that the OK button was pressed
         * @return true if Ok is allowed.
         */
        public boolean onOk()
        {
            // All three values are stored before resetLabel so that the rebuild sees the new text,
            // mode and alignment together. Selection is skipped when the label has no manager yet,
            // for example while it is still being created.
            DiagramLabelGO.this.setText(goTextArea.getText());
            DiagramLabelGO.this.setAsLabel(goAsLabelButton.isSelected());
            DiagramLabelGO.this.setAlignment(goTextAlign.getSelectedIndex());
            DiagramManager mgr = (DiagramManager)DiagramLabelGO.this.getManager();
            if (mgr != null) mgr.select(DiagramLabelGO.this);
            DiagramLabelGO.this.resetLabel();
            return true;
        }

        /**
         * Notifies this object that the Cancel button was pressed
         */
        public void onCancel()
        {
        }
    }
}
