package COM.TIBCO.hawk.display.diagram;

import com.objectshare.gf.base.GFScaledWorldViewPolicy;
import com.objectshare.gf.base.geometry.GF2DRectangle;

import java.awt.Rectangle;

/** 
 * Custom ScaledWorldViewPolicy piggy back implementation that takes care of resizing
 * the custom model and vice versa. 
 *
 * @see GFScaledWorldViewPolicy
 */
public class DiagramScaledWorldViewPolicy extends GFScaledWorldViewPolicy
{
	static final String	CNAME = DiagramScaledWorldViewPolicy.class.getName();

	/**
	 * Ratios of world port size to view port size.
	 */
	float world2ViewXRatio = 1.0f;
	float world2ViewYRatio = 1.0f;

	/**
	 * Generated from displaySystemResized() callback.
	 *
	 * @param aRect java.awt.Rectangle
	 */
	protected void displaySystemResized(Rectangle aRect)
	{
		DiagramManager mgr = (DiagramManager)getManager();
		GF2DRectangle worldPort = mgr.getWorldPort();

		// disable the drawing....
		mgr.disableRedraw();

		// Fix the world port, and adjust the viewport
		// accordingly to maintain the then current ratio.
		float viewPortWidth = worldPort.width / world2ViewXRatio;
		float viewPortHeight = worldPort.height / world2ViewYRatio;

		Rectangle viewRect = new GF2DRectangle(worldPort.x,
									   		   worldPort.y,
											   viewPortWidth,
											   viewPortHeight).toRectangle();

		mgr.setWorldViewPorts(worldPort, viewRect);

		// enable the dranwing...
		mgr.enableRedraw();
	}

	/**
	 * Generated from worldPortResized() callback.
	 *
	 * @param aRect GF2DRectangle
	 */
	protected void worldPortResized(GF2DRectangle aRect)
	{
		Rectangle viewPort = getManager().getViewPort();

		world2ViewXRatio = aRect.width / (float) viewPort.width;
		world2ViewYRatio = aRect.height / (float) viewPort.height;
	}
}
