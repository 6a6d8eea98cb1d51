/*
 * Decides which files a Swing file chooser lists and how the choice is labelled: accept matches
 * the lower-cased name against each extension, and getDescription builds the label from the same
 * array.
 */
package COM.TIBCO.hawk.display.ui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter accepting directories and files with one of the given extensions. An empty
 * extension accepts every file.
 */
public class ExtensionFileFilter extends FileFilter
{
	static final String CNAME = ExtensionFileFilter.class.getName();

	private String[] _extensions;
	private String _description;

	public ExtensionFileFilter(String[] extensions, String description)
	{
		_extensions = extensions;
		_description = description;
	}

	public boolean accept(File f)
	{
		if (f.isDirectory())
			return true;
		String name = f.getName().toLowerCase();
		for (int i = 0; i < _extensions.length; i++)
		{
			String ext = _extensions[i];
			// The dot is added here, so extensions are given without one; case is ignored, e.g.
			// "XML" accepts report.xml.
			if (ext == null || ext.length() == 0 || name.endsWith("." + ext.toLowerCase()))
				return true;
		}
		return false;
	}

	public String getDescription()
	{
		StringBuffer sb = new StringBuffer(_description == null ? "" : _description);
		sb.append(" (");
		for (int i = 0; i < _extensions.length; i++)
		{
			if (i > 0)
				sb.append(", ");
			// E.g. description "Logs" with extensions "log" and "" gives "Logs (*.log, *.*)".
			sb.append(_extensions[i] == null || _extensions[i].length() == 0 ? "*.*" : "*." + _extensions[i]);
		}
		sb.append(")");
		return sb.toString();
	}
}
