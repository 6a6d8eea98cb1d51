package COM.TIBCO.hawk.display;

import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * 
 * Locates the images directory and loads image icons from files or resources.
 *
 */
public class ImageIconLoader
{
	/**
	 * class name
	 */
	static final String CNAME = ImageIconLoader.class.getName();

	/**
	 * URL pointing to images folder
	 */
	private static URL imagesURL = null;

	private static String mustHaveImageFileName = "images/tibcoAnimate.gif";
	
	/**
	 * Image Not Found Vector
	 */
	private static Vector imagesNotFound;


	/**
	 * Resolves the images directory from the location of a known image.
	 */
	ImageIconLoader()
	{
		try
		{
			// Resolved relative to this class's package, so a missing known image leaves imagesURL
			// null and the directory unknown. Each instance re-resolves the shared static field.
			imagesURL = getClass().getResource(mustHaveImageFileName);
			if (imagesURL != null)
			{
				String urlProtocol = imagesURL.getProtocol();
				String urlHost = imagesURL.getHost();
				String urlFile = imagesURL.getFile();

				// Keeps the trailing slash, e.g. ".../display/images/tibcoAnimate.gif" becomes
				// ".../display/images/".
				int indexOfLastSlash = urlFile.lastIndexOf('/');
				urlFile = urlFile.substring(0, indexOfLastSlash + 1);

				imagesURL = new URL(urlProtocol, urlHost, urlFile);
				Log.info(CNAME, MsgId.MSG_ID_01, "Image Directory is " + imagesURL);
			}
		} catch (MalformedURLException e)
		{
			Log.error(CNAME, MsgId.MSG_ID_02, "Image Directory not found...");
		}
	}


	/**
	 * Returns the URL of the images directory.
	 *
	 * @return imagesURL, or null if it could not be resolved
	 */
	public static URL getImagePathUrl()
	{
		return imagesURL;
	}

	/**
	 * Records the name of an image that could not be found, once per name.
	 *
	 */
	public static void logImageNotFound(String imageName)
	{
		if (imagesNotFound == null)
			imagesNotFound = new Vector();
		// A name already recorded is not added again.
		if (imagesNotFound.indexOf(imageName) == -1)
		{
			imagesNotFound.addElement(imageName);
		}
	}

	/**
	 * Find the URL of the image.
	 * A "global" icon name is defined to be ending with 'Image'; its
	 * file name is stored in our resources file and retrieved by
	 * calling HawkDisplay.getResourceString.
	 *
	 * @param iconFile The icon file or global icon name.
	 * @return The image URL, or null if not found.
	 */
	public URL getImageUrl(String iconFile)
	{
		URL urlImageFile = getClass().getResource(iconFile);

		// The resources file is consulted only when the name does not resolve directly and ends
		// with "Image".
		if (urlImageFile == null && iconFile.endsWith("Image"))
		{
			String iconFileFromResource = HawkDisplay.getResourceString(iconFile);
			urlImageFile = getClass().getResource(iconFileFromResource);
		}

		return urlImageFile;
	}

	/**
	 * Loads an icon from a local .gif file, or else from resources,
	 * trying the name as given, with a .gif extension and under images/.
	 *
	 * @return ImageIcon, or null if not found
	 */
	public ImageIcon getImageIcon(String iconName)
	{
    URL imageUrl = null;

		// Only ".gif" names are tried as local files first; any other name goes straight to
		// resource lookup.
		if (iconName.endsWith(".gif"))
		{                 
	    try {
	    	File urlFile = new File(iconName);
	    	
	    	if(urlFile.exists())
	    	{
	    		imageUrl = new URL("file", "", iconName);
	    		if (imageUrl != null)
	    		{
	    			ImageIcon ii = new ImageIcon(imageUrl);
	    			if(ii != null) {
	    				return ii;
	    			}
	    		}
	    	}
	    } catch (MalformedURLException mue) {
	    }
	    imageUrl = null;
		}
		if (imageUrl == null)
			{
			imageUrl = getImageUrl(iconName);
			}
		if (imageUrl != null)
		{
			return new ImageIcon(imageUrl);
		}
		
		// Fallbacks in order for "alert": "alert", then "alert.gif", then "images/alert.gif". A
		// name already starting with "images" gets no second prefix.
		String iconFile = iconName;
		if (!iconFile.endsWith(".gif"))
		{
			iconFile += ".gif";
		}
		imageUrl = getImageUrl(iconFile);
		if (imageUrl != null)
		{
			return new ImageIcon(imageUrl);
		}

		if (!iconName.startsWith("images"))
		{
			iconFile = "images/" + iconFile;
		}
			
		imageUrl = getImageUrl(iconFile);
		if (imageUrl != null)
		{
			return new ImageIcon(imageUrl);
		}
		
		
		return null;
	}
}
