package COM.TIBCO.hawk.utilities.misc;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * <b>Static methods in support of String processing tasks.</b>
 * <p> Supports the methods for:
 * <p>  - extracting certain elements of a "path" type string
 * <p>  - "folding" strings at word boundaries
 * <p>  - reading files into strings and writing strings to files
 * <p>  - substitution of strings into a string
 **/
public final class StringTool 
{
	/**
	 * A String of spaces to support the getSpaceString method.
	 **/
	private static String space;

	/**
	 * A String of stars to support the getStarString method.
	 **/
	private static String star;

	// Initialize space and star Strings.
	static {
		// Both 80-character strings are built once, so getSpaceString and getStarString can answer
		// requests under 80 with a substring instead of a new array.
		char[] c = new char[80];
		for (int i = 0; i < 80; i++) c[i] = ' ';
		space = new String(c);	

		c = new char[80];
		for (int i = 0; i < 80; i++) c[i] = '*';
		star = new String(c);	
	}


	/**
	 * Gets the first element in a String that contains the specified separator.
	 * E.g. calling getFirstElement("/foo/bar", '/') will return "".  
	 * The rest of the string is assumed to be in the same format.  
	 * e.g. calling getFirstElement("foo/bar", '/') will return "foo",  
	 * which is the first element in "foo/bar".
	 *
	 * @param path   String path to parse
	 * @param fs     char field separator in string;
	 * @return String with first element, "" if separator not found,
	 *		   or null if path is null
	 **/
	public final static String getFirstElement(String path, char fs)
	{
		// A null path gives null, while a path without the separator gives "".
		if (path == null) return null;

		int i = path.indexOf(fs);
		// With no separator the result is "", not the whole path. For example,
		// getFirstElement("foo", '/') returns "".
		if (i < 0) return "";
		return path.substring(0, i);
	}

	/**
	 * Gets the last element in a String that contains the specified separator.
	 * E.g. calling getLastElement("foo/bar", '/') will return "bar".  
	 * The rest of the string is assumed to be in the same format.  
	 * e.g. calling getLastElement("foo/bar/baz", '/') will return "baz",  
	 * which is the last element in "foo/bar/baz".
	 *
	 * @param path   String path to parse
	 * @param fs     char field separator in string;
	 * @return String with last element, "" if separator not found,
	 *		   or null if path is null
	 **/
	public final static String getLastElement(String path, char fs)
	{
		if (path == null) return null;

		int i = path.lastIndexOf(fs);
		if (i < 0) return "";
		// A trailing separator gives an empty last element. For example, "foo/bar/" returns "".
		return path.substring(i+1);
	}


	/**
	 * Does a simple substitution in the string.  Replaces one string (sub1)
	 * by another (sub2).  Optionally replaces only the first occurance, or
	 * all instances of sub1 in the string.
	 *
	 * @param term   String to modify
	 * @param sub1   String to replace
	 * @param sub2   String to replace sub1 with.
	 * @param flag   If true, only replaces the first instance; 
	 *				 otherwise, replaces all instances.
	 * @return String with substitution (original string returned unchanged 
	 *		   if term does not contain sub1)
	 **/
	public final static String substitute( String term, String sub1, String 
			sub2, boolean flag)
	{
		if (term == null) return null;

		String work = term;
		String result = "";
		int i;

		// sub1 must not be null. An empty sub1 skips the loop, because indexOf("") would match at
		// 0 forever, so term comes back unchanged.
		int l = sub1.length();
		if (l > 0) {
			// Each search runs only on the unscanned tail, so replacement text is never rescanned.
			// For example, substitute("aaa", "a", "aa", false) ends with "aaaaaa".
			while ((i = work.indexOf(sub1)) >= 0) {
				result = result + work.substring(0,i) + sub2;
				work = work.substring(i + l);
				if (flag) break;
			}
		}
		result = result + work;

		return result;
	}


	/**
	 * Gets all root elements (all elements but the last) of a String that 
	 * contains the specified separator.
	 * E.g. calling getRootElements("/foo/bar", '/') will return "/foo".  
	 * The rest of the string is assumed to be in the same format.  
	 * e.g. calling getRootElements("foo/bar/baz", '/') will return "foo/bar",  
	 * which is the root elements of "foo/bar/baz".
	 *
	 * @param path   String path to parse
	 * @param fs     char field separator in string;
	 * @return String with root elements, "" if separator not found,
	 *		   or null if path is null
	 **/
	public final static String getRootElements(String path, char fs)
	{
		if (path == null) return null;

		// A separator at index 0 gives "". For example, getRootElements("/foo", '/') returns "".
		int i = path.lastIndexOf(fs);
		if (i < 0) return "";
		return path.substring(0, i);
	}


	/**
	 * Folds a (long) string at word boundaries.  Takes into each word to break 
	 * on by examining the delimiters.  <code>fold</code> searches backwards
	 * from the <code>width</code> to find the first delimiter.  If there is
	 * no delimiter before <code>width</code> and a the maximum width is (must be)
	 * longer than the length of the word, a delimiter will be inserted automatically
	 * at the maximum width.
	 *
	 * @param term   String to fold
	 * @param delims String of delimiters to look for
	 * @param width  maximum length allowed for each line
	 * @return String with line breaks inserted (original String if arguments
	 * 		   do not require folding).
	 **/
	public final static String fold(String term, String delims, int width)
	{
		if (term == null) return null;
		// A width of zero or less returns null, while a null delims returns term untouched.
		if (width <= 0) return null;
		if (delims == null) return term;

		int i		// index at start of char array
		,   j		// end of current target line
		,   x		// index to delimiter at end of line (after backward search)
		,   l;		// length of char array

		i = 0;
		l = term.length();
		StringBuffer t = new StringBuffer(term);

		// Each pass inserts one '\n', so l is bumped to keep tracking the buffer length. Any
		// newline already in term counts toward width unless it is listed in delims.
		while (i < l) {
			j  = Math.min(i + width, l);
			if (j == l) break;			// word is shorter than max. width

			boolean broken = false;

			// The search runs backward from the last character that still fits, so the delimiter
			// stays at the end of the line and the newline follows it. For example, fold("ab cd
			// ef", " ", 5) gives "ab \ncd ef".
			for (x = j-1; x >= i; x--) {
				if (delims.indexOf(t.charAt(x)) >= 0) {
					t.insert(x+1, '\n');		// x is at leading delimiter
					l++;						// length increases by one
					// Adding two skips both the delimiter and the inserted newline.
					i = x + 2;					// reset i to after delimiter
					broken = true;
					break;
				}
			}

			if (broken) continue;	// break found; reset i and continue
			
			// no break found; insert one at the max width
			t.insert(j, '\n');		// insert at max. width
			l++;					// length increases by one
			i = j + 1;				// reset i to after forced line break
		}
		return new String(t);
	}

	/**
	 * Returns a string of length <code>n</code> of spaces
	 *
	 * @param n an int number of spaces needed
	 * @return a String of <code>n</code> number of spaces (length <code>n</code>)
	 **/
	public final static String getSpaceString(int n)
	{
		// Requests of 80 or more build a fresh array. A negative n makes substring throw.
		if (n < 80) return space.substring(0, n);
		char[] c = new char[n];
		for (int i = 0; i < n; i++) c[i] = ' ';
		return new String(c);	
	}

	/**
	 * Returns a string of length <code>n</code> of stars (asterisk)
	 *
	 * @param n an int number of stars needed
	 * @return a String of <code>n</code> number of stars (length <code>n</code>)
	 **/
	public final static String getStarString(int n)
	{
		if (n < 80) return star.substring(0, n);
		char[] c = new char[n];
		for (int i = 0; i < n; i++) c[i] = '*';
		return new String(c);	
	}

	/**
	 * Returns the contents of the file as a String.
	 *
	 * @param filename name of file to read into a String
	 * @return contents read from supplied filename
	 * @exception FileNotFoundException - 
	 *	  <code>filename</code> cannot be found.
	 * @exception IOException - 
	 *	  Problems reading from the file indicated by <code>filename</code>.
	 **/
	public final static String file2str(String filename)
		throws FileNotFoundException, IOException
	{
		// A missing file throws here, before anything is read.
		FileInputStream in = new FileInputStream(filename);
		ByteArrayOutputStream outByteBuf = new ByteArrayOutputStream();

		// read the named file into a byte stream, then extract to a String
		byte[] buf = new byte[2048];
		int len;
		// read returns -1 only at end of file. The loop ends there and copies exactly len bytes
		// each pass.
		while ((len = in.read(buf)) >= 0)
			outByteBuf.write(buf, 0, len);
		in.close();

		// The bytes are decoded with the platform default charset.
		return outByteBuf.toString();
	}

	/**
	 * Writes the contents of a String to a file.
	 *
	 * @param filename name of file in which to write <code>content</code>
	 * @param content String to write into the supplied filename
	 * @exception IOException - 
	 *	  Problems creating or writing to the file indicated by
	 *	  <code>filename</code>.
	 **/
	public final static void str2file(String filename, String content)
		throws IOException
	{
		FileOutputStream outStream = new FileOutputStream(filename);
		// Text is encoded with the platform default charset, and an existing file is overwritten.
		PrintWriter out = new PrintWriter(outStream);

		// write contents of the String to the file stream
		out.print(content);
		// close flushes the buffered text and closes the file. Without it the content may never
		// reach the file.
		out.close();
		if (out.checkError())
			throw new IOException("Error writing file " + filename);
	}
}
