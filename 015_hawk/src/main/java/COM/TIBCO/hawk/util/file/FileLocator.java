package COM.TIBCO.hawk.util.file;

import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

/** This class looks for a specified filename through a search path.
 */
public class FileLocator {

    public static boolean DEBUG = false;
    /**
     * Holds directory names as Strings, searched in order.
     */
    Vector searchPath = null;

    /** Construct an instance of this. The vector of args must be Strings.
     */
    public FileLocator(Vector _searchPath) {
        // The given Vector is kept as is, so later changes to it change the search path.
        searchPath = _searchPath;
    }

    /** Construct an instance of this, the _searchPath is tokenized by {@link java.io.File#pathSeparator} chars.
     */
    public FileLocator(String _searchPath) {
        searchPath = new Vector();
        // Empty entries between adjacent separators are dropped by the tokenizer.
        StringTokenizer st = new StringTokenizer(_searchPath,
                                                 File.pathSeparator,
                                                 false);
        while (st.hasMoreTokens()) {
            searchPath.addElement(st.nextToken());
        }
    }

    /** Returns the absolute path of the specified file, if present in the search path of dirs e.g. searches for the specified file.
     @param file A filename to look for in the defined search path.
     @return null if the file is not found or is invalid or path is invalid etc. Returns the absolute path of the file if it is found in the search path + file.
     */
    public String locate(String file) {
        int paths = searchPath.size();
        // The first directory in path order that holds the file wins.
        for (int i = 0; i < paths; i++) {

            // get the dir/file
            File cwd = new File((String) searchPath.elementAt(i));

            // check the list
            if (cwd.isDirectory()) {

                String[] files = cwd.list(); // get list of filenames

                if (has(files, file)) { // does this list of files contain file?
                    String absPath = cwd.getAbsolutePath();
                    // Adds a separator only when the directory path lacks one, so no doubled
                    // separator appears.
                    if (!absPath.endsWith(File.separator)) {

                        absPath += File.separatorChar;
                    }
                    // The trimmed-match name is appended as passed, surrounding spaces included.
                    absPath += file;
                    return absPath;
                }
            }
        }
        return null;
    }

    // does the array have file?
    private boolean has(String[] array, String lookup) {
        // the directory listing may be unavailable
        if (array == null) {
            return false;
        }
        // trim the whitespace
        lookup = lookup.trim();
        int count = array.length;
        for (int i = 0; i < count; i++) {
            // trim the whitespace on the element too
            if (array[i].trim().equals(lookup)) {
                return true;
            }
        }
        return false;
    }

}
