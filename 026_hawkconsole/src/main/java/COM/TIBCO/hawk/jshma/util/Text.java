package COM.TIBCO.hawk.jshma.util;

import java.util.ArrayList;

/**
 * String helpers.
 */
public class Text
{
    /**
     * Cuts the text at each occurrence of the delimiter, which is taken literally. Empty pieces
     * are kept: "a,,b" cut at "," gives "a", "" and "b".
     */
    public static String[] cut(String text, String delimiter)
    {
        ArrayList pieces = new ArrayList();
        int start = 0;
        int at;
        // The delimiter must not be empty: an empty one matches at start every time and start
        // never advances.
        while ((at = text.indexOf(delimiter, start)) >= 0) {
            pieces.add(text.substring(start, at));
            start = at + delimiter.length();
        }
        pieces.add(text.substring(start));
        return (String[]) pieces.toArray(new String[pieces.size()]);
    }
}
