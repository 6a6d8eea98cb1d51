package com.tibco.hawk.mar;

import com.tibco.archive.build.MutableServiceArchive;
import com.tibco.objectrepo.ObjectRepoException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * A monitor archive that can also be edited, given metadata and written out as a .mar.
 */
public interface MutableMonitorArchive extends MonitorArchive, MutableServiceArchive {

    /**
     * Saves this archive to the provided OutputStream.
     * 
     * @param outputStream
     * @throws IOException
     * @throws ObjectRepoException
     * @throws NoSuchMethodException
     */
    public void save(OutputStream outputStream) throws IOException, ObjectRepoException, NoSuchMethodException;

    /**
     * Saves this archive to the provided path.
     * 
     * @param path
     *            the path of the archive file
     * @throws IOException
     * @throws ObjectRepoException
     * @throws NoSuchMethodException
     */
    public void save(String path) throws IOException, ObjectRepoException, NoSuchMethodException;

    /**
     * Sets the name of this MonitorArchive.
     * 
     * @param name
     *            the name of this MonitorArchive
     * 
     */
    public void setName(String name);

    /**
     * Sets the description of this MonitorArchive.
     * 
     * @param description
     *            the description of this MonitorArchive
     */
    public void setDescription(String description);

    /**
     * Sets the version for this MonitorArchive.
     * 
     * @param version
     *            the version of this MonitorArchive
     */
    public void setVersion(String version);

    /**
     * Sets the owner for this MonitorArchive.
     * 
     * @param owner
     *            the owner of this MonitorArchive
     */
    public void setOwner(String owner);

    /**
     * Sets the creation date for this MonitorArchive.
     * 
     * @param date
     *            the creation date of this MonitorArchive
     */
    public void setCreationDate(Date date);

}
