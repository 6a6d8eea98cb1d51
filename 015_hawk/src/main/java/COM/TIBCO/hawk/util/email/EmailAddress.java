package COM.TIBCO.hawk.util.email;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * EmailAddress checks the form of e-mail addresses.
 */
public class EmailAddress {

    private EmailAddress() {
    }

    /**
     * Returns true if the text is one well-formed e-mail address (RFC 822),
     * such as "user@host.domain".
     * @param address the address text
     */
    public static boolean isValidEmailAddress(String address) {
        // A null address is reported as invalid rather than throwing.
        if (address == null)
            return false;
        try {
            // The true flag makes parsing strict, and validate checks further; either failure
            // gives false.
            new InternetAddress(address, true).validate();
            return true;
        } catch (AddressException e) {
            return false;
        }
    }
}
