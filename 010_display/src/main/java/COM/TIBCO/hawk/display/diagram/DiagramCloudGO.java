/*
 * Image object built with the name "cloud" and sized to a 175 by 85 box; copyForCreation returns a
 * new default cloud rather than copying this one's state.
 */
package COM.TIBCO.hawk.display.diagram;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.geometry.GF2DRectangle;

// Diagram image object showing a cloud

public class DiagramCloudGO extends DiagramImageGO
{
    static final String CNAME = DiagramCloudGO.class.getName();

    // constructor for cloning
    DiagramCloudGO()
    {
        this("cloud");
    }

    public DiagramCloudGO(String name)
    {
      super(name);
      GF2DRectangle imageBox = new GF2DRectangle(0f, 0f, 175f, 85f);
      reshape(imageBox);
    }

    public GFGO copyForCreation()
    {
        return new DiagramCloudGO();
    }
}
