/*
 * Grouped composite that draws a palette window: a light gray frame, a dark blue title bar 18 high
 * inset by 2, and white bold title text. The parts are built at the local origin and then the
 * whole group is moved to the requested position. Reshaping keeps the title bar matched to the
 * frame, and no handles are offered.
 */
package COM.TIBCO.hawk.display.diagram;

import com.objectshare.gf.base.GFDrawingCanvas;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGOArray;
import com.objectshare.gf.base.GFUnsortedGOArray;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFRectangleGO;
import com.objectshare.gf.go.GFTextGO;

import java.awt.Color;
import java.awt.Font;

public class DiagramBasicPalette extends DiagramCompositeGO
{
    static final String CNAME = DiagramBasicPalette.class.getName();

    protected transient GFTextGO _goText;
    protected transient GFRectangleGO _goFrame;
    protected transient GFRectangleGO _goTitleBar;
    protected transient DiagramManager _drawingManager;

    static final Color _titleBarColor = new Color(0,0,150);

    DiagramBasicPalette(String title, GFDrawingManager mgr, GFDrawingCanvas canvas, float x, float y, float w, float h)
    {
        setGroupMode(true);

        // The manager passed in must be a DiagramManager, or this cast fails.
        _drawingManager = (DiagramManager) mgr;
        _goFrame = new GFRectangleGO(0f, 0f, w, h);
        _goFrame.setFillColor(Color.lightGray);
        add(_goFrame);

        _goTitleBar = new GFRectangleGO(2f, 2f, w-4, 18f);
        _goTitleBar.setFillColor(_titleBarColor);
        _goTitleBar.setLineColor(_titleBarColor);
        add(_goTitleBar);

        // Font style 1 is bold.
        _goText = new GFTextGO(20f,10f, title, new Font("Dialog", 1, 12), Color.white);
        add(_goText);

        translate(x,y);
    }

    public boolean basicReshape(float x, float y, float width, float height)
    {
        _goFrame.reshape(x,y,width,height);
        _goTitleBar.reshape(x+2, y+2, width-4, 18f);
        return true;
    }

    /**
     * Insets the display box by -3 horizontally and -12 vertically, then shifts it down 20, the
     * title bar's 2 offset plus its 18 height.
     */
    public GF2DRectangle getClientBox()
    {
        GF2DRectangle rect = displayBox();
            rect.insetBy(-3f,-12f);
            rect.translateBy( 0f, 20f );
        return rect;
    }

    /**
     * The array is empty, so the palette shows no selection handles.
     */
    public GFGOArray defaultHandles()
    {
        GFUnsortedGOArray answer;

        // should probably add resize handles here
        answer = new GFUnsortedGOArray(1);
        return answer;
    }

    public GFDrawingManager getManager() { return _drawingManager; }

}
