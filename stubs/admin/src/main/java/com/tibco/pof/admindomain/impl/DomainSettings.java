/* Stand-in for the administration server's domain model: the settings a domain was created with. */
package com.tibco.pof.admindomain.impl;

import com.tibco.pof.entity.EntityStoreException;
import com.tibco.pof.util.SystemEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * domain.properties in the domain's folder: the administrator and a salted hash of the
 * password, and the Hawk transport of the domain's own Hawk domain (hawk.service,
 * hawk.network, hawk.daemon, hawk.security).
 */
public class DomainSettings
{
    public static final String FILE_NAME = "domain.properties";

    private final String m_domain;
    private final Properties m_props;

    private DomainSettings(String domain, Properties props)
    {
        m_domain = domain;
        m_props = props;
    }

    public static File getFile(String domain)
    {
        return new File(new File(SystemEnvironment.getAdministratorHome(), String.valueOf(domain)), FILE_NAME);
    }

    public static boolean exists(String domain)
    {
        return domain != null && getFile(domain).isFile();
    }

    public static DomainSettings load(String domain)
    {
        Properties props = new Properties();
        File f = getFile(domain);
        if (!exists(domain))
            throw new EntityStoreException("The administration domain " + domain + " does not exist (" + f + ")", null);
        try
        {
            InputStream in = new FileInputStream(f);
            try
            {
                props.load(in);
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            throw new EntityStoreException("Cannot read " + f, e);
        }
        return new DomainSettings(domain, props);
    }

    /**
     * Writes a new domain; hawk holds the Hawk transport settings by their console names
     * (service, network, daemon, security).
     */
    public static void create(String domain, String user, char[] password, Map hawk) throws IOException
    {
        Properties props = new Properties();
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        props.setProperty("domain", domain);
        props.setProperty("admin.user", user);
        props.setProperty("admin.salt", hex(salt));
        props.setProperty("admin.password", hex(digest(salt, password)));
        for (Iterator i = hawk.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry e = (Map.Entry)i.next();
            if (e.getValue() != null)
                props.setProperty("hawk." + e.getKey(), (String)e.getValue());
        }
        File f = getFile(domain);
        f.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(f);
        try
        {
            props.store(out, "administration domain " + domain);
        }
        finally
        {
            out.close();
        }
    }

    public String getDomain()
    {
        return m_domain;
    }

    public String getAdministrator()
    {
        return m_props.getProperty("admin.user");
    }

    /**
     * True only for the user and password the domain was created with.
     */
    public boolean checkPassword(String user, char[] password)
    {
        if (user == null || password == null || !user.equals(getAdministrator()))
            return false;
        byte[] salt = unhex(m_props.getProperty("admin.salt", ""));
        return MessageDigest.isEqual(digest(salt, password), unhex(m_props.getProperty("admin.password", "")));
    }

    public Map getHawkParameters()
    {
        Map map = new HashMap();
        for (Iterator i = m_props.stringPropertyNames().iterator(); i.hasNext();)
        {
            String key = (String)i.next();
            if (key.startsWith("hawk."))
                map.put(key.substring(5), m_props.getProperty(key));
        }
        return map;
    }

    private static byte[] digest(byte[] salt, char[] password)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(salt);
            md.update(new String(password).getBytes("UTF-8"));
            return md.digest();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++)
            sb.append(Integer.toHexString((b[i] & 0xff) | 0x100).substring(1));
        return sb.toString();
    }

    private static byte[] unhex(String s)
    {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte)Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
