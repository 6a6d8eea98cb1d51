package COM.TIBCO.hawk.utilities.misc;

/**
 * Unlike StringTokenizer, adjacent delimiters yield empty tokens: "a,,b" with "," gives "a", "",
 * "b", then null.
 */
public final class Strtok
{
    private String mRemaining = null;

    /**
     * object initializer for Strtok class.
     */
    public Strtok()
    {
    }

    /**
     * object initializer for Strtok class with the string to tokenize.
     */
    public Strtok(String src)
    {
        if (src != null)
            mRemaining = new String(src);
    }

    /**
     * Breaks a string into a sequence of zero or more tokens.
     *
     * @param src	strings containing zero or more tokens.
     * @param delim	a set of delimiter.
     *
     * @return if null is returned, there is no more token available;
     * 		otherwise, the next token is returned as string.
     */
    public final String strtok(String src, String delim)
    {
        String tkn = null;
        int j = -1;

        /* if a new source is given, get started */
        if (src != null) mRemaining = new String(src);

        /* no more string to be sliced */    
        if (mRemaining == null || mRemaining.length() == 0)
        {
            // An empty remainder is handed out once as "" before null, so "a," gives "a", "", then
            // null.
            tkn = mRemaining;   /* pass out the last token */
            mRemaining = null;
            return(tkn);
        }

        /* search for the next occurrence of delims */
        for (int i = 0; i < mRemaining.length(); i++)
        {
            // delim must not be null. Any one of its characters ends a token.
            if (delim.indexOf(mRemaining.charAt(i)) >= 0)
            {
                j = i;
                break;
            }
        }

        /* no more occurrence of delims */
        if (j < 0)
        {
            tkn = mRemaining;
            mRemaining = null;
        }
        else
        {
            tkn = mRemaining.substring(0, j);
            // Only the single delimiter at j is consumed, so a delimiter right after it starts an
            // empty token.
            mRemaining = mRemaining.substring(j+1);
        }

        return(tkn);
    }

    /**
     * Breaks a string into a sequence of zero or more tokens.
     * The orignial string will be cut into pieces each time when user
     * calls strtok(). The string to be parsed must have been given
     * before, to the constructor or to strtok(src, delim). The delim
     * string may be different from call to call. When a token is not
     * found, null will be returned.
     *
     * @param delim	a set of delimiter.
     *
     * @return if null is returned, there is no more token available;
     * 		otherwise, the next token is returned as string.
     */
    public final String strtok(String delim)
    {
        return(strtok(null, delim));
    }

    /**
     * Get the remaining string that has not been tokenized.
     * It returns null if all tokens have been extracted and has
     * returned a null as token.
     */
    public final String getRemaining()
    {
        return(mRemaining);
    }
}
