/*
 * Floating palette that shows a scrollable list of diagram objects; selection events go to the
 * listener passed in. setDrawingObjects fills the list and adds the palette to the drawing manager
 * only while the list has entries. The palette's position can be set directly, or saved and later
 * restored.
 */
package COM.TIBCO.hawk.display.diagram;

import COM.TIBCO.hawk.display.DisplayDefines;

import com.objectshare.gf.base.GFDrawingCanvas;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.event.GFDrawingEvent;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFHostGO;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionListener;

public class DiagramAddableList extends DiagramBasicPalette
{
    static final String CNAME = DiagramAddableList.class.getName();

    private transient JList list = new JList();

    /**
     * Hosts the Swing scroll pane on the diagram, and reports the palette's manager so the hosted
     * component follows the same drawing manager.
     */
    private transient GFHostGO goList;

    /**
     * Starts null, so setAddableListPosition or saveAddableListPosition is expected to run before
     * restoreAddableListPosition.
     */
    private transient Point _LocationForLeftTop;

    private boolean _allowToBeSelected;

    DiagramAddableList(String title, GFDrawingManager mgr, GFDrawingCanvas canvas, ListSelectionListener l)
    {
        // The palette frame is 150 by 130 and placed at (0, 70).
        super(title, mgr, canvas, 0, 70, 150, 130);

        list.setBackground(Color.white);
        list.setEnabled(true);
        list.setDoubleBuffered(false);
        list.setCellRenderer(new UnmapCellRenderer());

        JScrollPane sp = new JScrollPane(list);
        sp.setPreferredSize(new Dimension(150, 130));
        sp.setBackground(Color.lightGray);
        sp.setBorder(DisplayDefines.lightLoweredBorder);

        goList = new GFHostGO(sp) {
            public GFDrawingManager getManager()
            {
                return DiagramAddableList.this.getManager();
            }
        };
        // The list sits 3 in from each side and 22 down from the palette top: 70 + 22 gives y 92,
        // 150 - 6 gives width 144, and 130 - 25 gives height 105. basicReshape uses the same
        // offsets.
        goList.reshape(3f, 92f, 144f, 105f);
        add(goList);

        list.addListSelectionListener(l);

        _allowToBeSelected = false;
    }

    /**
     * Overridden with an empty body, so calling hide leaves the palette shown.
     */
    public void hide()
    {
    }

    public java.awt.Point getAddableListPosition()
    {
        return displayLeftTop().toPoint();
    }

    /**
     * Null places the palette at the origin (0, 0).
     */
    public void setAddableListPosition( java.awt.Point pt )
    {
        if ( pt==null )
        {
            _LocationForLeftTop = new java.awt.Point(0,0);
        }
        else
        {
            _LocationForLeftTop = pt;
        }
        translateLeftTop( new GF2DPoint( _LocationForLeftTop ) );
    }

    public void saveAddableListPosition()
    {
        _LocationForLeftTop = displayLeftTop().toPoint();
    }

    public void restoreAddableListPosition()
    {
        translateLeftTop( new GF2DPoint( _LocationForLeftTop ) );
        redraw();
    }

    public void allowToBeSelected( boolean b )
    {
        _allowToBeSelected = b;
    }

    /**
     * Keeps the list inside the frame, below the title bar, which ends at y + 20, and 3 above the
     * bottom edge; a 150 by 130 frame gives a 144 by 105 list.
     */
    public boolean basicReshape(float x, float y, float width, float height)
    {
        boolean b = super.basicReshape(x,y,width,height);
        goList.reshape(x+3, y+22, width-6, height-25);
        return b;
    }

    public void drawingTransformChanged(GFDrawingEvent anEvent)
    {
        float scale = getManager().getWorld2ViewXScale();
        GF2DRectangle rect = displayBox();
        float width = rect.width;
        float height = rect.height;
        width *= scale;
        height *= scale;
    }

    /**
     * The includes checks keep the palette from being added twice or removed when absent; an empty
     * vector disables the list and takes the palette off the diagram.
     */
    public void setDrawingObjects( Vector selectableGOs )
    {
        list.setListData(selectableGOs);
        if ( selectableGOs.size()>0 )
        {
            list.setEnabled( true );
            if ( !_drawingManager.includes( this ) )
                _drawingManager.add(this);
        }
        else
        {
            list.setEnabled( false );
            if ( _drawingManager.includes( this ) )
                _drawingManager.remove(this);
        }
    }

    /**
     * Uses toString text, or "<null>" for null entries, and shows selected cells as white on red.
     */
    class UnmapCellRenderer extends JLabel implements javax.swing.ListCellRenderer
    {
        public UnmapCellRenderer()
        {
            setOpaque(true);
        }


        public Component getListCellRendererComponent(JList list, Object value, int index,
                                                      boolean isSelected, boolean cellHasFocus )
        {
            if ( value!= null )
                setText(value.toString());
            else
                setText("<null>");

            setBackground(isSelected ? Color.red : Color.white);
            setForeground(isSelected ? Color.white : Color.black);

            return this;
        }
    }
}
