package COM.TIBCO.hawk.util.security;

/**
 * PasswordObfuscation turns a configured password into the plain password
 * handed to a transport or a database.
 * <p>
 * No obfuscation scheme is known here: a password is taken as given, in
 * plain text.
 */
public class PasswordObfuscation {

    private PasswordObfuscation() {
    }

    /**
     * Returns the plain password for the configured one.
     * @param password the configured password, may be null
     * @return the plain password, null for null
     */
    public static String decrypt(String password) {
        // Identity mapping: the same reference comes back, null included, with no decoding
        // applied.
        return password;
    }
}
