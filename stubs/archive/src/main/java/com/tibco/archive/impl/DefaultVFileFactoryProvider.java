/* Stand-in for the application archive library: only the members this project calls.
   Keeps an archive's files in memory, read from a zip stream (or empty when there is none). */
package com.tibco.archive.impl;

import com.tibco.archive.helpers.VFileFactoryProvider;
import com.tibco.objectrepo.ObjectRepoException;
import com.tibco.objectrepo.vfile.VFile;
import com.tibco.objectrepo.vfile.VFileFactory;
import com.tibco.objectrepo.vfile.memfile.MemVFileDirectory;
import com.tibco.objectrepo.vfile.memfile.MemVFileFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DefaultVFileFactoryProvider implements VFileFactoryProvider {

	private MemVFileFactory mFactory;

	public DefaultVFileFactoryProvider(InputStream zip) throws IOException {
		MemVFileDirectory root = new MemVFileDirectory("");
		mFactory = new MemVFileFactory(root);
		if (zip == null) {
			return;
		}
		try {
			ZipInputStream zis = new ZipInputStream(zip);
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				MemVFileDirectory dir = root;
				StringTokenizer st = new StringTokenizer(entry.getName(), "/");
				while (st.hasMoreTokens()) {
					String name = st.nextToken();
					boolean last = !st.hasMoreTokens();
					if (last && !entry.isDirectory()) {
						dir.createChild(name, zis);
					} else {
						VFile child = dir.getChild(name);
						dir = child instanceof MemVFileDirectory ? (MemVFileDirectory) child
							: (MemVFileDirectory) dir.createDirectory(name);
					}
				}
			}
			zis.close();
		} catch (ObjectRepoException e) {
			throw new IOException("Invalid archive: " + e.getMessage());
		}
	}

	public VFileFactory getVFileFactory(String uri) {
		return mFactory;
	}
}
