package COM.TIBCO.hawk.utilities.misc;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public final class StringTool
{
    /** it is a helper used for getSpaceString(). */
    private static String space;
    /** it is a helper used for getStarString(). */
    private static String star;

    /** static initializer. */
    static
    {
        /* initializer is used in order to have less overhead */
        char s [] = new char[80];
        // Cached 80-character strings let shorter requests be served by substring instead of a new
        // array.
        for ( int i = 0; i < 80; i++ ) s[i] = ' ';
        space = new String(s);

        s = new char[80];
        for ( int i = 0; i < 80; i++ ) s[i] = '*';
        star = new String(s);
    }

    /**
     * This method returns the first element of an item separated by a 
     * common seperator. e.g. /usr/a/b will return usr. 
     */
    public final static String getFirstElement ( String str, char seperator )
    {
        if ( str == null ) return null;

        int index = str.indexOf ( seperator );

        // Returns "" when the separator is absent. A leading separator, as in "/usr/a/b", also
        // gives "", since nothing precedes it.
        if ( index < 0 ) return "";
        return str.substring(0, index);
    }


    /**
     * This method returns the last element of an item separated by a 
     * common seperator. e.g. /usr/a/b will return b. 
     */
    public final static String getLastElement ( String str, char seperator )
    {
        if ( str == null ) return null;

        int index = str.lastIndexOf ( seperator );

        // With no separator the result is "", not the whole string; "a/b/" also gives "".
        if ( index < 0 ) return "";
        return str.substring(index + 1);
    }


    /**
     * The substitute() is analogous to UNIX sed's substitution. With a given
     * string "str", this method substitutes all occurrence of string
     * matching "pattern" with string "newpattern"; the result is returned
     * as the function's return value.
     * <p>Usage: String result = substitute (aOrgstr, "a", "b", false);
     */
    public static final String substitute
    (
        String str,
        String pattern,
        String newpattern,
        boolean onlyFirst
    )
    {
        if (str == null) return null;

        // pattern must not be null, because pattern.length() is called on it. An empty pattern
        // leaves str unchanged.
        String s = str;

        /**
         * retrieve the length of anchor pattern once to improve the 
         * performance 
         */
        int l1 = pattern.length();

        String result = "";
        if (l1 > 0)
        {
            int index = 0;
            while ((index = s.indexOf(pattern)) >= 0)
            {
                result = result + s.substring(0, index) + newpattern;
                // Searching resumes after the replacement, so a newpattern that contains pattern
                // is not substituted again. substitute("aXbXc", "X", "-", true) gives "a-bXc".
                s = s.substring(index + l1);
                if (onlyFirst) break;
            }
        }
        result = result + s;

        return result;
    }


    /**
     * This method returns the root elements of item separated by a 
     * common seperator. e.g. /usr/a/b will return /usr/a. 
     */
    public final static String getRootElements( String str, char seperator )
    {
        if ( str == null ) return null;

        int index = str.lastIndexOf ( seperator );

        // "/usr/a/b" gives "/usr/a"; a string with no separator gives "".
        if ( index < 0 ) return "";
        return str.substring(0, index);
    }


    /**
     * Fold a string (presumably a very long oneline string) into multiple
     * lines. This method will look for the rightmost character in seperator
     * for every "everyNchar" characters in the string "str" and insert a
     * newline after the character in "str" corresponding to the rightmost
     * seperator character.
     *
     * @param str             a very long string to be split into multiple
     *                        lines.
     * @param seperator       any characters inside "str" that occur in
     *                        "seperator" will be used as a latest point to
     *                        split "str". If none is found, the line is split
     *                        at "everyNchar" characters. If the "seperator"
     *                        is null, the string "str" is kept unchanged.
     *
     * @return A reformatted string in which every line is at most
     *         "everyNchar" characters long. If "str" is null or
     *         "everyNchar" <= 0 then return null. If "seperator" is null
     *         value, the original "str" is returned.
     */
    public final static String fold
    (
        String str,
        String seperator,
        int everyNchar
    )
    {
        if (str == null || everyNchar <= 0) return null;
        else if (seperator == null) return str;

        int start = 0;
        int end = str.length();
        boolean foundSep = false;
        StringBuffer strbuf = new StringBuffer(str);

        // fold("ab cd ef", " ", 4) gives "ab \ncd \nef". The newline goes after the separator,
        // which stays at the end of its line.
        while (start < end)
        {
            int j = Math.min(start+everyNchar, end);
            if (j == end) break; /* not so long anymore */

            /* search for seperator from right to left */
            foundSep = false;
            for (int i = j-1; i >= start; i--)
            {
                if (seperator.indexOf(strbuf.charAt(i)) >= 0)
                {
                    strbuf.insert(i+1, '\n');
                    // end tracks the buffer length, which grows by one with each inserted newline.
                    end++;
                    start = i+2;
                    foundSep = true;
                    break;
                }
            }

            if (foundSep) continue;

            /* seperator not found in (start, j-1) */
            strbuf.insert(j, '\n');
            end++;
            start = j+1;
        }

        return(new String(strbuf));
    }


    /**
     * generate a string of blanks in requested length.
     */
    public final static String getSpaceString ( int length )
    {
        // A negative length makes substring throw StringIndexOutOfBoundsException.
        if ( length < 80 ) return space.substring (0, length);

        char s [] = new char[length];
        for ( int i = 0; i < length; i++ ) s[i] = ' ';

        return new String(s);
    }


    /**
     * generate a string of stars in requested length.
     */
    public final static String getStarString ( int length )
    {
        if ( length < 80 ) return star.substring (0, length);

        char s [] = new char[length];
        for ( int i = 0; i < length; i++ ) s[i] = '*';

        return new String(s);
    }

    /**
     * Reads the contents of an ASCII file and returns it as a string.
     * @return the file content as a string
     */
    public final static String file2str(String filename)
        throws FileNotFoundException, IOException
    {
        FileInputStream in = new FileInputStream(filename);
        ByteArrayOutputStream outByteBuf = new ByteArrayOutputStream();
        byte buf[] = new byte[2048];
        int len;

        while((len = in.read(buf)) >= 0)
            outByteBuf.write(buf, 0, len);
        in.close();

        // Bytes are decoded with the platform default charset.
        return(outByteBuf.toString());
    }

    public final static void str2file(String filename, String content)
        throws IOException
    {
        FileOutputStream outStream = new FileOutputStream(filename);
        // Characters are encoded with the platform default charset. Closing the writer also closes
        // outStream.
        PrintWriter out = new PrintWriter(outStream);
        out.print(content);
        out.close();          // note: close flushes automatically
        if (out.checkError())
            throw new IOException("Error writing file " + filename);
    }
}
