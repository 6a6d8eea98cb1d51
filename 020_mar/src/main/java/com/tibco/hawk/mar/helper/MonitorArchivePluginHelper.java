/*
 * Command-line driver that runs a monitor archive round trip. main builds an archive from the
 * directory given after -p and saves it to the file given after -o. It then reopens that file and
 * logs its rulebases and the rulebase names grouped by type. Last, it substitutes three fixed
 * variables in each rulebase and writes each one as XML into the same directory. A first argument
 * of -testing runs testing instead, which copies one named entry out of an archive, and then the
 * program exits.
 */
package com.tibco.hawk.mar.helper;

import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;

import com.tibco.hawk.mar.MonitorArchive;
import com.tibco.hawk.mar.MonitorArchiveFactory;
import com.tibco.hawk.mar.MutableMonitorArchive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

public class MonitorArchivePluginHelper {

	private static MonitorArchiveLog log = MonitorArchiveLog.getInstance();
    
    public static void main(String path[]) {

    	// System.exit(0) runs after testing returns, whether or not the extraction worked.
    	if (path.length > 0 && path[0].equals("-testing")) {
    		testing(path);
        	System.exit(0);
    	}
    	
        try {
            String marDir    = null;
            String marFile   = null;

            for (int i=0; i<path.length; i++) {            		
            	// A -p or -o with nothing after it is ignored, so the value stays null and the
            	// usage message is logged.
            	if (path[i].equals("-p") ) {
            		if (i+1 < path.length) {
            			i++;
            			marDir = path[i];
            		}
            	} else if (path[i].equals("-o") && i+1 < path.length) {
                	i++;                
                	marFile = path[i];
            	}
            }

            if (marDir == null || marFile == null) {
            	log.log("usage: java MonitorArchivePluginHelper -p <rulebaseDirectory> -o <mar file name>");
            	return;
            }
            
            log.log("\nTest building mar file...");
            MutableMonitorArchive mas = MonitorArchiveFactory.buildMonitorArchive("NameForMar", marDir);
            mas.save(marFile);
            log.log("Monitor achive created: " + marFile);
            log.log("                  from: " + marDir);
            
            log.log("\nTest retrieving rulebase map from mar file...");
            File inputFile = new File(marFile);
            // getMonitorArchive(File) accepts only names ending in .mar, so an -o value without
            // that suffix makes this throw, and the catch below only prints the trace.
            MonitorArchive ma = MonitorArchiveFactory.getMonitorArchive(inputFile);
            Rulebase[] rulebases = ma.getRulebases(null);
            
            for (int i = 0; i < rulebases.length; i++)
            	log.log("rulebase[" + i + "] = " + rulebases[i].getName());

            Map rbtMap = ma.getRulebases();
            
            if (rbtMap != null) {
	            Object[] types = rbtMap.keySet().toArray();
	            for (int i = 0; i < types.length; i++) {
	            	// Each map value is taken to be an ArrayList of rulebase name strings; any
	            	// other value type ends the run with a ClassCastException.
	            	ArrayList o = (ArrayList) rbtMap.get( types[i] );
	            	log.log("Type[" + i + "] = " + types[i] );
	            	Object[] ra = o.toArray();
	            	for (int x = 0; x < ra.length; x++) {
	            		String rb = (String)ra[x];
		            	log.log("rulebase[" + x + "] = " + rb);
	            	}
	            }
            }

            log.log("\nTest substituting variables in rulebases...");
            Properties p = new Properties();
            p.put("TIBCO_DOMAIN", "MyDomain");
            p.put("TIBCO_DEPLOYMENT", "MyDeplyment");
            p.put("TIBCO_COMPONENT_INSTANCE", "MyComponentInstance");

            for (int i = 0; i < rulebases.length; i++) {
            	Rulebase rulebase = rulebases[i].applyVariables(p);
            	// Each file goes into the rulebase directory as the rulebase name plus .xml, and
            	// FileWriter replaces any file already there.
            	String out = marDir + File.separatorChar + rulebase.getName() + ".xml";
                FileWriter fw = new FileWriter(out);
                rulebase.toXML(fw);
                fw.close();
                log.log("Rulebase rulebase[" + i + "]: " + rulebase.getName() + " saved in " + out);
            }
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
        
    } // main

    private static void testing(String path[]) {
    	try {    		
    		String marFile = null;
    		String fileToExtract = null;
    		
            int i=1;
            // The loop stops one short of the last argument, which is kept as the file to extract.
            // With -testing -f a.mar x.hrt, marFile is a.mar and i ends at 3, so fileToExtract is
            // x.hrt. With -testing x -f a.mar, i ends at 4 and no file to extract is set.
            for (; i<path.length -1; i++) {            		
            	if (path[i].equals("-f") )            	
            		if (i+1 < path.length) {
            			i++;
            			marFile = path[i];
            		}
            }
            if (i < path.length)
            	fileToExtract = path[i];

            if (marFile == null || fileToExtract == null) {
            	log.error("usage: java MonitorArchivePluginHelper -testing -f <marFile> <fileToExtract>");
            	return;
            }
            
            File inputFile = new File(marFile);
            MonitorArchive ma = MonitorArchiveFactory.getMonitorArchive(inputFile);

            InputStream is = ma.getInputStream(fileToExtract);
            if (is == null) {
            	log.error("File to extract " + fileToExtract + " not found.");
            	return;
            }
            
            // The entry name is used as a path relative to the working directory, so any folders
            // it names must already exist or FileOutputStream throws.
            File outputFile = new File(fileToExtract);
            log.info("Extracting to " + outputFile.getAbsolutePath());

            FileOutputStream fos = new FileOutputStream(outputFile);
            
            int ch;
            int count = 0;
            while ( (ch = is.read()) != -1) {
            	fos.write(ch);
            	count++;
            }
            
            is.close();
            fos.close();
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    }
}
