/*
 * Tests preference loading, running and saving against a temporary home: setUp points user.home at
 * a fresh temp directory and resets HawkPreferenceBasePanel._resources, and tearDown restores the
 * old home and resets the field again, so preference files are written only under the temp
 * directory.
 */
package COM.TIBCO.hawk.display.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.MenuShortcut;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.PropertyResourceBundle;
import java.io.FileInputStream;

import javax.swing.JMenu;

import COM.TIBCO.hawk.display.StateDefines;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HawkPreferenceTest {

    private String home;
    private File dir;

    @Before
    public void setUp() throws Exception {
        home = System.getProperty("user.home");
        dir = Files.createTempDirectory("hawkpref").toFile();
        System.setProperty("user.home", dir.getPath());
        HawkPreferenceBasePanel._resources = null;
    }

    @After
    public void tearDown() {
        System.setProperty("user.home", home);
        HawkPreferenceBasePanel._resources = null;
    }

    @Test
    public void toolsMenuItemsLoadRunAndSaveBack() throws Exception {
        // no user file yet: the defaults in the classpath, no tools menu
        HawkPreference pref = new HawkPreference(null);
        assertNull(pref.createMenu("Tools", new MenuShortcut('T')));

        File touched = new File(dir, "ran");
        // Writes a user file with one shell command item and one Java item; after properties
        // unescaping the Java item reads Low,a\,b, and the assertions below expect its arguments
        // back as a,b.
        FileWriter w = new FileWriter(HawkPreferenceBasePanel.getPreferenceFile());
        w.write("OverrideByDisplayFile=no\n");
        w.write("ToolMenuItem0=Touch,touch " + touched.getPath() + ",null,\n");
        w.write("ToolMenuItem1=Java,COM.TIBCO.NoSuchClass,Low,a\\\\,b\n");
        w.close();
        // Rereads the preferences so the file just written takes effect.
        pref.onReset();

        JMenu menu = pref.createMenu("Tools", new MenuShortcut('T'));
        assertEquals(2, menu.getItemCount());
        assertEquals("Touch", menu.getItem(0).getText());
        assertFalse(pref.anySharedConsoleApps());

        menu.getItem(0).doClick();
        // The touch command runs on its own, so the test polls up to 50 times at 100 ms, about 5
        // seconds, for the file to appear.
        for (int i = 0; i < 50 && !touched.exists(); i++) Thread.sleep(100);
        assertTrue(touched.exists());

        // the items are written back so that they read the same
        pref.saveResource();
        // Reads the saved file with the standard properties loader and parses the items again.
        PropertyResourceBundle saved = new PropertyResourceBundle(new FileInputStream(HawkPreferenceBasePanel.getPreferenceFile()));
        HawkPreferenceBasePanel.MenuListItem item = new HawkPreferenceBasePanel.MenuListItem();
        item.parse(saved.getString("ToolMenuItem1"));
        assertEquals("COM.TIBCO.NoSuchClass", item.getCommand());
        assertEquals("Low", item.getJavaPriority());
        assertEquals("a,b", item.getJavaArgs());
        item.parse(saved.getString("ToolMenuItem0"));
        // The literal null written as item 0's priority reads back as no priority.
        assertNull(item.getJavaPriority());
        // Settings that were not in the written file are saved too, here HBRecoverInterval as 30.
        assertEquals("30", saved.getString("HBRecoverInterval"));
    }

    @Test
    public void militaryTimeIsSavedAndReadBack() throws Exception {
        HawkPreference pref = new HawkPreference(null);
        // Saves with military time on, turns it off in memory, and expects onReset to bring it
        // back from the saved file; the last line leaves the static flag off for later tests.
        StateDefines.setUseMilitaryTime(true);
        pref.saveResource();
        StateDefines.setUseMilitaryTime(false);
        pref.onReset();
        assertTrue(StateDefines.getUseMilitaryTime());
        StateDefines.setUseMilitaryTime(false);
    }

    @Test
    public void variablesOfTheAgentAreLeftWhenThereIsNoAgent() {
        HawkPreferenceBasePanel.ToolMenuAction action = new HawkPreferenceBasePanel.ToolMenuAction(
            new HawkPreferenceBasePanel.MenuListItem("x", "ping ${Internal.Agent Name}", null, ""), null);
        // With no agent the agent variable is left as written, and an unterminated ${x passes
        // through unchanged.
        assertEquals("ping ${Internal.Agent Name} ${x", action.substitute("ping ${Internal.Agent Name} ${x"));
    }
}
