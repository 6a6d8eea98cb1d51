/*
 * Runs ToolRun commands against an RvAdminServer started for each test on a free port, with a
 * daemon type of rvrd, rvsd, rva or rvcache. Each test makes changes with the tool and reads them
 * back with its get and dumpXML commands. rewritten puts a loopback HTTP proxy in front that edits
 * page text, so the tool reads values the server never sends. matchXml writes a configuration file
 * for matchXML, and the @After method stops both servers.
 */
package com.tibco.tibrv.config.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.tibco.tibrv.config.DaemonManager;
import com.tibco.tibrv.config.RvrdProxy;

import rvadmin.RvAdminServer;

/**
 * The jobs of the configuration tool, run against the stand-in administration interface.
 */
public class ConfigurationToolTest {

    /**
     * Server of the current test; start replaces it, and only the last one is stopped after the
     * test.
     */
    private RvAdminServer daemon;
    private HttpServer rewriter;

    /**
     * Port 0 makes the server take a free port; the real one is returned.
     */
    private int start(String type) throws Exception {
        daemon = new RvAdminServer(type).start(0);
        return daemon.getPort();
    }

    /**
     * Passes every request on to the stand-in at the given port, with each page's text from
     * replaced by to; returns the port to use instead.
     */
    private int rewritten(int port, String from, String to) throws Exception {
        // Loopback only, on a free port.
        rewriter = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Forwards method, path, query and any POST body to the server, and returns its status and
        // edited page.
        rewriter.createContext("/", ex -> {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + ex.getRequestURI()).openConnection();
            c.setRequestMethod(ex.getRequestMethod());
            if ("POST".equals(ex.getRequestMethod())) {
                c.setDoOutput(true);
                c.getOutputStream().write(ex.getRequestBody().readAllBytes());
            }
            // HttpURLConnection throws on getInputStream for status 400 and above, so error pages
            // come from getErrorStream.
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            // The length is taken after the replacement, which can change it: "<td>7600</td>" to
            // "<td>N/A</td>" is one byte shorter.
            byte[] page = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace(from, to).getBytes(StandardCharsets.UTF_8);
            // Only this header is sent back; the server's own headers are not copied.
            ex.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
            ex.sendResponseHeaders(c.getResponseCode(), page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        rewriter.start();
        return rewriter.getAddress().getPort();
    }

    /** Runs matchXML on a file holding the configuration given. */
    private static void matchXml(int port, String configuration) throws Exception {
        // Deleted when the JVM exits. The configuration is wrapped in rendezvous and configuration
        // elements with a DOCTYPE.
        File f = File.createTempFile("config", ".xml");
        f.deleteOnExit();
        try (FileWriter w = new FileWriter(f)) {
            w.write("<?xml version=\"1.0\"?><!DOCTYPE rendezvous SYSTEM \"http://www.tibco.com/dtd/rv\">"
                    + "<rendezvous><configuration>" + configuration + "</configuration></rendezvous>");
        }
        ToolRun.run(port, "matchXML", f.getPath());
    }

    @After
    public void stop() {
        // Not every test makes a proxy or server, hence the null checks.
        if (rewriter != null) rewriter.stop(0);
        if (daemon != null) daemon.stop();
    }

    @Test
    public void identifiesDaemonAndPrintsInformationAndXml() throws Exception {
        int port = start("rvrd");
        // The tool names the component type from the server's pages.
        assertTrue(ToolRun.run(port, "getComponentName").contains("Routing Daemon"));
        String info = ToolRun.run(port, "getComponentInformation");
        assertTrue(info, info.contains("name: rvrd") && info.contains("version: 8.4.0") && info.contains("clientPort: 7500"));
        ToolRun.run(port, "addRouters", "r1");
        String xml = ToolRun.run(port, "dumpXML", "");
        // The root element carries the URL the tool was pointed at, including the port.
        assertTrue(xml, xml.contains("<rendezvous url=\"http://localhost:" + port + "\">"));
        assertTrue(xml, xml.contains("<router maximum-backlog=\"0\" name=\"r1\" />"));
    }

    @Test
    public void routingChangesShowOnNextRead() throws Exception {
        int port = start("rvrd");
        ToolRun.run(port, "addRouters", "r1", "r2");
        ToolRun.run(port, "addLocalNetworkInterface", "r1", "net1", "7500", ";239.1.1.1", "2");
        ToolRun.run(port, "addImportSubject", "r1", "net1", "a.>", "5");
        ToolRun.run(port, "addActiveNeighborInterface", "r1", "localhost", "7502", "otherhost", "7503", "rX", "2", "yes");
        ToolRun.run(port, "setLoggingParams", "yes", "no", "no");
        // One tab-separated line per network: name, service, network, a flag, then cost 2.
        assertTrue(ToolRun.run(port, "getLocalNetworkInterfaces", "r1").contains("net1\t7500\t;239.1.1.1\tno\t2"));
        String neighbors = ToolRun.run(port, "getNeighborInterfaces", "r1");
        // A neighbor's ID is its router's name with an index, here r1[1]; removal uses that ID.
        assertTrue(neighbors, neighbors.contains("ID: r1[1]") && neighbors.contains("Type: ACTIVE")
                && neighbors.contains("Neighbor Name: rX") && neighbors.contains("Compression: yes"));
        // The subject a.> is escaped as a.&gt; inside the XML attribute.
        assertTrue(ToolRun.run(port, "dumpXML", "").contains("<import subject=\"a.&gt;\" weight=\"5\" />"));
        assertTrue(ToolRun.run(port, "getLoggingParams").contains("Logging connections."));

        ToolRun.run(port, "removeNeighborInterfaces", "r1", "r1[1]");
        ToolRun.run(port, "removeImportSubjects", "r1", "net1", "a.>");
        assertFalse(ToolRun.run(port, "getNeighborInterfaces", "r1").contains("ID:"));
        assertFalse(ToolRun.run(port, "dumpXML", "").contains("<import"));
        ToolRun.run(port, "removeLocalNetworks", "r1", "net1");
        ToolRun.run(port, "removeRouters", "r2");
        // Only r1 remains after r2 is removed; it must be the last line of the output.
        assertEquals("r1", last(ToolRun.run(port, "getRouterNames")));
        assertFalse(ToolRun.run(port, "getLocalNetworkInterfaces", "r1").contains("net1"));
    }

    @Test
    public void borderRouterPolicies() throws Exception {
        int port = start("rvrd");
        ToolRun.run(port, "addBorderRouter", "b1");
        ToolRun.run(port, "addBorderPolicyRule", "n1", "n2", "yes", "x.>", "y");
        String rules = ToolRun.run(port, "getBorderPolicyRules");
        // Subjects are listed under their rule, indented by two tabs.
        assertTrue(rules, rules.contains("From interface \"n1\" to interface \"n2\"") && rules.contains("\t\tx.>"));
        ToolRun.run(port, "removeBorderPolicyRuleSubjects", "n1", "n2", "x.>");
        assertFalse(ToolRun.run(port, "getBorderPolicyRules").contains("x.>"));
        ToolRun.run(port, "removeBorderPolicyRule", "n1", "n2");
        assertFalse(ToolRun.run(port, "getBorderPolicyRules").contains("n1"));
    }

    @Test
    public void secureDaemonCommands() throws Exception {
        int port = start("rvsd");
        ToolRun.run(port, "addUser", "alice");
        ToolRun.run(port, "authorizeListenAndSend", "a.b");
        ToolRun.run(port, "authorizeNetworkAndService", ";239.1.1.1", "7500");
        assertTrue(ToolRun.run(port, "getUsers").contains("alice"));
        String subjects = ToolRun.run(port, "getAuthorizedSubjects");
        // Each subject appears under both the listen to and send on headings.
        assertTrue(subjects, subjects.contains("listen to:\na.b") && subjects.contains("send on:\na.b"));
        assertTrue(ToolRun.run(port, "getNetworksAndServices").contains(";239.1.1.1:7500"));
        ToolRun.run(port, "removeUser", "alice");
        ToolRun.run(port, "removeListenAndSend", "a.b");
        assertFalse(ToolRun.run(port, "getUsers").contains("alice"));
        assertFalse(ToolRun.run(port, "getAuthorizedSubjects").contains("a.b"));
    }

    @Test
    public void agentAndCacheCommands() throws Exception {
        int port = start("rva");
        ToolRun.run(port, "rvaImportAndExportSubject", "c.d");
        ToolRun.run(port, "changeRvaState");
        String xml = ToolRun.run(port, "dumpXML", "");
        // After changeRvaState, dumpXML reports in-state idle.
        assertTrue(xml, xml.contains("<import subject=\"c.d\" />") && xml.contains("in-state=\"idle\""));
        ToolRun.run(port, "rvaStopImportingAndExportingSubjects", "c.d");
        assertFalse(ToolRun.run(port, "dumpXML", "").contains("c.d"));
        // Stopped here because start overwrites the field, and the @After method would only stop
        // the rvcache server.
        daemon.stop();

        port = start("rvcache");
        ToolRun.run(port, "addSubjectsMerge", "m.>");
        assertTrue(ToolRun.run(port, "getCachedSubjects").contains("m.> merge mode"));
        ToolRun.run(port, "removeSubjects", "m.>");
        assertTrue(ToolRun.run(port, "getCachedSubjects").contains("No subject cached."));
    }

    @Test
    public void loadsConfigurationFromXml() throws Exception {
        int port = start("rvrd");
        ToolRun.run(port, "addRouters", "old");
        // matchXML makes the daemon match the file: r1 gets backlog 3, network n1 and export e.f.
        matchXml(port, "<rvrd-parameters><logging connections=\"yes\" />"
                    + "<router name=\"r1\" maximum-backlog=\"3\"><local-network name=\"n1\" service=\"7500\" cost=\"1\">"
                    + "<export subject=\"e.f\" /></local-network></router></rvrd-parameters>");
        String xml = ToolRun.run(port, "dumpXML", "");
        assertTrue(xml, xml.contains("<router maximum-backlog=\"3\" name=\"r1\">") && xml.contains("<export subject=\"e.f\" />")
                && xml.contains("<logging connections=\"yes\""));
        assertFalse("matchXML removes what the file does not list", xml.contains("\"old\""));
    }

    @Test
    public void matchXmlChangesLocalNetworkOfSameName() throws Exception {
        int port = start("rvrd");
        ToolRun.run(port, "addRouters", "r1");
        ToolRun.run(port, "addLocalNetworkInterface", "r1", "n1", "7500", ";239.1.1.1", "1");
        // Same router and network name with cost 1 changed to 2; the listing must show the new
        // cost.
        matchXml(port, "<rvrd-parameters><router name=\"r1\">"
                    + "<local-network name=\"n1\" service=\"7500\" network=\";239.1.1.1\" cost=\"2\" />"
                    + "</router></rvrd-parameters>");
        String networks = ToolRun.run(port, "getLocalNetworkInterfaces", "r1");
        assertTrue(networks, networks.contains("n1\t7500\t;239.1.1.1\tno\t2"));
    }

    @Test
    public void agentInformationKeepsFieldsAfterClientPortNotAvailable() throws Exception {
        // The proxy turns the client port cell into N/A. The tool reports -1 and still parses the
        // fields after it.
        int port = rewritten(start("rva"), "<td>7600</td>", "<td>N/A</td>");
        String info = ToolRun.run(port, "getComponentInformation");
        assertTrue(info, info.contains("clientPort: -1") && info.contains("tunnelClients: 0"));
    }

    @Test
    public void matchXmlEncryptsNeighborWithoutCertificateOnOlderDaemon() throws Exception {
        // The page's version is rewritten so the tool believes it talks to version 7.1.0.
        int port = rewritten(start("rvrd"), "<td>8.4.0</td>", "<td>7.1.0</td>");
        assertTrue(ToolRun.run(port, "getComponentInformation").contains("version: 7.1.0"));
        ToolRun.run(port, "addRouters", "r1");
        // An encrypted neighbor with no certificate must still be added and listed with encryption
        // on.
        matchXml(port, "<rvrd-parameters><router name=\"r1\">"
                    + "<neighbor type=\"PASSIVE\" local-port=\"7502\" neighbor-name=\"rX\" encrypted=\"yes\" />"
                    + "</router></rvrd-parameters>");
        String neighbors = ToolRun.run(port, "getNeighborInterfaces", "r1");
        assertTrue(neighbors, neighbors.contains("Neighbor Name: rX") && neighbors.contains("Encryption: yes"));
    }

    @Test
    public void neighborIsAddedWithoutCompressionSetting() throws Exception {
        int port = start("rvrd");
        // Uses the DaemonManager API directly; addAcceptAnyInterface is given only a port and
        // cost, no compression value.
        RvrdProxy rvrd = (RvrdProxy) new DaemonManager("http://localhost:" + port).getDaemonProxy();
        rvrd.addRouter("r1").addAcceptAnyInterface(7502, 1);
        assertTrue(ToolRun.run(port, "getNeighborInterfaces", "r1").contains("Type: ACCEPT ANY"));
    }

    @Test
    public void matchXmlKeepsAuthorizedPairMadeDefault() throws Exception {
        int port = start("rvsd");
        // The pair is authorized first; matchXML then lists the same pair as the default.
        ToolRun.run(port, "authorizeNetworkAndService", ";239.1.1.1", "7500");
        matchXml(port, "<rvsd-parameters>"
                    + "<network-service-pair default=\"yes\" network-specification=\";239.1.1.1\" service-port=\"7500\" />"
                    + "</rvsd-parameters>");
        assertTrue(ToolRun.run(port, "getNetworksAndServices").contains(";239.1.1.1:7500"));
    }

    @Test
    public void mistakesAreReported() throws Exception {
        int port = start("rvrd");
        // From here on, requests need these credentials; each call passes them with -login except
        // the first, which passes a wrong password.
        daemon.setLogin("admin", "secret");
        assertTrue(ToolRun.run(port, "-login", "admin:wrong", "getRouterNames")
                .contains("Operation failed: Access to this component is unauthorized"));
        assertTrue(ToolRun.run(port, "-login", "admin:secret", "removeRouters", "nosuch")
                .contains("Operation failed: Error, Router nosuch does not exist."));
        // getUsers is a secure-daemon command, refused by this rvrd component.
        assertTrue(ToolRun.run(port, "-login", "admin:secret", "getUsers")
                .contains("Operation failed: Operation not possible on this component."));
        // maybe is not a boolean, so argument #1 is rejected.
        assertTrue(ToolRun.run(port, "-login", "admin:secret", "setLoggingParams", "maybe", "no", "no")
                .contains("Operation failed: Cannot parse argument #1, this is not a valid boolean value"));
    }

    @Test
    public void administratorLoginIsAskedOnceSet() throws Exception {
        int port = start("rvrd");
        // Setting the administrator login through the tool makes calls without -login fail.
        // Removing it with the right login restores access.
        ToolRun.run(port, "setAdministratorLoginAndPassword", "admin", "secret");
        assertTrue(ToolRun.run(port, "getRouterNames").contains("unauthorized"));
        ToolRun.run(port, "-login", "admin:secret", "removeAdministratorLoginAndPassword");
        assertFalse(ToolRun.run(port, "getRouterNames").contains("unauthorized"));
    }

    /**
     * Trims, splits on newlines and returns the last line: "a\nr1\n" gives "r1"; single-line
     * output returns that line.
     */
    private static String last(String out) {
        String[] lines = out.trim().split("\n");
        return lines[lines.length - 1];
    }
}
