/*
 * Reads, builds and writes a monitor archive held in a virtual file tree supplied by a
 * file-factory provider. The constructor loads version, description, owner and creation date from
 * TIBCO.xml. buildArchive copies local files into the tree root, parsing and templatizing rulebase
 * files unless asked to keep them as they are. writeArchive rebuilds the deployment descriptor
 * from the rulebases found in the root, bumps the version through saveInfo, and writes the archive
 * to a file, keeping a backup of an existing one. The manifest is cached in a field: getManifest
 * creates it lazily, and setManifest merges into it and saves it through saveManifest.
 */
package com.tibco.hawk.mar.impl;

import COM.TIBCO.hawk.config.rbengine.rbmap.RBMap;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;
import COM.TIBCO.hawk.config.rbengine.rulebase.RulebaseException;
import COM.TIBCO.hawk.config.rbengine.rulebase.RulebaseXML;
import COM.TIBCO.hawk.config.rbengine.schedule.Schedules;

import com.tibco.archive.DeploymentDescriptor;
import com.tibco.archive.helpers.StartAsOneOf;
import com.tibco.archive.helpers.VFileFactoryProvider;
import com.tibco.archive.impl.ApplicationArchivePluginSourceFormat;
import com.tibco.archive.impl.DefaultVFileFactoryProvider;
import com.tibco.archive.impl.ServiceArchiveImpl;
import com.tibco.hawk.mar.MonitorArchiveException;
import com.tibco.hawk.mar.MutableMonitorArchive;
import com.tibco.hawk.mar.TemplateRulebase;
import com.tibco.hawk.mar.helper.ConfigurationObjectFilter;
import com.tibco.hawk.mar.helper.MonitorArchiveLog;
import com.tibco.hawk.mar.helper.RulebaseFilter;
import com.tibco.objectrepo.ObjectRepoException;
import com.tibco.objectrepo.OperationFailedException;
import com.tibco.objectrepo.vfile.VFile;
import com.tibco.objectrepo.vfile.VFileDirectory;
import com.tibco.objectrepo.vfile.VFileFactory;
import com.tibco.objectrepo.vfile.VFileStream;
import com.tibco.objectrepo.vfile.memfile.MemVFileDirectory;
import com.tibco.util.plugin.PluginException;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.XmlAtomicValueCastException;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.XiParser;
import com.tibco.xml.datamodel.XiParserFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MonitorArchiveImpl extends ServiceArchiveImpl implements MutableMonitorArchive, Cloneable {

	/**
	 * Shared by every instance; copyRulebase uses it to turn one parsed rulebase into the array of
	 * rulebases that are actually stored.
	 */
	private static RulebaseTemplatetizer templatizer = new RulebaseTemplatetizer();
	private static MonitorArchiveLog log = MonitorArchiveLog.getInstance();

	/**
	 * Cache filled by the first getManifest call and reused afterwards, so a MANIFEST.MF changed
	 * in the tree later is not re-read.
	 */
	private Manifest manifest = null;

	/**
	 * Component type passed to the templatizer; set by buildArchive before any file is copied.
	 */
	private String componentType = null;

	/**
	 * When true, copyRulebase stores each rulebase as parsed instead of templatizing it.
	 */
	private boolean asis = false;

	/**
	 * When true and the root is a MemVFileDirectory, existing TIBCO.xml and same-named rulebase
	 * entries are deleted before new ones are written.
	 */
	private boolean replace = false;

	/**
	 * Template descriptor: buildDeploymentDescriptor uses its name for lookup, uses it as the
	 * fallback descriptor, and resets the found descriptor from it.
	 */
	private RulebasesDeploymentDescriptor rdd = new RulebasesDeploymentDescriptor();

	/**
	 * New archive: isNew is true, so an empty root or a missing TIBCO.xml is accepted and default
	 * metadata is kept.
	 */
	public MonitorArchiveImpl(String name) throws ObjectRepoException, IOException {
		this(name, new DefaultVFileFactoryProvider(null), true);
	}
	
	/**
	 * Existing archive: isNew is false, so the constructor demands a non-empty root and a readable
	 * TIBCO.xml entry.
	 */
	public MonitorArchiveImpl(String name, VFileFactoryProvider provider) throws ObjectRepoException, IOException {
		this(name, provider, false);
	}

	private MonitorArchiveImpl(String name, VFileFactoryProvider provider, boolean isNew) throws ObjectRepoException, IOException {
		super(name, provider);
		VFileFactory factory = mProvider.getVFileFactory(null);
		// corrupted archive
		if (!isNew) {
			VFileDirectory directory = factory.getRootDirectory();
			if (directory.getChildCount() == 0) {                                                                                                                                                                        
				throw new IllegalStateException("Monitor archive is corrupted.");                                                                                                                                        
			}                                                                                                                                        
		}
		// Metadata entry looked up at the root; buildArchive deletes the same name when replacing.
		final String uri = "TIBCO.xml";
		InputStream xmlResources = null;
		if (factory.exists(uri)) {
			VFile file = factory.get(uri);
			// An entry with this name that is a directory is rejected rather than read as
			// metadata.
			if (file instanceof VFileDirectory) {
				throw new IllegalArgumentException("Cannot have a directory with name " + uri);
			}
			xmlResources = ((VFileStream)file).getInputStream();
		}
		// corrupted archive
		if (xmlResources == null) {
		    // A new archive simply stops here with no metadata; an existing one without TIBCO.xml
		    // counts as corrupted.
		    if (!isNew)
			throw new IllegalStateException("Monitor archive is corrupted.");
		    return;
		}

		// Any parse or value error is only logged, so the object is still built with whatever
		// metadata was set before the failure.
		try {
			XiParser parser = XiParserFactory.newInstance();
			XiNode dds = parser.parse(new InputSource(xmlResources));
			// Metadata elements are expected as children of the document's first child; children
			// with other names are ignored.
			XiNode architecturalArchive = dds.getFirstChild();
			Iterator i = architecturalArchive.getChildren();
			while (i.hasNext()) {
				XiNode child = (XiNode) i.next();
				ExpandedName childName = child.getName();
				if (childName == null) continue;  // prevent NULL
				if (childName.equals(VERSION)) {
					setVersion(child.getStringValue());
				} else if (childName.equals(DESCRIPTION)) {
					setDescription(child.getStringValue());
				} else if (childName.equals(OWNER)) {
					setOwner(child.getStringValue());
				} else if (childName.equals(CREATION_DATE)) {
					Date creationDate;
					String cdate = child.getStringValue();
					if (cdate != null && cdate.length() != 0) {
						try {
							// Parsed with the US short date-time format; an empty value or one
							// that fails to parse falls back to the current time.
							creationDate = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.US).parse( cdate );
						} catch (ParseException e) {
							creationDate = new Date();
						}
					} else {
						creationDate = new Date();
					}
					setCreationDate( creationDate );
				}
			}
		} catch (Exception e) {
			log.warning("Failed to read TIBCO.xml: " + e.getMessage());
		}             
	}

	public MonitorArchiveImpl(ApplicationArchivePluginSourceFormat format,
			VFileFactoryProvider provider) throws ObjectRepoException,
			IOException, SAXException, XmlAtomicValueCastException,
			PluginException {
		// Uses the format's unique path as the archive name and goes through the existing-archive
		// checks.
		this(format.getUniquePath(), provider);

	}

	@Override
	public void setName(String name) {
		super.setName(name);
	}

	/**
	 * Called by writeArchive before every save. A numeric version is incremented, so "3" becomes
	 * "4"; a non-numeric version is kept after its stack trace is printed; a null version becomes
	 * "1".
	 */
	private void saveInfo() {

		String version = getVersion();
		String description = getDescription();
		String owner = getOwner();

		if (version != null) {
			try {
				int i = Integer.parseInt(version);
				i++;
				version = i + "";
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		if (version == null)
			version = "1";

		if (description == null)
			description = "Created by TIBCO Hawk monitoring archive tool.";

		// A null or empty owner is replaced by the user.name system property.
		if (owner == null || ((owner != null) && (owner.length() == 0)))
			owner = System.getProperty("user.name");

		// update values;
		setVersion(version);
		setDescription(description);
		setOwner(owner);
	}

	/**
	 * Always returns an empty <code>NoStartAsOneOf</code> descriptor, whatever type and name are given.
	 * @param deploymentDescriptorType type (expanded name) of the desired DD.
	 * @param name name of the deployment descriptor
	 * @return a new <code>NoStartAsOneOf</code> deployment descriptor.
	 */
	public DeploymentDescriptor getDeploymentDescriptorByName(
		ExpandedName deploymentDescriptorType, String name) {
	    	return new NoStartAsOneOf();
	}

	/**
	 * Adds no members; it only gives descriptors returned by getDeploymentDescriptorByName their
	 * own subtype of StartAsOneOf.
	 */
	class NoStartAsOneOf extends StartAsOneOf {
		
	}

	/**
	 * Searches only the direct children of the root for an exact name match, so a nested path such
	 * as META-INF/MANIFEST.MF is not found; returns null when nothing matches.
	 */
	@Override
	public InputStream getInputStream(String fileName) throws ObjectRepoException, IOException {

		VFileFactory factory = mProvider.getVFileFactory(null);
		VFileDirectory directory = factory.getRootDirectory();
		Iterator i = directory.getChildren();

		while (i.hasNext()) {
			VFile next = (VFile)i.next();
			if (next.getName().equals(fileName)) {
				return ((VFileStream)next).getInputStream();
			}
		}
		return null;
	}


	/**
	 * Groups rulebase names by type. For each root entry that RulebaseFilter accepts and that is a
	 * stream, the rulebase is parsed and its name appended to its type's list; two rulebases a and
	 * b of type X give X -> [a, b]. One parse failure aborts the whole call with IOException.
	 */
	@Override
	public Map getRulebases() throws ObjectRepoException, IOException {

		HashMap hm = new HashMap();

		VFileFactory factory = mProvider.getVFileFactory(null);
		VFileDirectory directory = factory.getRootDirectory();
		Iterator i = directory.getChildren();

		while (i.hasNext()) {
			VFile next = (VFile) i.next();
			if (RulebaseFilter.isRulebase(next.getName()) && (next instanceof VFileStream)) {
				try {
					// Decodes with the platform default charset.
					InputStreamReader fr = new InputStreamReader( ((VFileStream) next).getInputStream());
					TemplateRulebase rb = new TemplateRulebase(fr);
					ArrayList a = (ArrayList) hm.get(rb.getType());
					if (a == null) {
						a = new ArrayList();
					}
					a.add(rb.getName());
					hm.put(rb.getType(), a);
				} catch (RulebaseException re) {
					throw new IOException(re.getMessage());
				}
			}
		}
		return hm;
	}

	/**
	 * Returns each rulebase found in the root, parsed as TemplateRulebase, in the directory's
	 * iteration order; a parse failure names the failing entry in the IOException.
	 */
	@Override
	public Rulebase [] getRulebases(String serviceType)
		throws ObjectRepoException, IOException {

		Vector result = new Vector();

		VFileFactory factory = mProvider.getVFileFactory(null);
		VFileDirectory directory = factory.getRootDirectory();
		Iterator i = directory.getChildren();

		while (i.hasNext()) {
			VFile next = (VFile) i.next();
			if (RulebaseFilter.isRulebase(next.getName()) && (next instanceof VFileStream)) {
				try {
					InputStreamReader fr = new InputStreamReader( ((VFileStream) next).getInputStream());
					TemplateRulebase rb = new TemplateRulebase(fr);
					result.addElement(rb);
				} catch (RulebaseException re) {
					throw new IOException("Failed to get:" + next.getName() + "; " + re.getMessage());
				}
			}
		}
		// The array is typed TemplateRulebase, so callers may cast its elements to that type.
		TemplateRulebase [] returnObj = new TemplateRulebase[result.size()];
		result.copyInto(returnObj);
		return returnObj;
	}

	/**
	 * Each rulebase is serialized to XML, its %%key%% tokens are replaced from variables, and the
	 * text is parsed again. The output has the same length and order as the input; any failure
	 * discards all results and is rethrown as IOException.
	 */
	@Override
	public Rulebase [] applyVariables(Rulebase [] rulebases, Properties variables)
		throws ObjectRepoException, IOException {
		TemplateRulebase [] result = new TemplateRulebase[rulebases.length];
		for (int i = 0; i< rulebases.length; i++) {
			try {
				RulebaseXML rbXML = new RulebaseXML(rulebases[i]);
				String rbString = rbXML.getXMLString();

				rbString = substituteValues(rbString, variables);

				InputStreamReader isr = new InputStreamReader(
					new ByteArrayInputStream(rbString.getBytes()));
                                        
				result[i] = new TemplateRulebase(isr);
				
			} catch (Exception e) {
				// rulebase with errors
				throw new IOException(e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Lazily builds the cached manifest from META-INF/MANIFEST.MF, or creates default main
	 * attributes when the file is absent.
	 */
	public Manifest getManifest() throws IOException, ObjectRepoException {
		if (manifest == null) {
			VFileDirectory meta = null;
			VFileStream vfs = null;

			VFileFactory factory = mProvider.getVFileFactory(null);
			VFileDirectory top = factory.getRootDirectory();
			manifest = new Manifest();

			// A META-INF directory without MANIFEST.MF gets the same default attributes as a new one.
			meta = (VFileDirectory) getChild(top, "META-INF");
			// A missing META-INF is created at once, so even a read of the manifest can add a
			// directory to the tree.
			if (meta == null) {
				meta = top.createDirectory("META-INF");
			} else {
				vfs = (VFileStream) getChild(meta, "MANIFEST.MF");
			}
			// Default attributes only live in memory until saveManifest writes them.
			if (vfs == null) {
				Attributes attributes = manifest.getMainAttributes();
				attributes.putValue(Attributes.Name.MANIFEST_VERSION.toString(), "1.0");
				attributes.putValue("Created-By", "TIBCO Hawk Monitor Archive Tool 4.6.0");
			} else {
				InputStream is = vfs.getInputStream();
				manifest.read(is);
			}
		}
		return manifest;
	}

	/**
	 * Only the main attributes of the local manifest file are merged; a null path does nothing.
	 */
	public void setManifest(String mf) throws IOException, ObjectRepoException {
		log.debug("Setting manifest with file: " + mf);
		if (mf != null) {
			Manifest mp = new Manifest();
			mp.read(new FileInputStream(mf));
			Attributes mm = mp.getMainAttributes();
			setManifest(mm);
		}
	}

	public void setManifest(Manifest mm) throws IOException, ObjectRepoException {
		setManifest(mm.getMainAttributes());
	}

	/**
	 * Merges mm into the cached manifest: each key in mm overwrites the existing value, keys
	 * absent from mm stay, and a null mm still causes a save.
	 */
	public void setManifest(Attributes mm) throws IOException, ObjectRepoException {
		if (mm == null)
			mm = new Attributes();
		Manifest manifest = getManifest();
		Attributes attributes = manifest.getMainAttributes();

		Object [] keys = mm.keySet().toArray();
		String key;

		for(int i=0;i<keys.length;i++) {
			key = keys[i].toString();
			if (attributes.getValue(key) != null)
				attributes.remove(key);
			attributes.putValue(key, mm.getValue(key));
		}

		// The merged manifest is written to the tree immediately.
		saveManifest();
	}

	/**
	 * Serializes the cached manifest, making sure META-INF and MANIFEST.MF exist, and replaces the
	 * entry's content with the bytes.
	 */
	public void saveManifest() throws IOException, ObjectRepoException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		getManifest().write(baos);
		baos.close();

		VFileDirectory meta = null;
		VFileStream vfs = null;

		VFileFactory factory = mProvider.getVFileFactory(null);
		VFileDirectory top = factory.getRootDirectory();
		meta = (VFileDirectory) getChild(top, "META-INF");
		if (meta == null)
			meta = top.createDirectory("META-INF");
		else
			vfs = (VFileStream) getChild(meta, "MANIFEST.MF");

		if (vfs == null)
			vfs = meta.createChild("MANIFEST.MF", null);

		log.debug("Storing manifest file to: MANIFEST.MF");
		// Bytes go through a default-charset string round trip before being stored.
		ByteArrayInputStream sbis = new ByteArrayInputStream(baos.toString().getBytes());
		copy(sbis, vfs);
	}

	/**
	 * Finds the registered descriptor by rdd's name, or uses rdd itself, resets it from rdd, adds
	 * every type/name pair from getRulebases, and registers it. With {X: [a, b]} the pairs (X, a)
	 * and (X, b) are added. If reading rulebases fails, the descriptor is registered with no
	 * rulebases.
	 */
	private void buildDeploymentDescriptor() {

		RulebasesDeploymentDescriptor dd = (RulebasesDeploymentDescriptor)
					getDeploymentDescriptorByName(rdd.getName());

		if ( dd == null) {
			dd = rdd;
		}
		// update lists with latest content
		dd.reset(rdd);

		Map rbtMap = null;
		try {
		    rbtMap = getRulebases();
		} catch (Exception e) {
		}

		if (rbtMap != null) {

			Object [] types = rbtMap.keySet().toArray();
			ArrayList o;
			Object [] ra;

			for (int i = 0; i < types.length; i++) {
				o = (ArrayList) rbtMap.get(types[i]);
				ra = o.toArray();
				for (int x=0; x < ra.length; x++) {
					dd.addRulebase((String) types[i], (String) ra[x]);
				}
			}
		}

		addDeploymentDescriptor(dd);
	}

	/**
	 * Passes override as false, so an existing file at uri is overwritten directly without a
	 * backup copy.
	 */
	@Override
	public void save(String uri)
		throws IOException,
		ObjectRepoException,
		NoSuchMethodException {

		writeArchive(uri, false);
	}

	/**
	 * Takes only the entries directly inside archivePath that ConfigurationObjectFilter accepts; a
	 * path that is not a directory gives no files and an IOException. Rulebases are templatized
	 * with a null component type and nothing is replaced.
	 */
	public void buildArchive(String archivePath)
		throws ObjectRepoException,
		IOException {
		File[] files = buildFileList(archivePath);
		if (files.length == 0) {
			throw new IOException("No file found in specified path: " + archivePath);
		}
		buildArchive(files, false, null, false);
	}

	/**
	 * The three fields must be set before copying, because copyRulebase reads them for every
	 * rulebase file it meets.
	 */
	public void buildArchive(File [] files,
		boolean rpflag,
		String cType,
		boolean aiflag) throws ObjectRepoException, IOException {

		replace = rpflag;
		componentType = cType;
		asis = aiflag;

		VFileFactory factory = mProvider.getVFileFactory(null);
		VFileDirectory fileZipRoot = factory.getRootDirectory();
		// The old TIBCO.xml is removed only when the root is an in-memory directory.
		if (replace && (fileZipRoot instanceof MemVFileDirectory)) {
			((MemVFileDirectory)fileZipRoot).delete("TIBCO.xml");
		}

		int max = files.length;
		for (int i = 0; i < max; i++) {
			log.debug("Copying file to archive: " + files[i].getCanonicalPath());
			copy(files[i], fileZipRoot);
		}
	}

	/**
	 * Order matters: the descriptor and metadata are refreshed first so the saved stream contains
	 * them, then the file is written with an optional backup.
	 */
	public void writeArchive(String filePath, boolean override)
		throws ObjectRepoException, IOException {
		buildDeploymentDescriptor();
		saveInfo();

		VFileFactory factory = mProvider.getVFileFactory(null);

		VFileDirectory fileZipRoot = factory.getRootDirectory();
		// Only logs each root entry with its index; nothing in the tree is changed.
		Iterator e = fileZipRoot.getChildren();

		int i = 0;
		VFile next = null;
		while (e.hasNext()) {
			next = (VFile) e.next();
			log.debug("File in Archive[" + i + "] : " + next.getName());
			i++;
		}

		File file = new File(filePath);
		File tmpFile = null;
		// The backup is named filePath plus ".~tmp"; if the rename fails, tmpFile is cleared and
		// no backup exists.
		if (file.exists() && override) {
			if (override == false) {
				throw new IOException("Monitor Archive exist : " + filePath);
			} else {
				// backup the .mar file
				String tmpName = filePath + ".~tmp";
				tmpFile = new File(tmpName);
				log.debug("Renaming archive to: " + tmpFile.getCanonicalPath());
				if (!file.renameTo(tmpFile)) {
				   tmpFile = null;
				} else {
				    log.debug("Renamed archive to: " + file.getCanonicalPath());
				}
			}
		}

		try {
			FileOutputStream out;

			// Invoke save on super
			log.debug("Saving archive: to: " + filePath);
			out = new FileOutputStream(filePath);
			// The inherited save writes the whole archive to the stream.
			save(out);
			out.close();
		} catch (Exception ex) {
			log.error("Failed to write to archive: " + filePath);
			log.exception(ex);
			// On failure the backup is renamed back to filePath; clearing tmpFile keeps the
			// finally block from deleting it.
			if (tmpFile != null) {
			    log.debug("Recovering archive '" +
				tmpFile.getCanonicalPath() + "' to '" + filePath + "'");
			    File rcvfile = new File(filePath);
			    tmpFile.renameTo(rcvfile);
			    tmpFile=null; // so will not get deleted
			}
			throw new IOException(ex.getMessage());
		} finally {
		    // Reached after a successful write, so the backup is no longer needed and is deleted.
		    if (tmpFile != null) {
			log.debug("Deleting old archive: " +
			    tmpFile.getCanonicalPath());
			tmpFile.delete();
		    }
		}
	}

	/**
	 * Non-recursive listing of a directory through ConfigurationObjectFilter; any other path
	 * yields an empty array.
	 */
	protected File[] buildFileList(String path) throws IOException {

		File directory = new File(path);
		File[] files = null;

		if (directory.isDirectory() == true) {
			files = directory.listFiles(new ConfigurationObjectFilter());
		} else {
			files = new File[0];
		}
		return files;
	}

	/**
	 * Linear scan of direct children returning the first whose name matches exactly, or null.
	 */
	private VFile getChild(VFileDirectory dir, String name) throws ObjectRepoException {
		VFile retVal = null;

		Iterator i = dir.getChildren();
		while (i.hasNext()) {
			VFile child = (VFile)i.next();
			if (name.equals(child.getName())) {
				retVal = child;
				break;
			}
		}
		return retVal;
	}

	private void copy(File f, VFileDirectory vdir) throws ObjectRepoException, IOException {
		if (f.isDirectory()) {
			copyDir(f, vdir);
		} else {
			copyFile(f, vdir);
		}
	}

	/**
	 * Parses the file, templatizes it into one or more rulebases unless asis is set, and writes
	 * each as its name plus FILE_EXTENSION in XML form. A RulebaseException is wrapped in
	 * MonitorArchiveException with the source path.
	 */
	private void copyRulebase(File f, VFileDirectory vdir) throws ObjectRepoException, IOException {
		try {
			FileReader fw;
			fw = new FileReader(f);
			Rulebase [] rulebases = null;
			if (asis == false) {
				TemplateRulebase rb = new TemplateRulebase(fw);
				rulebases = templatizer.templatizeRulebase(rb, componentType);
			} else {
				rulebases = new TemplateRulebase[1];
				rulebases[0] = new TemplateRulebase(fw);
			}
			for (int i=0; i < rulebases.length; i++) {
				String name = rulebases[i].getName();
				String rbfName = name + TemplateRulebase.FILE_EXTENSION;
				if (name.equals(rulebases[i].getName()) == false) {
				    rulebases[i].setName(name);
				}
				// Deleting first only happens for an in-memory directory; otherwise createChild is
				// called on the existing name.
				if (replace && (vdir instanceof MemVFileDirectory)) {
				    ((MemVFileDirectory)vdir).delete(rbfName);
				}
				VFileStream vfs = vdir.createChild(rbfName, null);
				RulebaseXML co = new RulebaseXML(rulebases[i]);
				ByteArrayInputStream sbis = new ByteArrayInputStream((co.getXMLString()).getBytes());
				log.info("Adding rulebase: " + rbfName);
				copy(sbis, vfs);
			}
		} catch (RulebaseException re) {
			throw new MonitorArchiveException("Failed to add " + f.getPath() + " to archive.", re);
		}
	}

	/**
	 * Copies the bytes under the same file name; any exception becomes an IOException carrying
	 * only its message.
	 */
	private void copyOther(File f, VFileDirectory vdir) throws ObjectRepoException, IOException {
		try {
			FileInputStream fis = new FileInputStream(f);
			VFileStream vfs = vdir.createChild(f.getName(), null);
			log.info("Adding file: " + f.getName());
			copy(fis, vfs);
		} catch(Exception re) {
			throw new IOException(re.getMessage());
		}
	}

	/**
	 * Files that RulebaseFilter accepts by name are parsed as rulebases, the rest are copied byte
	 * for byte; a missing file raises IOException.
	 */
	private void copyFile(File f, VFileDirectory vdir) throws ObjectRepoException, IOException {
		if (f.exists()) {
			if (RulebaseFilter.isRulebase(f.getName())) {
				copyRulebase(f, vdir);
			} else {
				copyOther(f, vdir);
			}
		} else {
			throw new IOException("File not found: " + f.getPath());
		}

	}

	/**
	 * If the parent already has an entry with this directory's name, the whole directory is
	 * skipped; otherwise it is created and its contents copied recursively.
	 */
	private void copyDir(File dir, VFileDirectory parent) throws ObjectRepoException, IOException {
		if (dir.exists()) {
			String name = dir.getName();
			VFile test = getChild(parent, name);
			if (test == null) {
				VFileDirectory childDir = parent.createDirectory(name);
				File[] files = dir.listFiles();
				int max = files.length;
				for (int i = 0; i < max; i++) {
					copy(files[i], childDir);
				}
			}
		} else {
			throw new IOException("Directory not found: " + dir.getPath());
		}

	}

	/**
	 * update writes the stream into the target; the source is closed afterwards, and a close
	 * failure becomes OperationFailedException.
	 */
	static void copy(InputStream source, VFileStream target) throws ObjectRepoException {
		target.update(source);
		try {
			source.close();
		} catch (IOException e) {
			throw new OperationFailedException("Could not close source stream", "", e);
		}
	}

	/**
	 * For each property key, every %%key%% in the text is replaced by its value; with host=alpha,
	 * "%%host%%:80" becomes "alpha:80". Keys are processed in enumeration order, so a value
	 * holding another token may or may not be replaced later.
	 */
	public static String substituteValues(String source, Properties prop) throws Exception {
		String result = source;
		String key, val;
		Enumeration e = prop.keys();
		while (e.hasMoreElements()) {
			key = (String) e.nextElement();
			val = prop.getProperty(key);
			key = "%%" + key + "%%";
			result = replaceAll(result, key, val);
		}
		return result;
	}

	/**
	 * Literal, non-regex replacement of non-overlapping matches from left to right; text without a
	 * match is returned unchanged. Example: source "a%%x%%b%%x%%", find "%%x%%", replacement "1"
	 * gives "a1b1".
	 */
	static String replaceAll(String source, String find, String replaceWith) {
		if (source.indexOf(find) < 0)
			return source;

		int pos = 0;
		int newPos;
		StringBuffer sb = new StringBuffer();

		while (true) {
			newPos = source.indexOf(find, pos);
			if (newPos == -1) {
				sb.append(source.substring(pos));
				break;
			}
			sb.append(source.substring(pos, newPos) + replaceWith);
			pos = newPos + find.length();
		}

		return sb.toString();
	}

    /**
     * Reads the schedules entry from the root; returns null when the entry is absent and reports
     * parse errors as IOException.
     */
    @Override
    public Schedules getSchedules() throws ObjectRepoException, IOException {
        InputStream is = getInputStream(Schedules.SchedulesFileName);
        if (is==null) return null;
        try {
            InputStreamReader isr = new InputStreamReader(is);
             return new Schedules(isr);
        } catch (Exception ioe) {
            throw new IOException(ioe.toString());
        }
    }

    /**
     * Reads the rulebase map entry from the root in the same way, returning null when the entry is
     * absent.
     */
    @Override
    public RBMap getRBMap() throws ObjectRepoException, IOException {
        InputStream is = getInputStream(RBMap.ruleBaseMapFileName);
        if (is==null) return null;
        try {
            InputStreamReader isr = new InputStreamReader(is);
            return new RBMap(isr);
        } catch (Exception ioe) {
            throw new IOException(ioe.toString());
        }
    }
}
