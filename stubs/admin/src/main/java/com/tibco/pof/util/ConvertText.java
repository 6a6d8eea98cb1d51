/* Stand-in for the administration server's text utilities: only the members this project calls. */
package com.tibco.pof.util;

/**
 * Turns a stored "#!" password into its plain form. The stand-in holds no cipher: the text
 * after the prefix is the password.
 */
public class ConvertText
{
    public static char[] convertFrom(String text)
    {
        if (text != null && text.startsWith("#!"))
            text = text.substring(2);
        return text == null ? null : text.toCharArray();
    }
}
