/*
 * Checks both forms of SSLHelper.parseSslParameter and the URL check of verifySslParameters.
 */
package COM.TIBCO.hawk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import COM.TIBCO.hawk.util.arguments.ArgumentTable;

import java.util.Hashtable;

import org.junit.Test;

/**
 * The ssl_* option parsing shared by the programs.
 */
public class SSLHelperTest {

    @Test
    public void sslOptionsOfACommandLineGoIntoTheEnvironment() throws Exception {
        // Options given before any -M land in the Self group, which the calls below read.
        ArgumentTable at = new ArgumentTable(new String[] {"-ssl_trusted", "a.pem", "-ssl_trusted", "b.pem",
            "-ssl_no_verify_hostname", "-agent_name", "x"}, "M", "Self");
        Hashtable env = new Hashtable();
        // Two ssl_trusted values are stored joined with ';'; ssl_no_verify_hostname becomes
        // ssl_verify_hostname=disabled; agent_name lacks the ssl_ prefix and returns false.
        assertTrue(SSLHelper.parseSslParameter(at.getPropertyTable("Self"), "ssl_trusted", env));
        assertTrue(SSLHelper.parseSslParameter(at.getPropertyTable("Self"), "ssl_no_verify_hostname", env));
        assertFalse(SSLHelper.parseSslParameter(at.getPropertyTable("Self"), "agent_name", env));
        assertEquals("a.pem;b.pem", env.get("ssl_trusted"));
        assertEquals("disabled", env.get("ssl_verify_hostname"));
    }

    @Test
    public void sslTokensAreRecognisedAndChecked() {
        Hashtable env = new Hashtable();
        // The text is split at the first '='.
        assertTrue(SSLHelper.parseSslParameter("ssl_vendor=j2se", env));
        assertFalse(SSLHelper.parseSslParameter("tcp://localhost:7222", env));
        assertEquals("j2se", env.get("ssl_vendor"));
        try {
            // ssl_bogus has a value but is not a known value option, so store throws
            // IllegalArgumentException.
            SSLHelper.parseSslParameter("ssl_bogus=1", env);
            throw new AssertionError("unknown option accepted");
        } catch (IllegalArgumentException expected) {
        }
        assertTrue(SSLHelper.verifySslParameters("tcp://h:1,ssl://h:2", env));
        assertFalse(SSLHelper.verifySslParameters("tcp://h:1", env));
        assertTrue(SSLHelper.verifySslParameters("tcp://h:1", new Hashtable()));
    }
}
