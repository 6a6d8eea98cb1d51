package com.tibco.tibrv.config;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * DaemonProxy is the access common to every daemon representation.
 * 
 */
public interface DaemonProxy {

    /**
     * Gives the name of the daemon kind.
     */
    public String getComponentName() throws ConfigurationException;

    /**
     * Fetches the summary information of the daemon.
     */
    public ComponentInformation getComponentInformation() throws ConfigurationException;

    /**
     * Writes the daemon configuration as a configuration XML document.
     */
    public void printXml(OutputStream stream) throws ConfigurationException, IOException;

    /**
     * Writes the daemon configuration as a configuration XML document.
     */
    public void printXml(Writer writer) throws ConfigurationException, IOException;
}
