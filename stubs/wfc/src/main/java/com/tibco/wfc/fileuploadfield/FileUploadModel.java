/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc.fileuploadfield;

import java.io.IOException;
import java.io.InputStream;

/** The file a user uploaded through a FileUploadField. */
public interface FileUploadModel
{
    public String getFileName();

    public InputStream openFile() throws IOException;
}
