/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc;

import com.tibco.wfc.fileuploadfield.FileUploadModel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/** A file input; the uploaded file's name and bytes are kept until the next upload. */
public class FileUploadField extends Component
{
    private String m_fileName;
    private byte[] m_content;
    private int m_mode;

    public FileUploadField(String caption)
    {
        setCaption(caption);
    }

    public void setMode(int mode)
    {
        m_mode = mode;
    }

    public FileUploadModel getModel()
    {
        return new FileUploadModel()
        {
            public String getFileName()
            {
                return m_fileName;
            }

            public InputStream openFile() throws IOException
            {
                if (m_content == null)
                    throw new IOException("No file was uploaded");
                return new ByteArrayInputStream(m_content);
            }
        };
    }

    /** The user uploads a file. */
    public void upload(String fileName, byte[] content)
    {
        m_fileName = fileName;
        m_content = content;
    }

    protected void render(StringBuilder html)
    {
        html.append("<input type=\"file\"").append(attributes()).append(">");
        if (m_fileName != null)
            html.append(escape(m_fileName));
    }
}
