/*
 * Drives the Hawk domain configuration dialog the way a user would, through a Frame that stacks
 * modal dialogs, then checks what was committed to the shared app-domain singleton. Class setup
 * creates a temporary admin home and domain settings, and starts a stub messaging daemon on a
 * random port. Its "tcp:port" address is entered as the daemon of domains that must pass the
 * transport check, and the daemon is stopped after all tests. After each test every Hawk domain is
 * removed and committed, so domains stored by one test do not carry into the next. Helpers walk
 * the component tree to find buttons, fields and drop-downs by caption.
 */
package com.tibco.hawkconfig.adminplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tibco.administrator.EntityCollectionViewer;
import com.tibco.hawkconfig.adminplugin.hawkdomain.HawkDomainConfigurationViewer;
import com.tibco.hawkconfig.common.HawkConfigAppDomain;
import com.tibco.hawkconfig.common.hawkdomain.HawkDomain;
import com.tibco.hawkconfig.common.hawkdomain.build.MutableHawkDomain;
import com.tibco.pof.admindomain.impl.DomainSettings;
import com.tibco.pof.util.SystemEnvironment;
import com.tibco.wfc.AbstractContainer;
import com.tibco.wfc.Button;
import com.tibco.wfc.Component;
import com.tibco.wfc.DropDownField;
import com.tibco.wfc.Frame;
import com.tibco.wfc.ModalDialog;
import com.tibco.wfc.TableView;
import com.tibco.wfc.TextField;
import com.tibco.wfc.modaldialog.ErrorDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.tibco.tibrv.Tibrv;

import stubs.tibrvd.Rvd;

/**
 * The Monitoring Management dialog as a user drives it: add, edit and delete a Hawk domain's
 * transport settings, each OK checking the transport against the messaging daemon.
 */
public class MonitoringManagementTest
{
    /**
     * Stub daemon shared by all tests; started once in domain() and stopped in stop().
     */
    static Rvd rvd;
    /**
     * "tcp:" plus the stub daemon's port, entered as the daemon of every domain whose transport
     * check should succeed.
     */
    static String daemon;

    @BeforeClass
    public static void domain() throws Exception
    {
        // A new temporary directory is the admin home, so each run starts with its own admin data.
        File home = Files.createTempDirectory("hawk-admin").toFile();
        System.setProperty("hawk.admin.home", home.getPath());
        SystemEnvironment.setDomainName("admin1");
        DomainSettings.create("admin1", "admin", "secret".toCharArray(), new HashMap());
        // Loops until a daemon starts. Each attempt picks a port from 20000 to 29999, since the
        // random part is cast down to 0..9999. A BindException retries with another port, and a
        // failure at i = 21, the 22nd attempt, is rethrown.
        for (int i = 0; rvd == null; i++)
        {
            try
            {
                rvd = new Rvd(20000 + (int)(Math.random() * 10000)).start();
            }
            catch (java.net.BindException e)
            {
                if (i > 20)
                    throw e;
            }
        }
        // For example, port 23456 gives "tcp:23456".
        daemon = "tcp:" + rvd.getPort();
        // The server has the messaging layer open for its own Hawk console.
        Tibrv.open(Tibrv.IMPL_NATIVE);
    }

    @AfterClass
    public static void stop()
    {
        rvd.stop();
    }

    /**
     * Runs after each test and commits the removal, so a domain seeded or added by one test does
     * not become row 0 of the next test's viewer.
     */
    @After
    public void removeDomains() throws Exception
    {
        HawkConfigAppDomain app = HawkConfigAppDomain.instance();
        app.removeHawkDomains();
        app.commit();
    }

    @Test
    public void domainTransportSettingsAreAddedEditedAndDeleted() throws Exception
    {
        Frame frame = new Frame();
        HawkDomainConfigurationViewer viewer = new HawkDomainConfigurationViewer(false);
        frame.openModalDialog(viewer);
        // Add opens the details dialog above the viewer; getModalDialog returns whichever dialog
        // is on top.
        button(viewer, "Add").press();
        ModalDialog details = frame.getModalDialog();
        field(details, "Name").enter("hd1");
        field(details, "Service").enter("7474");
        field(details, "Network").enter(";");
        field(details, "Daemon").enter(daemon);
        // OK checks the transport against the stub daemon; on success the details dialog closes
        // and the viewer is on top again.
        details.getOkButton().press();
        // The assertion message is the text of any error dialog left on top, so a failed check
        // reports its reason.
        assertEquals(messages(frame), viewer, frame.getModalDialog());
        // The viewer's OK commits the change; only after it does the app domain return hd1 with
        // the entered daemon.
        viewer.getOkButton().press();
        assertEquals(daemon, HawkConfigAppDomain.instance().getHawkDomain("hd1").getRvDaemon());

        // A new viewer each round shows the committed state, and hd1 is its only entry, row 0.
        viewer = new HawkDomainConfigurationViewer(false);
        frame.openModalDialog(viewer);
        // Clicking the first entity opens its details dialog for editing.
        collection(viewer).clickEntity(0);
        details = frame.getModalDialog();
        field(details, "Service").enter("7500");
        details.getOkButton().press();
        viewer.getOkButton().press();
        HawkDomain hd = HawkConfigAppDomain.instance().getHawkDomain("hd1");
        assertEquals("7500", hd.getRvService());

        viewer = new HawkDomainConfigurationViewer(false);
        frame.openModalDialog(viewer);
        ((TableView)collection(viewer).getShowAllViewComponent()).selectRows(new int[] {0});
        button(viewer, "Delete").press();
        viewer.getOkButton().press();
        assertNull(HawkConfigAppDomain.instance().getHawkDomain("hd1"));
    }

    @Test
    public void transportCheckFailsOnAWrongDaemon() throws Exception
    {
        Frame frame = new Frame();
        HawkDomainConfigurationViewer viewer = new HawkDomainConfigurationViewer(false);
        frame.openModalDialog(viewer);
        button(viewer, "Add").press();
        ModalDialog details = frame.getModalDialog();
        field(details, "Name").enter("hd2");
        field(details, "Service").enter("7474");
        // freePort gives a port with no listener, so opening the transport fails and an error
        // dialog takes the place of the details dialog on top.
        field(details, "Daemon").enter("tcp:" + freePort());
        details.getOkButton().press();
        ErrorDialog error = (ErrorDialog)frame.getModalDialog();
        // The messages are printed as a list, hence the leading "[" in the expected prefix.
        assertTrue(String.valueOf(error.getMessages()), String.valueOf(error.getMessages()).startsWith("[The transport cannot be opened:"));
    }

    @Test
    public void anEmptyDomainNameIsRefused() throws Exception
    {
        Frame frame = new Frame();
        HawkDomainConfigurationViewer viewer = new HawkDomainConfigurationViewer(false);
        frame.openModalDialog(viewer);
        button(viewer, "Add").press();
        ModalDialog details = frame.getModalDialog();
        // The Name field is left empty, and only Service and Daemon are filled in.
        field(details, "Service").enter("7474");
        field(details, "Daemon").enter(daemon);
        details.getOkButton().press();
        ErrorDialog error = (ErrorDialog)frame.getModalDialog();
        assertEquals("The Hawk domain name must not be empty.", error.getMessages().get(0));
        // Dismissing the error brings back the same details dialog, still open for correction.
        error.getOkButton().press();
        assertEquals(details, frame.getModalDialog());
    }

    @Test
    public void aDomainAddedUnderARenamedDomainsNameIsSaved() throws Exception
    {
        // The seeded hd5 is the only domain, so it is row 0.
        storeRvDomain("hd5");
        Frame frame = new Frame();
        HawkDomainConfigurationViewer viewer = new HawkDomainConfigurationViewer(false);
        frame.openModalDialog(viewer);
        collection(viewer).clickEntity(0);
        ModalDialog details = frame.getModalDialog();
        // Renames hd5 to hd6 in the viewer. The name hd5 is then used for a new domain before the
        // viewer's OK, and the assertion checks that this new domain is what gets stored as hd5.
        field(details, "Name").enter("hd6");
        details.getOkButton().press();
        button(viewer, "Add").press();
        details = frame.getModalDialog();
        field(details, "Name").enter("hd5");
        field(details, "Service").enter("7500");
        field(details, "Daemon").enter(daemon);
        details.getOkButton().press();
        viewer.getOkButton().press();
        assertEquals("7500", HawkConfigAppDomain.instance().getHawkDomain("hd5").getRvService());
    }

    @Test
    public void choosingEmsShowsTheEmsFields() throws Exception
    {
        Frame frame = new Frame();
        HawkDomainConfigurationViewer viewer = new HawkDomainConfigurationViewer(false);
        frame.openModalDialog(viewer);
        button(viewer, "Add").press();
        ModalDialog details = frame.getModalDialog();
        // Looked up with find, since field only matches TextFields.
        DropDownField transport = (DropDownField)find(details, DropDownField.class, "Transport");
        // Selecting RV and then EMS switches the transport; after that the Server URL field shows
        // and the Daemon field is hidden.
        transport.select("RV");
        transport.select("EMS");
        assertTrue(field(details, "Server URL").isVisible());
        assertFalse(field(details, "Daemon").isVisible());
    }

    @Test
    public void aCancelledEditLeavesTheDomainAsStored() throws Exception
    {
        storeRvDomain("hd3");
        Frame frame = new Frame();
        HawkDomainConfigurationViewer viewer = new HawkDomainConfigurationViewer(false);
        frame.openModalDialog(viewer);
        collection(viewer).clickEntity(0);
        ModalDialog details = frame.getModalDialog();
        // Emptying Service makes the details OK open another dialog on top; its OK returns to the
        // details dialog.
        field(details, "Service").enter("");
        details.getOkButton().press();
        frame.getModalDialog().getOkButton().press();
        ((DropDownField)find(details, DropDownField.class, "Transport")).select("EMS");
        // Cancel drops both the emptied service and the EMS choice; hd3 must still hold transport
        // type 0 and service 7474, as stored by storeRvDomain.
        details.getCancelButton().press();
        viewer.getOkButton().press();
        HawkDomain hd = HawkConfigAppDomain.instance().getHawkDomain("hd3");
        assertEquals(0, hd.getTransportType());
        assertEquals("7474", hd.getRvService());
    }

    @Test
    public void theSslDialogKeepsTheSslPasswordAndOffersJ2se() throws Exception
    {
        HawkConfigAppDomain app = HawkConfigAppDomain.instance();
        // Seeded directly through the app domain, with SSL on and an SSL password, rather than
        // through the dialog.
        MutableHawkDomain hd = app.addHawkDomain("hd4");
        hd.setHawkDomainName("hd4");
        hd.setTransportType(1);
        hd.setServerUrl("tcp://localhost:7222");
        hd.setPassword("pw".toCharArray());
        hd.setUseSSL(true);
        hd.setSslVendor("entrust61");
        hd.setSslPassword("sslpw".toCharArray());
        app.commit();
        Frame frame = new Frame();
        HawkDomainConfigurationViewer viewer = new HawkDomainConfigurationViewer(false);
        frame.openModalDialog(viewer);
        collection(viewer).clickEntity(0);
        ModalDialog details = frame.getModalDialog();
        // SSL... opens the SSL dialog above the details dialog.
        button(details, "SSL...").press();
        ModalDialog ssl = frame.getModalDialog();
        ((DropDownField)find(ssl, DropDownField.class, "SSL Vendor")).select("j2se");
        ssl.getOkButton().press();
        // The SSL dialog's OK and then Cancel on the details dialog. The assertions require the
        // vendor chosen in the SSL dialog to be stored anyway, and the stored SSL password to stay
        // "sslpw".
        details.getCancelButton().press();
        viewer.getOkButton().press();
        HawkDomain stored = HawkConfigAppDomain.instance().getHawkDomain("hd4");
        assertEquals("j2se", stored.getSslVendor());
        assertEquals("sslpw", new String(stored.getSslPassword()));
    }

    /**
     * Commits one domain with the given name, service 7474, network ";" and the stub daemon,
     * without the dialog, so a test can open a viewer with that domain as row 0.
     */
    static void storeRvDomain(String name) throws Exception
    {
        HawkConfigAppDomain app = HawkConfigAppDomain.instance();
        MutableHawkDomain hd = app.addHawkDomain(name);
        hd.setHawkDomainName(name);
        hd.setRvService("7474");
        hd.setRvNetwork(";");
        hd.setRvDaemon(daemon);
        app.commit();
    }

    /**
     * Text of the top dialog's messages if it is an error dialog, else an empty string; used as an
     * assertion message.
     */
    static String messages(Frame frame)
    {
        ModalDialog top = frame.getModalDialog();
        return top instanceof ErrorDialog ? String.valueOf(((ErrorDialog)top).getMessages()) : "";
    }

    /**
     * Binding port 0 lets the system choose a free port; the socket is closed, so nothing listens
     * on the returned port.
     */
    static int freePort() throws Exception
    {
        java.net.ServerSocket s = new java.net.ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    /**
     * Depth-first search through container children for the first EntityCollectionViewer; returns
     * null if there is none.
     */
    static EntityCollectionViewer collection(Component c)
    {
        if (c instanceof EntityCollectionViewer)
            return (EntityCollectionViewer)c;
        if (c instanceof AbstractContainer)
            for (Iterator i = ((AbstractContainer)c).getComponents().iterator(); i.hasNext();)
            {
                EntityCollectionViewer v = collection((Component)i.next());
                if (v != null)
                    return v;
            }
        return null;
    }

    /**
     * Depth-first search for the first component of the given type whose caption equals caption,
     * testing a component before its children. A component with a null caption never matches. A
     * viewer's action buttons are searched as well as its container children, so Add and Delete
     * buttons held there are found.
     */
    static Component find(Component c, Class type, String caption)
    {
        if (type.isInstance(c) && caption.equals(c.getCaption()))
            return c;
        java.util.List children = new java.util.ArrayList();
        if (c instanceof AbstractContainer)
            children.addAll(((AbstractContainer)c).getComponents());
        if (c instanceof EntityCollectionViewer)
            children.addAll(((EntityCollectionViewer)c).getActionButtons());
        for (Iterator i = children.iterator(); i.hasNext();)
        {
            Component found = find((Component)i.next(), type, caption);
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * Fails the test with the caption as message when no such button exists.
     */
    static Button button(Component c, String caption)
    {
        Button b = (Button)find(c, Button.class, caption);
        assertNotNull(caption, b);
        return b;
    }

    /**
     * Fails the test with the caption as message when no such text field exists.
     */
    static TextField field(Component c, String caption)
    {
        TextField f = (TextField)find(c, TextField.class, caption);
        assertNotNull(caption, f);
        return f;
    }
}
