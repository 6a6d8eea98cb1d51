package COM.TIBCO.hawk.util.file;

import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class provides a utility to locate certain files in a specified path.
 * It searches in every directory in the path for the desired filename until it
 * finds it and returns the absolute path, or returns null if the file has not
 * been found.
 */
public class FileLocator
{

    /** Sets if debugging statements should be printed out */
    public static boolean DEBUG = false;

    /**
     * Rules search order of directories included in the search
     */
    Vector searchPath = null;

    /**
     * Creates a FileLocator instance for files located in the searchPath path.
     */
    public FileLocator(Vector _searchPath)
    {
        // The vector is kept by reference, not copied, so later changes by the caller alter the
        // search order; each element must be a String or locate will throw.
        searchPath = _searchPath;
    }

    /**
     * Creates a FileLocator instance for files located in the searchPath path.
     * Each path name is separated by a character specified by its platform
     * (i.e. ; in Windows or : in UNIX).
     */
    public FileLocator(String _searchPath)
    {
        searchPath = new Vector();

        // Empty tokens are dropped, so "a::b" on UNIX yields two directories and an empty string
        // yields an empty search path.
        StringTokenizer st = new StringTokenizer(_searchPath, File.pathSeparator, false);

        while (st.hasMoreTokens())
        {
            searchPath.addElement(st.nextToken());
        }
    }

    /**
     * Returns the absolute path of filename in the list of files in searchPath,
     * searching the directories in order, or null if it is not found.
     */
    public String locate(String file)
    {
        int i = 0;
        int paths = searchPath.size();

        for (i = 0; i < paths; i++)
        {
            // get a list of files and see if filename is in it
            File cwd = new File((String) searchPath.elementAt(i));
            // Entries that are missing or are plain files are skipped silently rather than failing
            // the search.
            if (cwd.isDirectory())
            {
                String[] files = cwd.list();
                // The first directory in search order that contains the name wins; later
                // duplicates are never seen.
                if (has(files, file))
                {
                    String absPath = cwd.getAbsolutePath();
                    // A root such as "/" already ends in a separator, so appending another would
                    // give "//file".
                    if (!absPath.endsWith(File.separator))
                    {
                        absPath = absPath + File.separatorChar;
                    }

                    absPath = absPath + file;

                    return absPath;
                }
            }
        }

        return null;
    }

    private boolean has(String[] array, String lookup)
    {
        int i;

        // Both sides are trimmed, so " a.txt" matches "a.txt", but the returned path uses the
        // caller's untrimmed name.
        lookup = lookup.trim();

        for (i = 0; i < array.length; i++)
        {
            if (array[i].trim().equals(lookup))
            {
                return true;
            }
        }
        return false;
    }
}
