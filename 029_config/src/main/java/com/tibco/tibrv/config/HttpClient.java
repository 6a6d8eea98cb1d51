/*
 * Fetches pages from a component over HTTP with HttpURLConnection and returns each body as one
 * StringBuffer. submitRequest turns a relative command into a full URL, adds Basic credentials
 * only for the component's own host, writes any POST parameters and rejects every status but 200.
 * readPage then collects the body. When a refresh pattern is set, readPage follows a zero-delay
 * refresh by calling submitRequest again and records the first HTTPS base it sees, which later
 * relative POSTs use.
 */
package com.tibco.tibrv.config;

import com.tibco.tibrv.config.internal.Debuggable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class HttpClient extends Debuggable {
    private Pattern refreshPattern = null;

    /**
     * The constructor always replaces this value, and relative commands are appended to it.
     */
    String baseUrl = "http://localhost:7580";

    /**
     * Set at most once, by readPage, from the first refresh target that starts with https.
     */
    String baseHttpsUrl = null;

    PasswordAuthentication credentials = null;

    static final int GET = 1;

    static final int POST = 2;

    /**
     * If installed as the default authenticator, it answers a challenge only when credentials are
     * set and the requesting host is unknown or equals the component host, ignoring case.
     */
    class DaemonAuthenticator extends Authenticator {
        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
            if (credentials == null) {
                return null;
            }
            String requestingHost = getRequestingHost();
            if (requestingHost != null && !requestingHost.equalsIgnoreCase(componentHost())) {
                return null;
            }
            debug("Login/Password requested:  " + credentials.getUserName());
            return new PasswordAuthentication(credentials.getUserName(), credentials.getPassword());
        }
    }

    HttpClient(String base) {
        baseUrl = base;
    }

    /**
     * The pattern must have exactly two groups, the delay and then the target URL; otherwise
     * readPage ignores any match.
     */
    void setRefreshRegularExpression(String expr) {
        refreshPattern = Pattern.compile(expr);
    }

    void useCredentials(PasswordAuthentication creds) {
        credentials = creds;

    }

    /**
     * Null when baseUrl cannot be parsed, which makes isComponentUrl false for every target.
     */
    private String componentHost() {
        try {
            return new URL(baseUrl).getHost();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    private boolean isComponentUrl(String target) {
        String host = componentHost();
        if (host == null) {
            return false;
        }
        try {
            return host.equalsIgnoreCase(new URL(target).getHost());
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * Issues a GET only for its side effect: if the answer carries an HTTPS refresh, readPage
     * records baseHttpsUrl. Failures are dropped, which leaves the HTTPS base unset.
     */
    void testHttpsPresence(String command) {

        try {
            submitRequest(command, GET, null);
        } catch (FatalConfigurationException fce) {
        }
    }

    private HttpURLConnection getUrlConnection(String command) throws FatalConfigurationException {
        URL url = null;
        HttpURLConnection connection = null;
        try {
            url = new URL(command);
            connection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            debug(e);
            throw new FatalConfigurationException("The answer from the component is not the expected answer.");
        }
        return connection;
    }

    private StringBuffer readPage(HttpURLConnection connection) throws FatalConfigurationException {
        StringBuffer answer = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            // getContentLength returns -1 when the length is unknown, so the capacity is clamped
            // at zero.
            answer = new StringBuffer(Math.max(0, connection.getContentLength()));
            String s = null;
            while ((s = reader.readLine()) != null) {
                // Lines are joined without separators, so the refresh pattern must not depend on
                // line breaks.
                answer.append(s);
            }
            reader.close();
            if (answer.length() != 0) {
                if (refreshPattern != null) {
                    // An immediate refresh (delay 0) redirects to another page, which is fetched instead
                    Matcher m = refreshPattern.matcher(answer);
                    if (m.find()) {
                        if (m.groupCount() == 2) {
                            try {
                                int header = Integer.parseInt(m.group(1));
                                s = m.group(2);
                                if (header == 0 && s != null) {
                                    if (s.startsWith("https") && baseHttpsUrl == null) {
                                        baseHttpsUrl = s.replaceFirst("https://([^/]+)/?.*?$", "https://$1");
                                        debug("Found SSL: " + baseHttpsUrl);
                                    }
                                    // The fetched page replaces this one and is itself checked for
                                    // a refresh, so chains of zero-delay refreshes are followed.
                                    answer = submitRequest(s, GET, null);
                                }
                            } catch (NumberFormatException e) {
                                debug(e);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            debug(e);
            throw new FatalConfigurationException("The answer from the component is not the expected answer.");
        }
        return answer;
    }

    private void setRequestCredentials(HttpURLConnection connection) {
        if (credentials != null) {
            // user:password is Base64-encoded after conversion to bytes with the platform default
            // charset.
            String login = credentials.getUserName() + ":" + new String(credentials.getPassword());
            String encoded = Base64.base64Encode(login.getBytes());
            debug("Adding Authorization header field: Basic");
            connection.setRequestProperty("Authorization", "Basic " + encoded);
        }
    }

    StringBuffer submitRequest(String command, int method, String parameters) throws FatalConfigurationException {
        StringBuffer answer = null;

        String url = command;
        // A command that starts with http is used as is. A relative one is appended to the HTTPS
        // base for a POST when that base is known, and to baseUrl otherwise; for example, /config
        // becomes baseUrl followed by /config.
        if (!url.startsWith("http")) {
            if (method == POST && baseHttpsUrl != null) {
                url = baseHttpsUrl + url;
            } else {
                url = baseUrl + url;
            }
        }

        debug((method == GET ? "GETTING" : "POSTING") + " page:" + url + " query:" + parameters);

        HttpURLConnection connection = null;
        connection = getUrlConnection(url);
        // Credentials go only to URLs on the component host, so a refresh target on another host
        // gets no Authorization header.
        if (credentials != null && isComponentUrl(url)) {
            setRequestCredentials(connection);
        }
        if (method == POST) {
            connection.setDoOutput(true);
            try {
                PrintWriter writer = new PrintWriter(connection.getOutputStream());
                writer.print(parameters);
                writer.close();
            } catch (IOException e) {
                throw new FatalConfigurationException("The answer from the component is not the expected answer.");
            }
        }
        try {
            // A 401 gets its own message. Every other status but 200, and any I/O error while
            // reading the status, gets the generic one.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new FatalConfigurationException("Access to this component is unauthorized");
            }

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new FatalConfigurationException("The answer from the component is not the expected answer.");
            }

        } catch (IOException e) {
            debug(e);
            throw new FatalConfigurationException("The answer from the component is not the expected answer.");
        }

        answer = readPage(connection);
        connection.disconnect();

        return answer;
    }
}
