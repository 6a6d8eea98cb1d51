/* Stand-in for the application archive library: only the members this project calls.
   An archive written as a zip: its files plus a descriptor entry (TIBCO.xml) holding the version,
   description, owner, creation date and the deployment descriptors. */
package com.tibco.archive.impl;

import com.tibco.archive.DeploymentDescriptor;
import com.tibco.archive.build.MutableServiceArchive;
import com.tibco.archive.helpers.VFileFactoryProvider;
import com.tibco.objectrepo.ObjectRepoException;
import com.tibco.objectrepo.vfile.VFile;
import com.tibco.objectrepo.vfile.VFileDirectory;
import com.tibco.objectrepo.vfile.VFileStream;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiFactory;
import com.tibco.xml.datamodel.XiNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ServiceArchiveImpl implements MutableServiceArchive {

	static final String DESCRIPTOR_FILE = "TIBCO.xml";
	static final String NS = "http://www.tibco.com/xmlns/dd";

	protected static final ExpandedName ARCHIVE = ExpandedName.makeName(NS, "DeploymentDescriptors");
	protected static final ExpandedName VERSION = ExpandedName.makeName(NS, "version");
	protected static final ExpandedName DESCRIPTION = ExpandedName.makeName(NS, "description");
	protected static final ExpandedName OWNER = ExpandedName.makeName(NS, "owner");
	protected static final ExpandedName CREATION_DATE = ExpandedName.makeName(NS, "creationDate");

	protected VFileFactoryProvider mProvider;

	private String mName;
	private String mVersion;
	private String mDescription;
	private String mOwner;
	private Date mCreationDate;
	private List mDeploymentDescriptors = new ArrayList();

	public ServiceArchiveImpl(String name, VFileFactoryProvider provider) {
		mName = name;
		mProvider = provider;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String version) {
		mVersion = version;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public String getOwner() {
		return mOwner;
	}

	public void setOwner(String owner) {
		mOwner = owner;
	}

	public Date getCreationDate() {
		return mCreationDate;
	}

	public void setCreationDate(Date date) {
		mCreationDate = date;
	}

	/** The descriptor added under this name, or null. */
	public DeploymentDescriptor getDeploymentDescriptorByName(String name) {
		Iterator i = mDeploymentDescriptors.iterator();
		while (i.hasNext()) {
			DeploymentDescriptor dd = (DeploymentDescriptor) i.next();
			if (name.equals(dd.getName())) {
				return dd;
			}
		}
		return null;
	}

	public Collection getDeploymentDescriptors(ExpandedName type) {
		List result = new ArrayList();
		Iterator i = mDeploymentDescriptors.iterator();
		while (i.hasNext()) {
			DeploymentDescriptor dd = (DeploymentDescriptor) i.next();
			if (type.equals(dd.getType())) {
				result.add(dd);
			}
		}
		return result;
	}

	/** Adds the descriptor once; the descriptor may refuse the archive. */
	public void addDeploymentDescriptor(DeploymentDescriptor dd) {
		if (mDeploymentDescriptors.contains(dd)) {
			return;
		}
		dd.onAdd(this);
		mDeploymentDescriptors.add(dd);
	}

	/** Writes the archive as a zip: every file, then a fresh descriptor entry. The stream stays open. */
	public void save(OutputStream out) throws IOException, ObjectRepoException {
		if (mCreationDate == null) {
			mCreationDate = new Date();
		}
		ZipOutputStream zos = new ZipOutputStream(out);
		VFileDirectory root = mProvider.getVFileFactory(null).getRootDirectory();
		Iterator i = root.getChildren();
		while (i.hasNext()) {
			VFile child = (VFile) i.next();
			if (!DESCRIPTOR_FILE.equals(child.getName())) {
				write(zos, "", child);
			}
		}
		zos.putNextEntry(new ZipEntry(DESCRIPTOR_FILE));
		try {
			descriptor().write(zos);
		} catch (Exception e) {
			throw new IOException("Could not write " + DESCRIPTOR_FILE + ": " + e.getMessage());
		}
		zos.closeEntry();
		zos.finish();
	}

	private XiNode descriptor() {
		XiFactory factory = new XiFactory();
		XiNode root = factory.createElement(ARCHIVE);
		append(factory, root, VERSION, mVersion);
		append(factory, root, DESCRIPTION, mDescription);
		append(factory, root, OWNER, mOwner);
		append(factory, root, CREATION_DATE,
			DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.US).format(mCreationDate));
		Iterator i = mDeploymentDescriptors.iterator();
		while (i.hasNext()) {
			root.appendChild(((DeploymentDescriptor) i.next()).toXiNode(factory));
		}
		return root;
	}

	private static void append(XiFactory factory, XiNode parent, ExpandedName name, String value) {
		if (value != null) {
			XiNode child = factory.createElement(name);
			child.setStringValue(value);
			parent.appendChild(child);
		}
	}

	private static void write(ZipOutputStream zos, String path, VFile file) throws IOException, ObjectRepoException {
		String name = path + file.getName();
		if (file instanceof VFileDirectory) {
			zos.putNextEntry(new ZipEntry(name + "/"));
			zos.closeEntry();
			Iterator i = ((VFileDirectory) file).getChildren();
			while (i.hasNext()) {
				write(zos, name + "/", (VFile) i.next());
			}
		} else {
			zos.putNextEntry(new ZipEntry(name));
			InputStream in = ((VFileStream) file).getInputStream();
			in.transferTo(zos);
			in.close();
			zos.closeEntry();
		}
	}
}
