/* Stand-in for the adapter SDK's tracing: only the members this project calls. */
package com.tibco.sdk.tools;

import com.tibco.sdk.MComponentRegistry;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends to a file; past the size limit the file is rolled to name.1 ... name.(numFiles-1).
 */
public class MFileSink extends MSink
{
    private final File m_file;
    private final long m_limit;
    private final int m_numFiles;

    public MFileSink(MComponentRegistry registry, String name, String fileName, int fileSizeLimit, int numFiles,
                     boolean appendData) throws IOException
    {
        super(registry, name);
        m_file = new File(fileName);
        m_limit = fileSizeLimit;
        m_numFiles = numFiles;
        if (m_file.getAbsoluteFile().getParentFile() != null)
            m_file.getAbsoluteFile().getParentFile().mkdirs();
        new FileWriter(m_file, appendData).close();
    }

    public synchronized void write(String line)
    {
        try
        {
            if (m_limit > 0 && m_file.length() > m_limit)
            {
                for (int i = m_numFiles - 1; i > 0; i--)
                {
                    File from = i == 1 ? m_file : new File(m_file.getPath() + "." + (i - 1));
                    File to = new File(m_file.getPath() + "." + i);
                    to.delete();
                    from.renameTo(to);
                }
            }
            FileWriter w = new FileWriter(m_file, true);
            try
            {
                w.write(line + System.getProperty("line.separator"));
            }
            finally
            {
                w.close();
            }
        }
        catch (IOException ignore)
        {
        }
    }
}
