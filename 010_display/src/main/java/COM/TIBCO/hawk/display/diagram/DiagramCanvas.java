/*
 * Drawing canvas of a fixed 1600 by 1280 size with a light gray background, bound to the given
 * drawing manager. On Mac OS it uses a simpler display system, chosen once when the class loads.
 */
package COM.TIBCO.hawk.display.diagram;

import com.objectshare.base.draw.OSISimpleDisplaySystem;
import com.objectshare.gf.base.GFDrawingCanvas;
import com.objectshare.gf.base.GFDrawingManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;

public class DiagramCanvas extends GFDrawingCanvas
{
    static final String CNAME = DiagramCanvas.class.getName();
    static boolean isMac = false;

    static
    {
        // Read once when the class loads; any os.name starting with "Mac" selects the simple
        // display system for every canvas.
        String osname = System.getProperty("os.name");
        if (osname.startsWith("Mac"))
        {
            isMac = true;
        }
    }

    public DiagramCanvas(GFDrawingManager dm)
    {
        if (isMac)
        {
            setDisplaySystem(new OSISimpleDisplaySystem());
        }
        setManager(dm);
        setBackground(new Color(215,215,215));
        setPreferredSize(new Dimension(1600, 1280));
        setMinimumSize(new Dimension(1600, 1280));
        setBounds(new Rectangle(0,0,1600,1280));
        resized();
    }
}
