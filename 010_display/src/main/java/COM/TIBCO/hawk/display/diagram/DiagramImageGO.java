package COM.TIBCO.hawk.display.diagram;

import COM.TIBCO.hawk.display.ClusterViewProxy;
import COM.TIBCO.hawk.display.HawkDisplay;
import COM.TIBCO.hawk.display.ImageIconLoader;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.go.GFImageGO;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * Image and persistence 
 * 
 */
public class DiagramImageGO extends GFImageGO implements CanvasPersistanceObject {
    static final long serialVersionUID = -7112500368493653681L;
    static final String CNAME = DiagramImageGO.class.getName();
    
    private static final String imageCommand = "Image...";
    
    private String imageName; // save the image name and size
    private Image imageBitmap; // that what I am

    DiagramImageGO() {
        super();
    }
    DiagramImageGO(String s) {
        super();
        this.imageName = s;
        this.resetImage();
    }
    DiagramImageGO(String s, Image bmp) {
        
        super(bmp);
        this.imageName = s;
        this.imageBitmap = bmp;
    }

    /**
     * @param s the image name
     */
    public void setImageName(String s) {
        this.imageName = s;
    }

    /**
     * @return the name of the image for display.
     */
    public String getImageName() {
        return (this.imageName);
    }
    public void resetImage() {
        // A null or empty name leaves the current image as it is.
        if (this.imageName != null && this.imageName.length() >0) {
            ImageIcon imageIcon = HawkDisplay.getDisplay().getImageIcon(this.imageName);
            if (imageIcon != null) {
                this.imageBitmap = imageIcon.getImage();
                super.setImage(this.imageBitmap);
            } else {
                // A name that cannot be found clears the bitmap and logs it, but leaves the image
                // that is already shown.
                this.imageBitmap = null;
                ImageIconLoader.logImageNotFound(this.imageName);
            }
        }
    }

    /**
     * Creates a copy of me for use in palettes, etc.
     *
     * @return copy of the go, or a DiagramTextGO placeholder when no image is loaded
     */
    public GFGO copyForCreation() {
        // With no bitmap loaded, a text placeholder showing the name is returned in place of an
        // image.
        if (this.imageBitmap == null)
            return new DiagramTextGO("image["+this.imageName+"]");
        return new DiagramImageGO(this.imageName,this.imageBitmap);
    }

    /**
     * return a persistant object
     * @return @see CanvasPersistanceObject#getPersistanceObject()
     */  
    public CanvasPersistanceObject getPersistanceObject() {
        DiagramImageGO r = new DiagramImageGO();
        // Only the name and geometry are saved; the bitmap is reloaded by name on restore.
        r.setImageName(this.getImageName());
        r.reshape(this.displayBox());
        r.translateLeftTop(this.displayLeftTop());
        return r;
    }
    /**
     * restore to the screen
     *
     * @param hnc ref
     */
    public Object restorePersistanceObject(ClusterViewProxy hnc) {
        this.resetImage();
        return this;
    }
    /**
     * build image specific menu
     * @return JPopupMenu
     */
    public JPopupMenu getPopupMenu() {
        return(((DiagramManager)getManager()).createPopupMenu("canvasPO"));
    }
	public Image getImageBitmap() {
		return imageBitmap;
	}
}
