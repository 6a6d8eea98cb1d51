package com.tibco.pof.admindomain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tibco.pof.admindomain.build.MutableAdminDomain;
import com.tibco.pof.admindomain.impl.DomainSettings;
import com.tibco.pof.authorization.PasswordCredential;
import com.tibco.pof.authorization.UserContext;
import com.tibco.pof.entity.AbstractLogicalEntity;
import com.tibco.pof.entity.build.MutableDomain;
import com.tibco.pof.entity.impl.AppDomain;
import com.tibco.pof.entity.impl.EntityStore;
import com.tibco.pof.util.SystemEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;

public class DomainStoreTest {

    public static class Note extends AbstractLogicalEntity {
        protected String m_text;

        public void setText(String text) {
            m_text = text;
            markForStorage();
        }
    }

    @Test
    public void storeKeepsCommitsAndRefusesWrongLogin() throws Exception {
        File home = Files.createTempDirectory("hawk-admin").toFile();
        System.setProperty("hawk.admin.home", home.getPath());
        SystemEnvironment.setDomainName("d1");
        DomainSettings.create("d1", "admin", "secret".toCharArray(), new HashMap());

        assertTrue(new UserContext("admin", new PasswordCredential("secret".toCharArray())).isAuthenticated());
        assertFalse(new UserContext("admin", new PasswordCredential("wrong".toCharArray())).isAuthenticated());
        assertFalse(new UserContext("other", new PasswordCredential("secret".toCharArray())).isAuthenticated());

        MutableAdminDomain mad = AdministrationDomain.getMutableDomain();
        mad.createAppDomain("Apps");
        mad.commit();
        mad.destroy();
        AppDomain apps = AdministrationDomain.instance().getAppDomain("Apps");

        // a committed change is seen by an entity read before the commit
        MutableDomain md = apps.getMutableDomain();
        ((Note)md.addChild(Note.class, "n1")).setText("one");
        md.commit();
        Note read = (Note)apps.getChildByName(Note.class, "n1");
        md = apps.getMutableDomain();
        ((Note)md.getEntityByURI(read.getURI())).setText("two");
        md.commit();
        assertEquals("two", read.m_text);

        // what is not committed is dropped
        md = apps.getMutableDomain();
        ((Note)md.getEntityByURI(read.getURI())).setText("three");
        md.addChild(Note.class, "n2");
        md.destroy();
        assertEquals("two", read.m_text);
        assertNull(apps.getChildByName(Note.class, "n2"));

        // a new process reads the same store
        EntityStore again = new EntityStore(new File(new File(home, "d1"), "app-Apps.ser"), "x", getClass().getClassLoader());
        assertEquals("two", ((Note)again.getReadOnlyView().getRoot().getChildByName(Note.class, "n1")).m_text);
    }
}
