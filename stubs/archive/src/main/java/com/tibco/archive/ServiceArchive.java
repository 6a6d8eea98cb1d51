/* Stand-in for the application archive library: only the members this project calls.
   An archive of files with a name, a description, a version, an owner and a creation date. */
package com.tibco.archive;

import java.util.Date;

public interface ServiceArchive {

	String getName();

	String getDescription();

	String getVersion();

	String getOwner();

	Date getCreationDate();
}
