package com.tibco.hawk.mar;

import com.tibco.archive.helpers.VFileFactoryProvider;
import com.tibco.archive.impl.ApplicationArchivePluginSourceFormat;
import com.tibco.archive.impl.DefaultVFileFactoryProvider;
import com.tibco.hawk.mar.impl.MonitorArchiveImpl;
import com.tibco.objectrepo.ObjectRepoException;
import com.tibco.util.plugin.PluginException;
import com.tibco.xml.data.primitive.XmlAtomicValueCastException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

/**
 * Static entry points for creating, building and loading monitor archives; all of them return
 * MonitorArchiveImpl instances.
 */
public class MonitorArchiveFactory {

    /**
     * Returns a new mutable empty monitor archive instance.
     * 
     * @return MutableMonitorArchive
     */
    public static MutableMonitorArchive newMonitorArchive(String name) {
    	// Rejects a null or empty name before anything is built.
    	if (name == null || name.length() == 0)
        	throw new IllegalArgumentException("A name must be specified when creating a monitor archive.");
        // Checked failures from the constructor surface as IllegalArgumentException, so callers
        // need not declare them.
        try {
            return new MonitorArchiveImpl(name);
        } catch (ObjectRepoException e) {
            throw new IllegalArgumentException(e.toString());
        } catch (IOException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    /**
     * Constructs a mutable monitor archive starting with a path.
     * 
     * @param name
     *            the name of the archive
     * @param path
     *            the path containing the files
     * @return MutableMonitorArchive
     * @throws ObjectRepoException
     * @throws IOException
     */
    public static MutableMonitorArchive buildMonitorArchive(String name, String path) throws ObjectRepoException,
            IOException {
    	if (name == null || name.length() == 0)
        	throw new IllegalArgumentException("A name must be specified when creating a monitoring archive.");
        if (path == null || path.length() == 0)
            throw new IllegalArgumentException("A valid path must be specified when creating a monitoring archive.");
        // The cast holds because newMonitorArchive always returns a MonitorArchiveImpl.
        MonitorArchiveImpl msa = (MonitorArchiveImpl) newMonitorArchive(name);
        // Fills the new empty archive from the files found under the given path.
        msa.buildArchive(path);
        return msa;
    }

    /**
     * Returns an existing monitor archive from given stream.
     * 
     * @param stream
     *            the input stream in .mar format
     * @return MonitorArchive
     * @throws IOException
     * @throws SAXException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws ObjectRepoException
     * @throws XmlAtomicValueCastException
     * @throws PluginException
     */
    public static MonitorArchive getMonitorArchive(InputStream stream)
            throws IOException, SAXException, InstantiationException, IllegalAccessException, ObjectRepoException,
            XmlAtomicValueCastException, PluginException {
        // The stream is wrapped as a virtual file system and read through the archive plugin
        // format.
        return getMonitorArchive(new DefaultVFileFactoryProvider(stream));
    }

    /**
     * Returns an existing monitor archive from the given file. The name of the
     * MAR loaded is set to the File name.
     * 
     * @param file
     *            the file
     * @return MonitorArchive
     * @throws IOException
     * @throws SAXException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws ObjectRepoException
     * @throws XmlAtomicValueCastException
     * @throws PluginException
     */
    public static MonitorArchive getMonitorArchive(File file) throws IOException, SAXException, InstantiationException,
            IllegalAccessException, ObjectRepoException, XmlAtomicValueCastException, PluginException {
    	if (file == null) {
        	throw new IllegalArgumentException("A File must be specified when loading a monitor archive.");
        }
        // Only the file name is checked, and the match is case-sensitive, so "x.MAR" is rejected.
        if (!file.getName().endsWith(".mar")) {
        	throw new IllegalArgumentException("Invalid mar file name specified: " + file.getName() +
        			". Must ends with .mar.");
        }
        // The stream opened here is handed to the provider and is not closed in this method.
        MonitorArchiveImpl mar = (MonitorArchiveImpl)getMonitorArchive(new FileInputStream(file));
        // Loaded archives take the file name including its extension, for example "rules.mar".
        mar.setName(file.getName());
        return mar;
    }

    /**
     * Loads an Monitor Archive from a VFileFactoryProvider.
     * 
     * @param provider
     *            the provider for the VFile System
     * @return MonitorArchive
     * @throws IOException
     * @throws SAXException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws ObjectRepoException
     * @throws XmlAtomicValueCastException
     * @throws PluginException
     */
    private static MonitorArchive getMonitorArchive(VFileFactoryProvider provider) throws IOException, SAXException,
            InstantiationException, IllegalAccessException, ObjectRepoException, XmlAtomicValueCastException, PluginException {
        // "TIBCOMonitorArchive" selects the plugin source format used to read the archive
        // contents.
        ApplicationArchivePluginSourceFormat format = new ApplicationArchivePluginSourceFormat(
                provider, "TIBCOMonitorArchive");
        return new MonitorArchiveImpl(format, provider);
    }

    /**
     * Loads an Monitor Archive from a VFileFactoryProvider with a
     * specific archive name.
     * 
     * @param provider
     *            the provider for the VFile System
     * @param name
     *            the name of the archive
     * @return MonitorArchive
     * @throws IOException
     * @throws SAXException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws ObjectRepoException
     * @throws XmlAtomicValueCastException
     * @throws PluginException
     */
    private static MonitorArchive getMonitorArchive(VFileFactoryProvider provider, String name)
            throws IOException, SAXException, InstantiationException, IllegalAccessException, ObjectRepoException,
            XmlAtomicValueCastException, PluginException {
        // Unlike the single-argument overload, the archive name is supplied by the caller rather
        // than by a format.
        return new MonitorArchiveImpl(name, provider);
    }
}
