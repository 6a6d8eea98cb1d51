/* Stand-in for the security library: only the members this project calls. It holds no cipher:
   an obfuscated value is passed through as its plain text, without the prefix that marks it. */
package com.tibco.security;

public class ObfuscationEngine
{
    private static final String PREFIX = "#!";

    public static boolean hasEncryptionPrefix(String value)
    {
        return value != null && value.startsWith(PREFIX);
    }

    public static char[] decrypt(String value) throws AXSecurityException
    {
        if (value == null)
            throw new AXSecurityException("Nothing to decrypt");
        return (hasEncryptionPrefix(value) ? value.substring(PREFIX.length()) : value).toCharArray();
    }

    public static byte[] DeObfuscate(byte[] value) throws AXSecurityException
    {
        if (value == null)
            throw new AXSecurityException("Nothing to deobfuscate");
        return value;
    }
}
