/* Stand-in for the application archive library: only the members this project calls.
   The files of an archive of a given kind, as handed to the plug-in that reads it. */
package com.tibco.archive.impl;

import com.tibco.archive.helpers.VFileFactoryProvider;

public class ApplicationArchivePluginSourceFormat {

	private VFileFactoryProvider mProvider;
	private String mArchiveType;

	public ApplicationArchivePluginSourceFormat(VFileFactoryProvider provider, String archiveType) {
		mProvider = provider;
		mArchiveType = archiveType;
	}

	public VFileFactoryProvider getProvider() {
		return mProvider;
	}

	/** The path naming this archive until it is given a name of its own. */
	public String getUniquePath() {
		return mArchiveType;
	}
}
