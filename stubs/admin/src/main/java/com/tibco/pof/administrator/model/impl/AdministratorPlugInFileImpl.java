/* Stand-in for the administration server's console model: only the members this project calls. */
package com.tibco.pof.administrator.model.impl;

import com.tibco.pof.administrator.model.AdministratorPlugInFile;
import com.tibco.pof.entity.AbstractLogicalEntity;
import com.tibco.util.VersionNumber;
import com.tibco.util.plugin.PluginException;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * A plug-in file (a jar or war) described by its manifest's Specification-Title,
 * Specification-Version and Implementation-Version; its classes load from the file, after the
 * server's own.
 */
public class AdministratorPlugInFileImpl extends AbstractLogicalEntity implements AdministratorPlugInFile
{
    private static final long serialVersionUID = 1L;

    private String m_path;
    private String m_specificationTitle;
    private String m_specificationVersion;
    private String m_implementationVersion;
    private transient ClassLoader m_loader;

    /** Title (else the file name), specification and implementation version of the file's manifest. */
    static String[] readManifest(File file) throws IOException, PluginException
    {
        Manifest mf;
        if (file.isDirectory())
        {
            File f = new File(file, "META-INF/MANIFEST.MF");
            mf = null;
            if (f.exists())
            {
                java.io.InputStream in = new java.io.FileInputStream(f);
                try
                {
                    mf = new Manifest(in);
                }
                finally
                {
                    in.close();
                }
            }
        }
        else
        {
            JarFile jar = new JarFile(file);
            try
            {
                mf = jar.getManifest();
            }
            finally
            {
                jar.close();
            }
        }
        Attributes a = mf == null ? new Attributes() : mf.getMainAttributes();
        String title = a.getValue(Attributes.Name.SPECIFICATION_TITLE);
        if (title == null)
            title = a.getValue(Attributes.Name.IMPLEMENTATION_TITLE);
        if (title == null)
            title = file.getName();
        return new String[] {title, a.getValue(Attributes.Name.SPECIFICATION_VERSION),
                             a.getValue(Attributes.Name.IMPLEMENTATION_VERSION)};
    }

    void init(File file, String[] manifest)
    {
        m_path = file.getAbsolutePath();
        m_specificationTitle = manifest[0];
        m_specificationVersion = manifest[1];
        m_implementationVersion = manifest[2];
    }

    public String getSpecificationTitle()
    {
        return m_specificationTitle;
    }

    public String getSpecificationVersion()
    {
        return m_specificationVersion;
    }

    public long getImplementationVersionNumber()
    {
        return VersionNumber.getVersionNumber(m_implementationVersion);
    }

    public String getRelativePath()
    {
        return m_specificationTitle;
    }

    public synchronized ClassLoader getClassLoader()
    {
        if (m_loader == null)
        {
            ClassLoader parent = Thread.currentThread().getContextClassLoader();
            try
            {
                m_loader = new URLClassLoader(new URL[] {new File(m_path).toURI().toURL()}, parent);
            }
            catch (IOException e)
            {
                m_loader = parent;
            }
        }
        return m_loader;
    }
}
