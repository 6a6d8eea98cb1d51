/*
 * Runs a command-line tool that uploads a monitoring archive into an administration domain. It
 * then lists, deploys, undeploys or deletes that archive's monitoring configurations on one or
 * more target domains. task drives one instance through parse, parseCredential, init, action and
 * destroy in that order. parse fills the instance fields from argv, parseCredential fills a
 * missing user and password from a properties file, and init logs in, checks Write permission,
 * opens the admin context, settles the target domain list and starts the monitor. action drops
 * unknown domains and calls the static method for the chosen action. Bad arguments and failed
 * setup end the process directly through System.exit, while each action method returns an integer
 * status that main passes to System.exit.
 */
package com.tibco.hawk.monitoring.command;

import COM.TIBCO.hawk.config.rbengine.rbmap.RBMap;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;
import COM.TIBCO.hawk.config.rbengine.schedule.Schedules;
import COM.TIBCO.hawk.jshma.plugin.HawkConsoleBase;
import COM.TIBCO.hawk.jshma.util.Text;

import com.tibco.administrator.command.data.application.BaseRemoteRepoInstance;
import com.tibco.administrator.command.data.application.RVRepoInstance;
import com.tibco.administrator.command.tool.ExitCode;
import com.tibco.administrator.command.util.ResourceManager;
import com.tibco.administrator.command.util.StringCaseInsensitiveArrayList;
import com.tibco.hawk.monitoring.common.HawkDomainTarget;
import com.tibco.hawk.monitoring.common.MonitoringAppDomain;
import com.tibco.hawk.monitoring.common.MonitoringApplication;
import com.tibco.hawk.monitoring.common.MonitoringConfiguration;
import com.tibco.hawk.monitoring.common.MonitoringConfigurationDeployer;
import com.tibco.hawk.monitoring.common.MonitoringConfigurationTarget;
import com.tibco.hawk.monitoring.common.MonitoringException;
import com.tibco.hawk.monitoring.common.build.MutableHawkDomainTarget;
import com.tibco.hawk.monitoring.common.build.MutableMonitoringApplication;
import com.tibco.hawk.monitoring.common.build.MutableMonitoringConfigurationTarget;
import com.tibco.hawk.monitoring.common.impl.HawkDomainTargetImpl;
import com.tibco.hawkconsole.core.HawkDomain;
import com.tibco.hawkconsole.core.HawkMonitor;
import com.tibco.infra.repository.OperationFailedException;
import com.tibco.pof.admindomain.AdminDomain;
import com.tibco.pof.admindomain.AdministrationDomain;
import com.tibco.pof.administrator.model.ConsoleDescriptor;
import com.tibco.pof.administrator.model.helpers.ConsoleFactory;
import com.tibco.pof.authorization.AuthenticationContext;
import com.tibco.pof.authorization.AuthenticationException;
import com.tibco.pof.authorization.AuthorizationDomain;
import com.tibco.pof.authorization.PasswordCredential;
import com.tibco.pof.authorization.UserContext;
import com.tibco.pof.entity.EntityInvalidSyntaxException;
import com.tibco.pof.entity.EntityStoreException;
import com.tibco.pof.entity.build.MutableDomain;
import com.tibco.pof.log.Logger;
import com.tibco.pof.util.ConvertText;
import com.tibco.pof.util.SystemEnvironment;
import com.tibco.security.AXSecurityException;
import com.tibco.security.ObfuscationEngine;
import com.tibco.xml.datamodel.XiNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;

/**
 * MonitoringArchiveCommand is a command interface for the Monitoring
 * Management application.
 */
public class MonitoringArchiveCommand implements ExitCode {

    /**
     * Shared by all instances and static methods and set by the -debug option during parse, so an
     * -initTime placed before -debug is not echoed. When true, each method logs its arguments and
     * the setup steps are traced on standard output.
     */
    public static boolean isDebug = false;
    
    // actions
    static public final int USAGE = 0;
    /**
     * Action codes: parse stores one in mAction when it sees -upload, -gettargets, -deploy,
     * -undeploy or -delete, action() dispatches on it, and exit() uses it to pick the usage text.
     * USAGE is the starting value, so a command line with no action flag ends in the general usage
     * text.
     */
    static public final int UPLOAD = 1;
    static public final int GET_TARGETS = 2;
    static public final int DEPLOY = 3;
    static public final int UNDEPLOY = 4;
    static public final int DELETE = 5;

    /**
     * Not set by parse and not matched in exit's switch, so passing it to exit prints only the
     * message before the process ends.
     */
    static public final int OTHER = 99;

    /**
     * Compared with equals against each console descriptor's name in init; the authorizable of the
     * matching descriptor is what the Write permission check uses.
     */
    static private final String MONITORING_MANAGEMENT_CONSOLE_DESCRIPTOR_NAME = "MonitoringConsole";
    /**
     * Appended to the application name to form the file written by getTargetsToXmlFile; for
     * example, -monitoringAppName myTest produces myTest-targets.xml, resolved against the working
     * directory.
     */
    static private final String TARGETS_XML_FILE_SUFFIX = "-targets.xml";

    //----------------------------------------------------------------------
    //---------- Constant Keywords
    static private final String[] keywords = { "-domain", "-mar", "-user", "-pw", "-targets", "-monitoringAppName", "-cred", "-service", "-targetDomains", "-initTime" };

    /**
     * Holds the ten value-taking options. Each value branch in parse checks the next token against
     * this list, so '-domain -user bob' fails with the -domain error instead of storing '-user' as
     * the domain. Action flags and -debug are not in the list, so '-domain -upload' takes
     * '-upload' as the domain name.
     */
    private static final List reservedKeywords =
        new StringCaseInsensitiveArrayList(Arrays.asList(keywords));

    //----------------------------------------------------------------------
    //---------- Instance Variables
    private int mAction = USAGE;
    /**
     * Passed to both isInstalled checks in init. It starts true; the four changing actions set it
     * false and -gettargets sets it true, so with several action flags the last one decides both
     * this flag and mAction.
     */
    private transient boolean isReadOnlyAction = true;
    private String mUser;
    private String mPassword;
    /**
     * Set by -mar. uploadMarFile opens it with new File, so it is a local path, and relative paths
     * resolve against the working directory.
     */
    private String mMonitoringArchiveUrl;
    /**
     * Set by -targets: the path of a targets XML file. init reads target domain names from it when
     * -targetDomains is absent, deploy applies it to the application, and undeploy takes the
     * configuration and target names to remove from it.
     */
    private String mTargets;
    /**
     * Set by -monitoringAppName. Every action except upload requires it; upload takes the
     * application name from the archive file name instead.
     */
    private String mMonitoringAppName;
    
    /**
     * Set by -domain. init ends the process with status -12 while it is null; otherwise init hands
     * it to SystemEnvironment.setDomainName before any domain lookup.
     */
    private String mDomainName;
    /**
     * Admin domain context opened by initContext after a successful login; destroy releases it and
     * resets it to null.
     */
    private AdminDomain mContext = null;
    /**
     * Authentication context that init builds from mUser and mPassword. It is used for the Write
     * permission check and passed to AdministrationDomain.instance.
     */
    private AuthenticationContext mAc = null;
    /**
     * Set by -cred: the path of a properties file whose 'user' and 'pw' keys fill mUser and
     * mPassword when they were not given on the command line.
     */
    private String mCredUrl;
    private String mService;
    /**
     * Target domain names, filled from the comma-separated -targetDomains value, or else in init
     * from the targets file or the admin domain name. action() removes names the running monitor
     * does not know before any action runs, and each action method walks this list in order.
     */
    private List mTargetDomains = new ArrayList();
    /**
     * Seconds initHawkMonitor sleeps after starting the monitor; -initTime replaces the default of
     * 60.
     */
    private long mInitTime = 60;

    //----------------------------------------------------------------------
    //---------- Initialization
    static {
        // Runs once when the class loads, before main, so every ResourceManager.getMessage call in
        // this class resolves its keys against this bundle.
        ResourceManager.setResourceBundle("com.tibco.hawk.monitoring.command.ApplicationResources", null);
    }

    //----------------------------------------------------------------------
    //---------- Entry method
    public static void main(String[] argv) {
        // task returns the action's status, which becomes the process exit status; paths that call
        // System.exit inside task end the process with their own status first.
        System.exit(task(argv));
    }

    //----------------------------------------------------------------------
    //---------- Hawk Monitor init
    private void initHawkMonitor() {
    	// Starts the monitor for the current mTargetDomains and then blocks for mInitTime seconds,
    	// so init must settle the target domain list before calling it. Any Throwable is written
    	// only to the debug log and not rethrown, so setup carries on; action() later ends the
    	// process with status 1 if HawkMonitor.instance() is still null.
    	if (isDebug)
        	logMessage("Invoked initHawkMonitor()..");
    	
        try
        {
        	if (isDebug)
            	logMessage("Fetching HawkConfig..");
        
            AdministrationDomain.instance().getAppDomain("HawkConfig");
            
            // we are running in the current domain
            // so get HawkConsoleBase from the current domain instance
            if (isDebug)
            	logMessage("Initializing HawkConsoleBase..");
            
            HawkConsoleBase hcb = SystemEnvironment.getDomainHawkConsoleBase();
            // Uses the console base of the domain bound earlier through
            // SystemEnvironment.setDomainName; the first argument is passed as null.
            HawkMonitor.init(null, hcb, mTargetDomains);
            
            // wait initTime seconds after initializing the monitor
            try
            {
            	if (isDebug)
                	logMessage(String.format("Waiting for %d seconds...", mInitTime));
            	
            	// Converts seconds to milliseconds: the default of 60 gives a 60000 ms sleep. An
            	// interrupt ends the wait early and is ignored.
            	Thread.sleep(mInitTime * 1000);
                
            	if (isDebug)
                	logMessage("Waiting complete");
            }
            catch (InterruptedException ignore)
            {
            }
            
            if (isDebug)
            	logMessage("HawkConsoleBase is initialized.");
        }
        catch(Throwable t)
        {
            // Failures are logged at debug level only; the caller sees no error from this method.
            Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER,
                                     Logger.getExceptionStackTrace(t), null);
        }
    }

    //----------------------------------------------------------------------
    //---------- Action methods
    private static int uploadMarFile(String marFileName, List targetDomains)
    {
    	// Accepts a monitoring archive, a schedules file or an rbmap file, reads all of its bytes
    	// and stores them on each target domain as an application named after the file, committing
    	// once at the end. Returns 0 on success, -62 when an existing application of that name has
    	// deployed configurations, and -3 on read, format or domain errors; a wrong file name ends
    	// the process with status 1.
    	if (isDebug)
        	logMessage("uploadMarFile() marFileName=" + marFileName + " Targets=" + targetDomains);
    	
        // Default status, replaced on every path that returns normally.
        int exitCode = -4;
        
        logMessage(ResourceManager.getMessage("Info.tool.ConfigureMonitoring.10002"));

        MutableDomain mutableDomain = null;
        try
        {
                File marFile = new File(marFileName);

                String fileName = marFile.getName();

                if(fileName == null)
                {
                	logMessage("Please select a Monitoring Archive file.");
                    System.exit(1);
                }

                // A name ending in MONITORING_ARCHIVE_FILE_EXTENSION is accepted as is. Names with
                // the schedules or rbmap extension must also equal SCHEDULES_FILE_NAME or
                // RBMAP_FILE_NAME, ignoring case. Any other name ends the process. In each
                // accepted case the extension is cut off at its last occurrence, and the remaining
                // base name becomes the application name.
                if(!fileName.endsWith(MonitoringAppDomain.MONITORING_ARCHIVE_FILE_EXTENSION))
                {
                        if(fileName.endsWith(MonitoringAppDomain.SCHEDULES_FILE_EXTENSION))
                        {
                                if(!fileName.equalsIgnoreCase(MonitoringAppDomain.SCHEDULES_FILE_NAME))
                                {
                                	logMessage("Wrong schedules file name! The name should be schedules.hsf.");
                                    System.exit(1);
                                }
                                else
                                {
                                    fileName = fileName.substring(0, fileName.lastIndexOf(MonitoringAppDomain.SCHEDULES_FILE_EXTENSION));
                                }
                        }
                        else if(fileName.endsWith(MonitoringAppDomain.RBMAP_FILE_EXTENSION))
                        {
                                if(!fileName.equalsIgnoreCase(MonitoringAppDomain.RBMAP_FILE_NAME))
                                {
                                	logMessage("Wrong rbmap file name! The name should be rbmap.hrm.");
                                    System.exit(1);
                                }
                                else
                                {
                                    fileName = fileName.substring(0, fileName.lastIndexOf(MonitoringAppDomain.RBMAP_FILE_EXTENSION));
                                }
                        }
                        else
                        {
                        	logMessage("Wrong file type! The input should be a Monitoring Archive file, a shedules.hsf file, or a rbmap.hrm file.");
                            System.exit(1);
                        }
                }
                else
                {
                        fileName = fileName.substring(0, fileName.lastIndexOf(MonitoringAppDomain.MONITORING_ARCHIVE_FILE_EXTENSION));
                }

                // Finds the file length by reading one byte at a time until end of file; total
                // then sizes the buffer, so a 2048-byte file gives total = 2048.
                FileInputStream fis = new FileInputStream(marFile);
                int total = 0;
                while(fis.read() != -1)
                {
                        total ++;
                }

                byte buf[] = new byte[total];
                // The counting loop left the stream at end of file; moving its channel back to
                // position 0 lets the same stream read the bytes again from the start.
                fis.getChannel().position(0);
                // A single read may return fewer bytes than asked, so readNBytes reads until the
                // buffer is full. A file that ends early is reported as a MonitoringException.
                if(fis.readNBytes(buf, 0, total) != total)
                {
                        throw new MonitoringException(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00019"));
                }
                // create a MutableAdminDomain from the MAR file
                MonitoringAppDomain appDomainInstance = MonitoringAppDomain.instance();
                // One mutable copy of the app domain collects the changes for every target domain;
                // it is committed once below and destroyed in the finally block.
                mutableDomain = appDomainInstance.getMutableAppDomain();

                // add the MAR file to all domains specified
                Iterator domain_it = targetDomains.iterator();
                while (domain_it.hasNext())
                {
                	String hawkDomainTarget = (String)domain_it.next();
                	
	                // Returns the mutable target for this domain name, or null, in which case the
	                // domain is skipped without a message.
	                MutableHawkDomainTarget hdt =
	                                appDomainInstance.addHawkDomainTarget(hawkDomainTarget, mutableDomain);
	                if(hdt != null)
	                {
		                MutableMonitoringApplication addedMonitoringApp = null;
		                // Applications are keyed by the base file name, so uploading the same file
		                // name again updates the stored application instead of adding a second
		                // one, provided none of its configurations is deployed.
		                MonitoringApplication app = hdt.getMonitoringApplication(fileName);
		                if(app != null)
		                {
		                	logMessage(ResourceManager.getMessage("Info.tool.ConfigureMonitoring.10014") + " (domain " + hdt.getName() + ")");
		                	logMessage(ResourceManager.getMessage("Info.tool.ConfigureMonitoring.10016") + " (domain " + hdt.getName() + ")");
		                    // Updating is allowed only when none of the application's
		                    // configurations is deployed on any target.
		                    if(app.hasAnyMonitoringConfigurationsDeployed() == false)
		                    {
			                    addedMonitoringApp = hdt.updateMonitoringApplication(fileName, buf, mutableDomain);
		                    }
		                    else
		                    {
		                    	logMessage(ResourceManager.getMessage("Error.data.ConfigureMonitoring.00001"));
		                    	logMessage(ResourceManager.getMessage("Error.data.ConfigureMonitoring.00002"));
		                    	
		                    	exitCode = -62;
		                    	
		                    	// Just return, don't commit because the custom monitoring configurations are still active and running.
		                    	return exitCode;
		                    }
		                }
		                else
		                {
		                	logMessage("Adding new monitoring archive to domain " + hdt.getName() + "...");
		                	// No application of this name exists on this domain yet, so the
		                	// archive bytes are added as a new one.
		                	addedMonitoringApp = hdt.addMonitoringApplication(fileName, buf, mutableDomain);
		                }
                   }
                }
                
                // Reached only after every domain was processed; the -62 return above leaves this
                // method without committing, including changes already made for earlier domains in
                // the loop.
                mutableDomain.commit();
                String appName = fileName;
                
                // Success is reported even when every domain was skipped because
                // addHawkDomainTarget returned null.
                exitCode = 0;
                
                logMessage(ResourceManager.getMessage("Info.tool.ConfigureMonitoring.10003"));
        }
        catch (FileNotFoundException ffe)
        {
            logMessage(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00020", new String[] { marFileName }));
            logMessage(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00021") + " " + ffe.getMessage());
            Logger.getLogger().debug("errorRole",  MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER,
                                     Logger.getExceptionStackTrace(ffe), null);
            // A missing archive file and other read failures share status -3 with format and
            // domain errors; only the printed message tells them apart.
            exitCode = -3;
        }
        catch (IOException ioe)
        {
            logMessage(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00023"));
            logMessage(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00021") + " " + ioe.getMessage());
            Logger.getLogger().debug("errorRole",  MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER,
                                     Logger.getExceptionStackTrace(ioe), null);
            exitCode = -3;
        }
        catch (MonitoringException monitoringException)
        {
            logMessage(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00021") + " " + monitoringException.getMessage());
            Logger.getLogger().debug("errorRole",  MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER,
                                     Logger.getExceptionStackTrace(monitoringException), null);
            exitCode = -3;
        }
        catch (EntityInvalidSyntaxException isexc)
        {
            logMessage(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00022"));
            logMessage(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00021") + " " + isexc.getMessage());
            Logger.getLogger().debug("errorRole",  MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER,
                                     Logger.getExceptionStackTrace(isexc), null);
            exitCode = -3;
        }
        finally
        {
	        // Runs on every exit from the try, including the -62 return, so the mutable domain is
	        // released whether or not it was committed.
	        if(mutableDomain != null) 
	        {
	        	mutableDomain.destroy();
	        }
        }
        
        return exitCode;
    }

    /**
     * Writes the XML that TargetsData builds for the named application and the given domains to
     * <name>-targets.xml, which can be edited and passed back with -targets. Returns 0 on success
     * and -3 if the data cannot be built or the file cannot be created or written.
     */
    private static int getTargetsToXmlFile(String marName, List targetDomains)
    {
    	if (isDebug)
        	logMessage("getTargetsToXmlFile() marName=" + marName + " Targets=" + targetDomains);
    	
    	logMessage(ResourceManager.getMessage("Info.tool.ConfigureMonitoring.10004"));
    	
        try
        {
                TargetsData targetsData = new TargetsData(marName);
                
                // add all the Targets in the list passed from the user
                targetsData.addMonitoringConfigurationTargets(targetDomains);
                
                // The whole document is built in memory before the file is opened, so a
                // MonitoringException while building creates no file.
                StringBuffer dataBuf = targetsData.getTargetsData();

                String targetsFileName = marName;
                targetsFileName += TARGETS_XML_FILE_SUFFIX;
                File targetsXmlFile = new File(targetsFileName);

                FileOutputStream fos = new FileOutputStream(targetsXmlFile);
                // getBytes() uses the platform default charset, so non-ASCII names are encoded
                // according to the system running the tool.
                fos.write(dataBuf.toString().getBytes());
                fos.close();
        }
        catch(FileNotFoundException ioe)
        {
            logMessage(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00024"));
            logMessage(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00021") + " " + ioe.getMessage());
            Logger.getLogger().debug("errorRole",  MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER,
                                     Logger.getExceptionStackTrace(ioe), null);
            return -3;
        }
        catch(IOException ioe)
        {
            logMessage(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00025"));
            logMessage(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00021") + " " + ioe.getMessage());
            Logger.getLogger().debug("errorRole",  MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER,
                                     Logger.getExceptionStackTrace(ioe), null);
            return -3;
        }
        catch(MonitoringException e)
        {
            logMessage(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00021") + " " + e.getMessage());
            Logger.getLogger().debug("errorRole",  MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER,
                          Logger.getExceptionStackTrace(e), null);
            return -3;
        }

        logMessage(ResourceManager.getMessage("Info.tool.ConfigureMonitoring.10005"));
        
        return 0;
    }

    /**
     * Reads the targets file and applies it to one application for one domain through a fresh
     * mutable app domain, then commits. A file that cannot be read reaches the caller as a
     * MonitoringException. An EntityInvalidSyntaxException is logged and the method returns
     * normally, so the caller goes on without the update.
     */
    public static void updateTargets(String targetsFileName, MonitoringApplication app, String hawkDomain) throws MonitoringException
    {
    	if (isDebug)
        	logMessage("updateTargets() targetsFileName=" + targetsFileName + " hawkDomain=" + hawkDomain + " AppName=" + app.getName());
    	
        // Parsed before the mutable domain is opened, so a bad file throws before there is
        // anything to release.
        XiNode root = UpdateTargets.getRoot(targetsFileName);

        MutableDomain mutableDomain = null;
        try
        {
            mutableDomain =  MonitoringAppDomain.instance().getMutableAppDomain();
            MutableMonitoringApplication mutableApp = 
            	MonitoringAppDomain.getMutableMonitoringApplication(mutableDomain, app);
            UpdateTargets.configureTargets(root, mutableApp, hawkDomain);
            
            if (mutableDomain != null) 
            {
            	// With no mutable domain the commit is skipped, and the same message goes to both
            	// the console and the debug log.
            	mutableDomain.commit();
            }
            else
            {
            	logMessage(ResourceManager.getMessage("Info.data.ConfigureMonitoring.00021"));
            	Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, 
            			ResourceManager.getMessage("Info.data.ConfigureMonitoring.00021"), null);
            }
        }
        catch (EntityInvalidSyntaxException isexc)
        {
        	logMessage(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00022"));
            logMessage(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00021") + " " + isexc.getMessage());
            Logger.getLogger().debug("errorRole",  MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, 
                                     Logger.getExceptionStackTrace(isexc), null);
            return;
        }
        finally
        {
        	if(mutableDomain != null)
        	{
        		mutableDomain.destroy();
        	}
        }
    }

    /**
     * Returns the selections read from the targets file for one domain. undeployTargets reads the
     * keys as configuration names and each value as an ArrayList of target names.
     */
    public static Map getTargets(String targetsFileName, String hawkDomain) throws MonitoringException
    {
    	if (isDebug)
        	logMessage("getTargets() targetsFileName=" + targetsFileName + " hawkDomain=" + hawkDomain);
    	
        XiNode root = UpdateTargets.getRoot(targetsFileName);

        return UpdateTargets.getTargetsFromXML(root, hawkDomain);
    }
    
    /**
     * Deploys the named application on each target domain. It applies the targets file with
     * updateTargets, then passes every target of every configuration to deployTarget. Domains the
     * app domain does not know are skipped silently. Returns the status of the last domain
     * handled: 0 after a processed domain, -2 when the application is missing there, -3 if a
     * MonitoringException stops the loop, and -4 when no domain was handled.
     */
    private static int deployConfiguredTargets(String marName, String targetsFileName, List targetDomains)
    {
    	if (isDebug)
        	logMessage("deployConfiguredTargets() marName=" + marName + " targetsFileName=" + targetsFileName + " targetDomains=" + targetDomains);
    	
        int exitCode = -4;
    	
    	try
        {
        	// query all the Target Domains ...
        	Iterator domain_it = targetDomains.iterator();
        	while (domain_it.hasNext())
        	{
        		String hawkDomainTarget = (String)domain_it.next();

        		HawkDomainTarget hdt = MonitoringAppDomain.instance().getHawkDomainTarget(hawkDomainTarget);
        		if (hdt != null)
        		{
        			logMessage("Deploying monitoring configurations to target domain " + hdt.getName() + "...");
        			
		            MonitoringApplication app = hdt.getMonitoringApplication(marName);
		            if (app == null)
		            {
		            	// invalid argument input error
		            	String msg = ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00026", 
		            			new String[] { marName, hdt.getName() });
		            	logMessage(msg);
		            	exitCode = -2;
		            	
		            	Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, msg, null);
		            	continue;
		            }
		
		            // Runs before the enumeration below, which deploys per target; a
		            // MonitoringException thrown here ends the whole loop with -3.
		            updateTargets(targetsFileName, app, hawkDomainTarget);
		            
		            // enumerate the monitoring configurations of the application

		            Iterator rbsIter = app.getMonitoringConfigurations();
		            while(rbsIter.hasNext())
		            {
		                    MonitoringConfiguration conf = (MonitoringConfiguration)rbsIter.next();
		                    Iterator iter = conf.getMonitoringConfigurationTargets();
		                    while(iter.hasNext())
		                    {
		                        MonitoringConfigurationTarget target = (MonitoringConfigurationTarget)iter.next();
		                        // deployTarget logs and swallows its own failures, so one failing
		                        // target does not stop the remaining targets or domains.
		                        deployTarget(app, conf, target);
		                    }
		            }
		            
		            // The status is overwritten per domain. With domains [d1, d2] and the
		            // application missing only on d1, the method returns 0; with [d2, d1] it
		            // returns -2.
		            exitCode = 0;
		            logMessage(ResourceManager.getMessage("Info.tool.ConfigureMonitoring.10007"));
        		}
        	}
        }
        catch (MonitoringException e)
        {
        	logMessage(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00021") + " " + e.getMessage());
            Logger.getLogger().debug("errorRole",  MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
            exitCode = -3;
        }
        finally
        {
        	
        }
        
        return exitCode;
    }

    /**
     * Deploys one configuration to one target when that target is enabled and not yet marked
     * deployed, then records the deployed flag through its own mutable app domain and commits. The
     * configuration name decides what is sent: the schedules, the rb-map, or otherwise the
     * configuration's rulebase, with the agent type passed only for HAWK_AGENT_TYPE
     * configurations. Errors are logged and not rethrown.
     */
    private static void deployTarget(MonitoringApplication app, MonitoringConfiguration conf, MonitoringConfigurationTarget target)
    {
    	if (isDebug)
        	logMessage("deployTarget() AppName=" + app.getName() + " target=" + target);
    	
        MutableDomain mutableDomain = null;
        try
        {
                // Targets that are disabled or already marked deployed are reported and left
                // unchanged, so running deploy twice does not send a configuration to the same
                // target twice.
                if(target.isEnabled() && target.isDeployed() == false)
                {
                        if(conf.getName().equals("schedules"))
                        {
                                Schedules schedules = app.getSchedules();
                                if(schedules != null)
                                {
                                        MonitoringConfigurationDeployer.deploySchedules(schedules, target, app.getName());
                                }
                        }
                        else if(conf.getName().equals("rb-map"))
                        {
                                RBMap rbMap = app.getRBMap();
                                if(rbMap != null)
                                {
                                        MonitoringConfigurationDeployer.deployRBMap(rbMap, target, app.getName());
                                }
                        }
                        else
                        {
                                Rulebase rulebase = app.getRulebase(conf);
                                if(rulebase != null)
                                {
                                        if(conf.getConfigurationType().equals(MonitoringConfiguration.HAWK_AGENT_TYPE))
                                                MonitoringConfigurationDeployer.deploy(MonitoringConfiguration.HAWK_AGENT_TYPE,  
                                                                rulebase, target, app.getName());
                                        else
                                                MonitoringConfigurationDeployer.deploy(null, rulebase, target, app.getName());
                                }
                        }
                        
                        // Opened only after the deploy call returned, so a deploy that throws
                        // leaves the target unmarked and eligible again on the next run.
                        mutableDomain =  MonitoringAppDomain.instance().getMutableAppDomain();
                        if (mutableDomain != null) 
                        {
	                        MutableMonitoringConfigurationTarget mutableTarget = 
	                        	MonitoringAppDomain.getMutableMonitoringConfigurationTarget(mutableDomain, target);
	                        // This flag is what a later undeploy looks at, since undeployTarget
	                        // acts only on targets where isDeployed() is true.
	                        mutableTarget.setDeployed(true);
	                        
	                        mutableDomain.commit();
                        }
                        else
                        {
                        	logMessage(ResourceManager.getMessage("Info.data.ConfigureMonitoring.00021"));
                        	Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, 
                        			ResourceManager.getMessage("Info.data.ConfigureMonitoring.00021"), null);
                        }

                        // This success line is printed even when no mutable domain was available
                        // and the flag was not saved.
                        logMessage(ResourceManager.getMessage("Info.tool.ConfigureMonitoring.10020", new String[] { target.getName() }));
                }
                else
                {
                        logMessage(ResourceManager.getMessage("Info.tool.ConfigureMonitoring.10019", new String[] { target.getName() }));
                }
        }
        catch (MonitoringException e)
        {
                logMessage(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00021") + " " + e.getMessage());
                Logger.getLogger().debug("errorRole",  MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
        }
        catch (EntityInvalidSyntaxException e)
        {
                logMessage(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00022"));
                logMessage(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00021") + " " + e.getMessage());
                Logger.getLogger().debug("errorRole",  MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
        }
        finally
        {
	        if(mutableDomain != null) 
	        {
	        	mutableDomain.destroy();
	        }
        }
    }

    /**
     * Undeploys, per target domain, only the configurations and targets named in the targets file,
     * matching them by name against the stored application. Returns the status of the last domain
     * handled: 0 after a domain with a non-null selection, -2 when the application is missing
     * there, -3 on a MonitoringException, and -4 when nothing was handled.
     */
    public static int undeployTargets(String appName, String targetsFileName, List targetDomains)
    {
    	if (isDebug)
        	logMessage("undeployTargets() AppName=" + appName + " targetsFileName=" + targetsFileName + " targetDomains=" + targetDomains);
    	
        int exitCode = -4;
    	
    	try
        {
        	Iterator domain_it = targetDomains.iterator();
        	while (domain_it.hasNext())
        	{
        		String hawkDomainTarget = (String)domain_it.next();
        		
        		HawkDomainTarget hdt = MonitoringAppDomain.instance().getHawkDomainTarget(hawkDomainTarget);
        		if (hdt != null)
        		{
        			logMessage("UnDeploying monitoring configurations from target domain " + hdt.getName() + "...");
        			
		            MonitoringApplication app = hdt.getMonitoringApplication(appName);
		            if (app == null)
		            {
		            	// invalid argument input error
		            	String msg = ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00026", 
		            			new String[] { appName, hdt.getName() });
		            	logMessage(msg);
		            	exitCode = -2;
		            	
		            	Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, msg, null);
		            	continue;
		            }
		            
		            // The targets file is read again for each domain, so each domain gets its own
		            // selection from the same file.
		            Map selectedMonConfigs = getTargets(targetsFileName, hawkDomainTarget);
		            // A null selection leaves the status unchanged for this domain, so the
		            // previous domain's value, or -4, stands unless a later domain sets one.
		            if (selectedMonConfigs != null)
		            {
		            	Iterator monConfIter = selectedMonConfigs.keySet().iterator();
		            	while (monConfIter.hasNext())
		            	{
		            		String confName = (String)monConfIter.next();
		            		// The configuration and target names come from the file and are looked
		            		// up by name on the stored application. Names that are not found there
		            		// are skipped.
		            		MonitoringConfiguration conf = app.getMonitoringConfiguration(confName);
		            		if (conf == null)
		            			continue;
		            		
		            		// The cast requires each value in the map to be an ArrayList; any
		            		// other list type throws ClassCastException here.
		            		ArrayList selectedTargets = (ArrayList)selectedMonConfigs.get(confName);
		            		Iterator iter = selectedTargets.iterator();
		            		while(iter.hasNext())
		            		{
		            			String targetName = (String)iter.next();
		            			
		            			MonitoringConfigurationTarget target = conf.getMonitoringConfigurationTarget(targetName);
		            			if (target == null)
		            				continue;
		            			
		            			// As with deploy, failures inside undeployTarget are logged there
		            			// and do not stop the loop.
		            			undeployTarget(app, conf, target);
		            		}
		            	}
		            	
		            	exitCode = 0;
		                    
		                logMessage(ResourceManager.getMessage("Info.tool.ConfigureMonitoring.10009"));
		            }
        		}
        	}
        }
        catch (MonitoringException ode)
        {
		    logMessage(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00021") + " " + ode.getMessage());
		    Logger.getLogger().debug("errorRole",  MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, 
		                              Logger.getExceptionStackTrace(ode), null);
		
		    exitCode = -3;
        }
        finally
        {
        	
        }
        
        return exitCode;
    }

    /**
     * Reverses deployTarget for one target that is enabled and marked deployed, then clears the
     * deployed flag through its own mutable app domain and commits. For schedules and rb-map it
     * sends a newly built empty Schedules or RBMap together with the target and application name.
     * Other configurations send the stored rulebase, with the agent type only for HAWK_AGENT_TYPE.
     */
    private static void undeployTarget(MonitoringApplication app, MonitoringConfiguration conf, MonitoringConfigurationTarget target)
    {
    	if (isDebug)
        	logMessage("undeployTarget() AppName=" + app.getName() + " target=" + target);
    	
        MutableDomain mutableDomain = null;
        try
        {
                // A target not marked deployed, or disabled, is skipped with a message and its
                // flag is left as it is.
                if(target.isEnabled() && target.isDeployed())
                {
                        if(conf.getName().equals("schedules"))
                        {
                                Schedules schedules = new Schedules();
                                if(schedules != null)
                                {
                                        MonitoringConfigurationDeployer.undeploySchedules(schedules, target, app.getName());
                                }
                        }
                        else if(conf.getName().equals("rb-map"))
                        {
                                RBMap rbMap = new RBMap();
                                if(rbMap != null)
                                {
                                        MonitoringConfigurationDeployer.undeployRBMap(rbMap, target, app.getName());
                                }
                        }
                        else
                        {
                                // If the application has no rulebase for this configuration,
                                // nothing is sent, but the deployed flag below is still cleared.
                                Rulebase rbs = app.getRulebase(conf);
                                if(rbs != null)
                                {
                                        if(conf.getConfigurationType().equals(MonitoringConfiguration.HAWK_AGENT_TYPE))
                                                MonitoringConfigurationDeployer.undeploy(MonitoringConfiguration.HAWK_AGENT_TYPE,  
                                                                rbs, target, app.getName());
                                        else
                                                MonitoringConfigurationDeployer.undeploy(null, rbs, target, app.getName());
                                }
                        }
                        mutableDomain =  MonitoringAppDomain.instance().getMutableAppDomain();
                        if (mutableDomain != null) 
                        {
	                        MutableMonitoringConfigurationTarget mutableTarget = 
	                        	MonitoringAppDomain.getMutableMonitoringConfigurationTarget(mutableDomain, target);
	                        mutableTarget.setDeployed(false);
	                        
	                        mutableDomain.commit();
	                        
	                        // Unlike deployTarget, the success line here is printed only after the
	                        // commit.
	                        logMessage(ResourceManager.getMessage("Info.tool.ConfigureMonitoring.10018", new String[] { target.getName() }));
                        }
                        else
                        {
                        	logMessage(ResourceManager.getMessage("Info.data.ConfigureMonitoring.00021"));
                        	Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, 
                        			ResourceManager.getMessage("Info.data.ConfigureMonitoring.00021"), null);
                        }
                }
                else
                {
                        logMessage(ResourceManager.getMessage("Info.tool.ConfigureMonitoring.10017", new String[] { target.getName() }));
                }
        }
        catch (MonitoringException e)
        {
                logMessage(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00021") + " " + e.getMessage());
                Logger.getLogger().debug("errorRole",  MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
        }
        catch (EntityInvalidSyntaxException e)
        {
                logMessage(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00022"));
                logMessage(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00021") + " " + e.getMessage());
                Logger.getLogger().debug("errorRole",  MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
        }
        finally
        {
	        if(mutableDomain != null) 
	        {
	        	mutableDomain.destroy();
	        }
        }
    }

    /**
     * Marks the named application for deletion on each target domain, committing after each one.
     * Returns 0 when the last handled domain succeeded, -2 when the application is missing there,
     * -12 at once when an application cannot be removed, -3 on errors, and -4 when no domain was
     * handled.
     */
    public static int deleteMonitoringApp(String monitoringApp, List targetDomains)
    {
    	if (isDebug)
        	logMessage("deleteMonitoringApp() monitoringApp=" + monitoringApp + " targetDomains=" + targetDomains);
    	
        int exitCode = -4;
        
        MutableDomain mutableDomain = null;
        try
        {
        	// A single mutable domain serves every domain in the loop and is destroyed once, in
        	// the finally block.
        	mutableDomain =  MonitoringAppDomain.instance().getMutableAppDomain();
        	
        	Iterator domain_it = targetDomains.iterator();
        	while (domain_it.hasNext())
        	{
        		String hawkDomainTarget = (String)domain_it.next();
        		
            	HawkDomainTarget hdt = MonitoringAppDomain.instance().getHawkDomainTarget(hawkDomainTarget);
            	if (hdt != null)
            	{
        			logMessage("Deleting monitoring application from target domain " + hdt.getName() + "...");
        			
	            	MonitoringApplication mapp = hdt.getMonitoringApplication(monitoringApp);
	            	if (mapp == null)
	            	{
	                	// invalid argument input error
	                	String msg = ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00026", 
	                			new String[] { monitoringApp, hdt.getName() });
	                	logMessage(msg);
	                	exitCode = -2;
	                	
	                	Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, msg, null);
	                	continue;
	            	}
	            	
	                // canBeRemoved is checked before any change for this domain. A false result
	                // returns -12 at once: later domains are left untouched, and deletions
	                // committed for earlier domains stay committed.
	                if(mapp.canBeRemoved())
	                {
	                	MutableMonitoringApplication mutableApp = 
	                		HawkDomainTargetImpl.getMutableMonitoringApplication(mutableDomain, mapp);
	                	
	                    // The mark is committed right away, so each domain's deletion is saved on
	                    // its own rather than at the end of the loop.
	                    MonitoringAppDomain.markForDeletion(mutableApp);
	                    mutableDomain.commit();
	
	                    exitCode = 0;
	                    
	                    logMessage(ResourceManager.getMessage("Info.tool.ConfigureMonitoring.10011"));
	                }
	                else
	                {
	                	logMessage(ResourceManager.getMessage("Info.data.ConfigureMonitoring.00020"));
	                	return -12;
	                }
            	}
        	}
        }
        catch (MonitoringException ode)
        {
            logMessage(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00021") + " " + ode.getMessage());
            Logger.getLogger().debug("errorRole",  MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER,
                                  Logger.getExceptionStackTrace(ode), null);

            exitCode = -3;
        }
        catch (EntityInvalidSyntaxException eise)
        {
            logMessage(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00022"));
            logMessage(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00021") + " " + eise.getMessage());
            Logger.getLogger().debug("errorRole",  MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER,
                                  Logger.getExceptionStackTrace(eise), null);

            exitCode = -3;
        }
        finally
        {
	        if(mutableDomain != null) 
	        {
	        	mutableDomain.destroy();
	        }
        }

        return exitCode;
    }

    /**
     * Builds one command instance and runs the fixed sequence. parse and parseCredential sit
     * outside the try, so an exception from them leaves task without calling destroy. An exception
     * from init or action is printed and the status stays 0. destroy runs after them unless the
     * process has already exited.
     */
    public static int task(String[] argv)
    {
        int code = 0;

        MonitoringArchiveCommand parser = new MonitoringArchiveCommand();
        
        // parse must run first, since -cred, -user and -pw fill the fields that parseCredential
        // completes.
        parser.parse(argv);
        parser.parseCredential();

        try
        {
            // Any failure in init either exits the process or throws to the catch below, so action
            // runs only after init has completed.
            parser.init();
            code = parser.action();
        }
        catch (Exception aex)
        {
            aex.printStackTrace();
        }
        finally
        {
            parser.destroy();
        }

        return code;
    }

    /**
     * Checks the target domains against the running monitor, then validates the arguments the
     * chosen action needs and calls its static method, returning that method's status. Missing
     * arguments end the process with status -1 after that action's usage text. An Exception from
     * the action becomes -3 and any other Throwable -4.
     */
    public int action()
    {
        int errorCode = 0;

        try
        {
        	
        	//=== filter out all the invalid domains and ignore it ===
        	List invalidDomains = new ArrayList();
        	Iterator itTargetDomains = mTargetDomains.iterator();
        	while(itTargetDomains.hasNext())
        	{
        		String hawkDomainTarget = (String)itTargetDomains.next();
        		boolean found = false;
        		
                // Status 1 ends the process when the monitor is not available, for example because
                // initHawkMonitor swallowed a startup failure.
                if(HawkMonitor.instance() == null)
                {
                        String msg = "Warning! HawkMonitor.instance() return null.";
                        Logger.getLogger().debug("warnRole",  MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, msg, null);
                        System.exit(1);
                }
                
                Iterator it = HawkMonitor.instance().getAllHawkDomains();
                while(it.hasNext())
                {
                        HawkDomain hd = (HawkDomain)it.next();
                        // Matching ignores case, so 'hawkdomain1' matches a monitor domain named
                        // 'HawkDomain1', but the list keeps the spelling the user gave.
                        if(hawkDomainTarget.equalsIgnoreCase(hd.getHawkDomainName()))
                        {
                            found = true;
                            break;
                        }
                }
        		if (found == false)
        		{
        			invalidDomains.add(hawkDomainTarget);
        			String msg = "Warning! Ignore invalid domain " + hawkDomainTarget;
        			logMessage(msg);
        			Logger.getLogger().debug("warnRole",  MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, msg, null);
        		}
        	}

        	// remove the invalid domains in the list of the final targets list
        	Iterator itInvalidDomains = invalidDomains.iterator();
        	// Invalid names are collected first and removed in a second pass, because removing
        	// from an ArrayList while its iterator is open makes the next call to next() throw
        	// ConcurrentModificationException.
        	while(itInvalidDomains.hasNext())
        	{
        		String invalidDomain = (String)itInvalidDomains.next();
        		mTargetDomains.remove(invalidDomain);
        	}

            if(mAction == UPLOAD)
            {
                if(mMonitoringArchiveUrl == null || mMonitoringArchiveUrl.length() == 0)
                {
                    // destroy runs before exit because System.exit ends the process without
                    // running the finally block in task.
                    destroy();
                    exit(ResourceManager.getMessage("Info.data.ConfigureMonitoring.00024"), UPLOAD,
                         -1);
                }
                else
                {
                    errorCode = uploadMarFile(mMonitoringArchiveUrl, mTargetDomains);
                }
            }
            else if(mAction == GET_TARGETS)
            {
                if(mMonitoringAppName == null || mMonitoringAppName.length() == 0)
                {
                    destroy();
                    exit(ResourceManager.getMessage("Info.data.ConfigureMonitoring.00022"), GET_TARGETS,
                         -1);
                }
                else
                {
                    errorCode = getTargetsToXmlFile(mMonitoringAppName, mTargetDomains);
                }
            }
            else if(mAction == DEPLOY)
            {
                if(mMonitoringAppName == null || mMonitoringAppName.length() == 0)
                {
                    destroy();
                    exit(ResourceManager.getMessage("Info.data.ConfigureMonitoring.00022"), DEPLOY,
                         -1);
                }
                else if(mTargets == null || mTargets.length() == 0)
                {
                    destroy();
                    exit(ResourceManager.getMessage("Info.data.ConfigureMonitoring.00023"), DEPLOY,
                         -1);
                }
                else
                {
                    errorCode = deployConfiguredTargets(mMonitoringAppName, mTargets, mTargetDomains);
                }
            }
            else if(mAction == UNDEPLOY)
            {
                if(mMonitoringAppName == null || mMonitoringAppName.length() == 0)
                {
                    destroy();
                    exit(ResourceManager.getMessage("Info.data.ConfigureMonitoring.00022"), UNDEPLOY,
                         -1);
                }
                else if(mTargets == null || mTargets.length() == 0)
                {
                    destroy();
                    exit(ResourceManager.getMessage("Info.data.ConfigureMonitoring.00023"), UNDEPLOY,
                         -1);
                }
                else
                {
                    errorCode = undeployTargets(mMonitoringAppName, mTargets, mTargetDomains);
                }
            }
            else if(mAction == DELETE)
            {
                if(mMonitoringAppName == null || mMonitoringAppName.length() == 0)
                {
                    destroy();
                    exit(ResourceManager.getMessage("Info.data.ConfigureMonitoring.00022"), DELETE,
                         -1);
                }
                else
                {
                    errorCode = deleteMonitoringApp(mMonitoringAppName, mTargetDomains);
                }
            }
        }
        catch (Exception ex)
        {
            // Unchecked exceptions that the action methods do not catch themselves arrive here and
            // give -3.
            String msg = "Error. " + ex.getMessage() ;
            logMessage(msg);
            errorCode = -3;

            Logger.getLogger().debug("errorRole",  MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER,
                                     Logger.getExceptionStackTrace(ex), null);
        }
        catch (Throwable t)
        {
            String msg = "Error. " + t.getMessage() ;
            logMessage(msg);
            errorCode = -4;

            Logger.getLogger().debug("errorRole",  MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER,
                                     Logger.getExceptionStackTrace(t), null);
        }

        return errorCode;
    }

    
    //----------------------------------------------------------------------
    //---------- Argument parsing
    public void parse(String[] argv)
    {
        // Arguments are pushed last to first, so the top of the stack is argv[0]. For ['-upload',
        // '-mar', 'a.mar'] the pops yield '-upload', then '-mar', then 'a.mar' as its value.
        Stack stack = new Stack();
        boolean printHelp = false;

        for(int i = argv.length-1; i >= 0; --i)
        {
            stack.push(argv[i]);
        }
        
        // no arguments is same as usage
        if(stack.isEmpty())
        {
            // An empty command line prints the general usage; usage() itself ends the process with
            // status 0.
            exit(null, USAGE, 0);
        }
        
        while( !stack.isEmpty() )
        
        {
            // Peeked before popping so the error message can quote the token. Every token read
            // here must start with '-', because option values are consumed inside their own
            // branches.
            String arg = (String) stack.peek();
            if(arg.startsWith("-") != true)
            {
                exit(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00035", new String[] { arg }),
                        mAction, -1);
            }

            stack.pop();

            //----------------------------------------------------------------------
            //---------- Parse Action
            // usage
            if (arg.equalsIgnoreCase("-?") || arg.equalsIgnoreCase("-help"))
            {
                // '-?' on its own prints the general usage. When an action flag follows, as in '-?
                // -deploy', that flag prints its own usage text and exits with 0 instead of
                // running.
                printHelp = true;
                if (stack.isEmpty())
                    exit(null, USAGE, 0);
            }
            // upload
            else if (arg.equalsIgnoreCase("-upload"))
            {
                isReadOnlyAction = false;
                mAction = UPLOAD;
                
                if (printHelp) exit(null, UPLOAD, 0);
            }
            // deploy
            else if (arg.equalsIgnoreCase("-deploy"))
            {
                isReadOnlyAction = false;
                mAction = DEPLOY;
                
                if (printHelp) exit(null, DEPLOY, 0);
            }
            // undeploy
            else if (arg.equalsIgnoreCase("-undeploy"))
            {
                isReadOnlyAction = false;
                mAction = UNDEPLOY;
                
                if (printHelp) exit(null, UNDEPLOY, 0);
            }
            // delete
            else if (arg.equalsIgnoreCase("-delete"))
            {
                isReadOnlyAction = false;
                mAction = DELETE;
                
                if (printHelp) exit(null, DELETE, 0);
            }
            // gettargets
            else if (arg.equalsIgnoreCase("-gettargets"))
            {
                isReadOnlyAction = true;
                mAction = GET_TARGETS;

                if (printHelp) exit(null, GET_TARGETS,
                    0);
            }

            //----------------------------------------------------------------------
            //---------- Parse Common Arguments
            // domain
            else if (arg.equalsIgnoreCase("-domain"))
            {
                // Each value-taking option fails with status -1 when it is last on the line or its
                // value is a reserved keyword. Otherwise the next token is taken as the value even
                // if it starts with '-'.
                if (stack.isEmpty() || reservedKeywords.contains(stack.peek()))
                {
                    exit(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00001"),
                         mAction, -1);
                }
                mDomainName = (String)stack.pop();
            }
            // mar
            else if (arg.equalsIgnoreCase("-mar"))
            {
                if (stack.isEmpty() || reservedKeywords.contains(stack.peek()))
                {
                    exit(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00002"),
                         mAction, -1);
                }
                mMonitoringArchiveUrl = (String)stack.pop();
            }
            // user
            else if (arg.equalsIgnoreCase("-user"))
            {
                if (stack.isEmpty() || reservedKeywords.contains(stack.peek()))
                {
                    exit(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00003"),
                         mAction, -1);
                }
                mUser = (String)stack.pop();
            }
            // pw
            else if (arg.equalsIgnoreCase("-pw"))
            {
                if (stack.isEmpty() || reservedKeywords.contains(stack.peek()))
                {
                    exit(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00004"),
                         mAction, -1);
                }
                mPassword = (String)stack.pop();
            }
            // user credential
            else if (arg.equalsIgnoreCase("-cred"))
            {
                if (stack.isEmpty() || reservedKeywords.contains(stack.peek()))
                {
                    exit(ResourceManager.getMessage("Error.tool.ConfigurationManagement.00015"),
                            mAction, -1);
                }
                mCredUrl = (String)stack.pop();
            }

            //----------------------------------------------------------------------
            //---------- Parse Others Arguments
            // targets
            else if(arg.equalsIgnoreCase("-targets"))
            {
                if (stack.isEmpty() || reservedKeywords.contains(stack.peek()))
                {
                    exit(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00005"),
                         mAction, -1);
                }
                mTargets = (String)stack.pop();
            }
            // monitoringAppName
            else if(arg.equalsIgnoreCase("-monitoringAppName"))
            {
                if (stack.isEmpty() || reservedKeywords.contains(stack.peek()))
                {
                    exit(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00006"),
                         mAction, -1);
                }
                mMonitoringAppName = (String)stack.pop();
            }
            // service
            else if(arg.equalsIgnoreCase("-service"))
            {
                if (stack.isEmpty() || reservedKeywords.contains(stack.peek()))
                {
                    exit(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00007"),
                         mAction, -1);
                }
                mService = (String)stack.pop();
            }
            // targetDomains
            else if(arg.equalsIgnoreCase("-targetDomains"))
            {
                if (stack.isEmpty() || reservedKeywords.contains(stack.peek()))
                {
                    exit(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00007"),
                         mAction, -1);
                }
                String targetDomainsString = (String)stack.pop();
                
                // The value is split on commas and appended, so '-targetDomains "d1,d2"' adds d1
                // and d2. Repeating the option adds more names rather than replacing the earlier
                // ones.
                String[] targetDomainsArray = Text.cut(targetDomainsString, ",");
                
                for (int i=0; i<targetDomainsArray.length; i++)
                {
                	mTargetDomains.add(targetDomainsArray[i]);
                }
            }
            // init time
            else if (arg.equalsIgnoreCase("-initTime"))
            {
            	if (stack.isEmpty() || reservedKeywords.contains(stack.peek()))
                {
                    exit(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00007"),
                         mAction, -1);
                }
            	// Parsed as a decimal long; a non-numeric value throws NumberFormatException,
            	// which neither parse nor task catches.
            	mInitTime = new Long((String)stack.pop());
            	
            	if (isDebug)
                	logMessage(String.format("Provided Initialization time : [%d] seconds", mInitTime));
            }
            // debug enabled
            else if(arg.equalsIgnoreCase("-debug"))
            {
            	// Sets the shared static flag, so it takes effect for the rest of parsing and for
            	// every static method called later.
            	MonitoringArchiveCommand.isDebug = true;
            	logMessage("DEBUG mode is enabled!");
            }
        }

        if (isDebug)
        	logMessage("Provided Arguments : " + Arrays.asList(argv));
        
        // Tokens starting with '-' that match no branch above are dropped without a message. This
        // point is reached with no action flag when the input is, for example, only '-domain d';
        // it prints the message and the general usage, and usage() ends the process with status 0.
        if(mAction == USAGE)
        {
            exit(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00033"), USAGE,
                0);
        }
    }

    private void parseCredential()
    {
    	// Fills mUser and mPassword from the -cred properties file, with -user and -pw taking
    	// priority over the file. A missing file is ignored. A read failure is logged, and because
    	// the Properties object then stays empty, neither field is filled from the file.
    	if (isDebug)
    		logMessage("Parsing user credentials..");
    	
        if(mCredUrl != null)
        {
            File f = new File(mCredUrl);
            if(f.exists())
            {
                FileInputStream fis = null;
                Properties prop = new Properties();

                try
                {
                    fis = new FileInputStream(f);
                    prop.load(fis);
                }
                catch (IOException ioe)
                {
                    logMessage(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00027"));
                    logMessage(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00021") + " " + ioe.getMessage());
                    Logger.getLogger().debug("errorRole",  MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, 
                                             Logger.getExceptionStackTrace(ioe), null);
                }
                finally
                {
                    if(fis != null)
                    {
                        try 
                        {
                            fis.close();
                        }
                        catch(IOException e) {}
                    }
                }

                if(mUser == null)
                {
                    mUser = prop.getProperty("user");
                }
                if(mPassword == null)
                {
                    mPassword = prop.getProperty("pw");
                }

                // Trimming happens only inside the file branch. Values from the file, and
                // command-line values when -cred names an existing file, lose surrounding spaces;
                // without such a file the command-line values are used as given.
                if (mUser != null)
                {
                    mUser = mUser.trim();
                }

                if(mPassword != null)
                {
                    mPassword = mPassword.trim();
                }
            }
        }
        
        if (isDebug)
        	logMessage("Parsing user credentials done. user=" + mUser);
    }

    private void init()
    {
        // Binds the domain name, checks that both domains are installed, authenticates, checks
        // Write permission on the monitoring console, opens the admin context, settles
        // mTargetDomains and starts the monitor. Exit statuses: -12 with no -domain, -15 when a
        // domain is not installed, -14 for missing credentials, a failed login or missing
        // permission, and -4 for other failures inside the try.
        logMessage(ResourceManager.getMessage("Info.tool.ConfigureMonitoring.00008"));

        if(mDomainName == null)
        {
            String msg = ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00028");
            Logger.getLogger().debug("errorRole",  MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, msg, null);
            logMessage(msg);
            System.exit(-12);
        }
        else
        {
	        logMessage("Looking for domain=" + mDomainName);
	        SystemEnvironment.setDomainName(mDomainName);
	        
	        if (!AdministrationDomain.isInstalled(isReadOnlyAction) || !AuthorizationDomain.isInstalled(isReadOnlyAction)) 
	        {
	            String msg = ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00034", new String[] { mDomainName });
	            Logger.getLogger().debug("errorRole",  MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, msg, null);
	            logMessage(msg);
	            System.exit(-15);
	        }
	        
	        try
	        {
	            // The login block runs only while no context is open.
	            if (mContext == null)
	            {
	                if (mUser != null && mPassword != null)
	                {
	                    // Passwords are handled by prefix. Text starting with '#!' goes through
	                    // ConvertText.convertFrom. Text starting with a single '#' has its
	                    // remainder decoded by the security library and read as UTF-8; because
	                    // '#!' is tested first, it never reaches this decoding. Anything else is
	                    // used as given.
	                    if (mPassword.startsWith ("#!"))
	                    {
	                        mAc = new UserContext(mUser, new PasswordCredential(ConvertText.convertFrom(mPassword)));
	                    }
	                    else
	                    {
	                        if (mPassword.startsWith("#"))
	                        {
	                            byte enc1 []= ObfuscationEngine.DeObfuscate(mPassword.substring(1).getBytes());
	                            mPassword = new String(enc1, "UTF-8");
	                        }
	                        mAc = new UserContext(mUser, new PasswordCredential(new String(mPassword).toCharArray()));
	                        // Only the branch for passwords without the '#!' prefix hands the user
	                        // name and the resulting password to BaseRemoteRepoInstance.
	                        BaseRemoteRepoInstance.setLoginUser(mUser);
	                        BaseRemoteRepoInstance.setLoginPs(mPassword);
	                    }
	
	                    if (mAc.isAuthenticated())
	                    {
	                        boolean consoleAuthorized = false;
	                        // Scans the administration domain's console descriptors for the
	                        // monitoring console; the Write check below is required for every
	                        // action, including -gettargets.
	                        List descriptors = ConsoleFactory.getAllConsoleDescriptors(AdministrationDomain.instance());
	                        Iterator descIter = descriptors.iterator();
	                        ConsoleDescriptor consoleDesc = null;
	                        while (descIter.hasNext())
	                        {
	                            ConsoleDescriptor desc = (ConsoleDescriptor) descIter.next();
	                            // The loop stops at the first descriptor named
	                            // "MonitoringConsole". If none matches, consoleDesc stays null
	                            // and the permission check below fails.
	                            if (desc.getName().equals(MONITORING_MANAGEMENT_CONSOLE_DESCRIPTOR_NAME))
	                            {
	                                consoleDesc = desc;
	                                break;
	                            }
	                        }
	                        
	                        if (consoleDesc != null && AuthorizationDomain.instance().isAuthorized(consoleDesc.getAuthorizable(), "Write", mAc))
	                        {
	                            consoleAuthorized = true;
	                        }
	                        
	                        if (!consoleAuthorized)
	                        {
	                            String msg = ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00037");
	                            logMessage(msg);
	                            System.exit(-14);
	                        }
	                    }
	                    else
	                    {
	                        String msg = ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00032");
	                        logMessage(msg);
	                        System.exit(-14);
	                    }
	                }
	                else
	                {
	                    String msg = ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00036");
	                    logMessage(msg);
	                    System.exit(-14);
	                }
	
	                // Opens the admin context with up to two attempts; initContext decides which
	                // failures are retried.
	                initContext(2);
	            }
	            
	            // Target domains are chosen in this order: the -targetDomains list, then the
	            // domains listed in the targets file, then the admin domain's own name. With
	            // neither -targetDomains nor -targets, the list holds just that one name.
	            if (mTargetDomains.size() == 0)
	            {
	            	// no target domains provided via command line argument
	            	// try getting it from the targets file
	            	if (mTargets != null && mTargets.length() != 0)
	            	{
	            		List retList = UpdateTargets.getHawkDomains(mTargets);
	            		if (retList != null && retList.size() != 0)
	            		{
	            			// The list read from the file replaces the field's list object, so
	            			// later additions and removals go to that list.
	            			mTargetDomains = retList;
	            		}
	            		else
	            		{
	            			// no Hawk Domains defined in targets file. 
	            			// so just set it to the Admin Domain local name
	            			mTargetDomains.add(MonitoringAppDomain.getAdminDomainName());
	            		}
	            	}
	            	else
	            	{
	            		// just set it to the Admin Domain local name
	            		mTargetDomains.add(MonitoringAppDomain.getAdminDomainName());
	            	}
	            }

	            // Runs last because HawkMonitor.init takes mTargetDomains as it has just been
	            // settled.
	            initHawkMonitor();
	        }
	        catch (AuthenticationException ae)
	        {
	            String msg = ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00032");
	            Logger.getLogger().debug("errorRole",  MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER,
	                Logger.getExceptionStackTrace(ae), null);
	            logMessage(msg);
	            // Authentication and security failures share status -14 with the login checks
	            // above.
	            System.exit(-14);
	        }
	        catch (AXSecurityException ae)
	        {
	            String msg = ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00032");
	            Logger.getLogger().debug("errorRole",  MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER,
	                Logger.getExceptionStackTrace(ae), null);
	            logMessage(msg);
	            System.exit(-14);
	        }
	        catch (Throwable t)
	        {
	            logMessage(ResourceManager.getMessage("Error.tool.ConfigureMonitoring.00021") + " " + t.getMessage());
	            Logger.getLogger().debug("errorRole",  MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(t), null);
	            // Any other failure inside the setup block ends the process with status -4 after
	            // its message is printed.
	            System.exit(-4);
	        }
        }
    	
        RVRepoInstance.setDefaultRVParameters(mDomainName != null);
        logMessage(ResourceManager.getMessage("Info.tool.ConfigureMonitoring.00009"));
    }

    // retry context creation if needed
    private void initContext(int retryTimes)
    {
        // Calls AdministrationDomain.instance up to retryTimes times. A retry happens only for an
        // EntityStoreException whose cause is an OperationFailedException whose text contains ' is
        // not found ' at an index above 0; it is rethrown on the last attempt, and any other
        // EntityStoreException is rethrown at once. For example, if attempt i = 0 fails with that
        // cause, the failure is swallowed and attempt i = 1 sets mContext. A success does not end
        // the loop, so a later attempt's result replaces mContext.
        for (int i = 0; i < retryTimes; i++)
        {
            try
            {
                mContext = AdministrationDomain.instance(mAc);
            }
            catch (EntityStoreException e)
            {
                if (e.getCause() instanceof OperationFailedException && e.getCause().toString().indexOf(" is not found ") > 0)
                {
                    if (i == (retryTimes - 1))
                        throw e;
                }
                else
                {
                    throw e;
                }
            }
        }
    }

    //----------------------------------------------------------------------
    //---------- Usage methods
    private void usage()
    {
        // Prints the general help listing the five actions and ends the process with status 0, so
        // for USAGE the System.exit call in exit() is not reached.
        logMessage(ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11000") + ":   ConfigureMonitoring [options] [args...]");
        logMessage("         (" + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11001") + ")");
        // Outside Windows the example quotes -?, since shells such as bash may expand ? as a
        // filename wildcard.
        if(System.getProperty("os.name").toLowerCase().indexOf("win") < 0)
        {
        	logMessage("    " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11002") + "   ConfigureMonitoring \"-?\" [options]");
        }
        else
        {
        	logMessage("    " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11002") + "   ConfigureMonitoring -? [options]");
        }
        
        logMessage("         (" + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11003") + ")");
        logMessage(LINE_SEPARATOR);
        logMessage(ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11004"));
        logMessage("   -upload        " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11005"));
        logMessage("   -getTargets    " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11006"));
        logMessage("   -deploy        " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11007"));
        logMessage("   -undeploy      " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11008"));
        logMessage("   -delete        " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11009"));

        System.exit(0);
    }

    private void usageUpload()
    {
        // The per-action help texts print and return; exit() then ends the process with its error
        // code.
        logMessage(ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11000") + ":  ConfigureMonitoring -upload -mar <monitoring_archive> -domain <domain> [-user <user> -pw <password>] [-cred <cred>] [-targetDomains <target_domains>]");
        logMessage("        (" + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11021") + ")");
        logMessage(LINE_SEPARATOR);
        logMessage(ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11020") + ":");
        logMessage("<monitoring_archive>      " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11023"));
        logMessage("<domain>       " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11024"));
        logMessage("<user>         " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11025"));
        logMessage("               " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11026"));
        logMessage("<password>     " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11027"));
        logMessage("               " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11028"));
        logMessage("<cred>         " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11041"));
        logMessage("               " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11042"));
        logMessage("               " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11043"));
        logMessage("<target_domains>         " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11044"));
        logMessage(LINE_SEPARATOR);
        logMessage(ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11040") + ":");
        logMessage("ConfigureMonitoring -upload -mar myTest.mar -user user1 -pw user1 -domain adminDomain -targetDomains \"hawkDomain1,hawkDomain2\"");
    }

    private void usageGetTargets()
    {
        // Lists <init_time> although the command line shown does not include -initTime; parse
        // accepts -initTime for every action.
        logMessage(ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11000") + ":  ConfigureMonitoring -getTargets -monitoringAppName <monitoring_app> -domain <domain> [-user <user> -pw <password>] [-cred <cred>] [-targetDomains <target_domains>]");
        logMessage("        (" + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11022") + ")");
        logMessage(LINE_SEPARATOR);
        logMessage(ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11020") + ":");
        logMessage("<monitoring_app>      " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11029"));
        logMessage("<domain>       " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11024"));
        logMessage("<user>         " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11025"));
        logMessage("               " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11026"));
        logMessage("<password>     " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11027"));
        logMessage("               " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11028"));
        logMessage("<cred>         " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11041"));
        logMessage("               " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11042"));
        logMessage("               " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11043"));
        logMessage("<target_domains>         " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11044"));
        logMessage("<init_time>         " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11045"));
        logMessage(LINE_SEPARATOR);
        logMessage(ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11040") + ":");
        logMessage("ConfigureMonitoring -getTargets -monitoringAppName myTest -user user1 -pw user1 -domain adminDomain -targetDomains \"hawkDomain1,hawkDomain2\" -initTime 60");
    }

    private void usageDeploy()
    {
        logMessage(ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11000") + ":  ConfigureMonitoring -deploy -monitoringAppName <monitoring_app> -targets <targets_file> -domain <domain> [-user <user> -pw <password>] [-cred <cred>] [-targetDomains <target_domains>]");
        logMessage("        (" + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11030"));
        logMessage("");
        logMessage(ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11020") + ":");
        logMessage("<monitoring_app>          " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11029"));
        logMessage("<domain>       " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11024"));
        logMessage("<targets_file> " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11031"));
        logMessage("<user>         " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11025"));
        logMessage("               " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11026"));
        logMessage("<password>     " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11027"));
        logMessage("               " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11028"));
        logMessage("<cred>         " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11041"));
        logMessage("               " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11042"));
        logMessage("               " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11043"));
        logMessage("<target_domains>         " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11044"));
        logMessage("<init_time>         " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11045"));
        logMessage(LINE_SEPARATOR);
        logMessage(ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11040") + ":");
        logMessage("ConfigureMonitoring -deploy -monitoringAppName myMonitoringApp -targets c:\\test\\myMonitoringApp-targets.xml -user user1 -pw user1 -domain adminDomain -targetDomains \"hawkDomain1,hawkDomain2\" -initTime 60");
    }

    private void usageUndeploy()
    {
        logMessage(ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11000") + ":  ConfigureMonitoring -undeploy -monitoringAppName <monitoring_app> -targets <targets_file> -domain <domain> [-user <user> -pw <password>] [-cred <cred>] [-targetDomains <target_domains>]");
        logMessage("        (" + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11032") + ")");
        logMessage(LINE_SEPARATOR);
        logMessage(ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11020") + ":");
        logMessage("<monitoring_app>" + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11029"));
        logMessage("<domain>       " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11024"));
        logMessage("<targets_file> " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11031"));
        logMessage("<user>         " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11025"));
        logMessage("               " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11026"));
        logMessage("<password>     " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11027"));
        logMessage("               " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11028"));
        logMessage("<cred>         " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11041"));
        logMessage("               " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11042"));
        logMessage("               " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11043"));
        logMessage("<target_domains>         " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11044"));
        logMessage("<init_time>         " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11045"));
        logMessage(LINE_SEPARATOR);
        logMessage(ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11040") + ":");
        logMessage("ConfigureMonitoring -undeploy -monitoringAppName myMontiroingApp -targets c:\\test\\myMonitoringApp-targets.xml -user user1 -pw user1 -domain adminDomain -targetDomains \"hawkDomain1,hawkDomain2\" -initTime 60");
    }

    private void usageDelete()
    {
        // Shows no -targets argument, since deleteMonitoringApp acts on the whole application per
        // domain and reads no targets file.
        logMessage(ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11000") + ":  ConfigureMonitoring -delete -monitoringAppName <monitoring_app> -domain <domain> [-user <user> -pw <password>] [-cred <cred>] [-targetDomains <target_domains>]");
        logMessage("        (" + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11033") + ")");
        logMessage(LINE_SEPARATOR);
        logMessage(ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11020") + ":");
        logMessage("<monitoring_app>" + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11029"));
        logMessage("<domain>       " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11024"));
        logMessage("<user>         " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11025"));
        logMessage("               " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11026"));
        logMessage("<password>     " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11027"));
        logMessage("               " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11028"));
        logMessage("<cred>         " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11041"));
        logMessage("               " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11042"));
        logMessage("               " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11043"));
        logMessage("<target_domains>         " + ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11044"));
        logMessage(LINE_SEPARATOR);
        logMessage(ResourceManager.getMessage("Info.tool.ConfigureMonitoring.11040") + ":");
        logMessage("ConfigureMonitoring -delete -monitoringAppName myApp -user user1 -pw user1 -domain adminDomain -targetDomains \"hawkDomain1,hawkDomain2\"");
    }

    private void exit(String msg, int action, int errorCode)
    {
        // Prints the optional message between separator lines, then the usage text for the given
        // action, then ends the process with errorCode. For USAGE the process ends inside usage()
        // with status 0 instead.
        if (msg != null)
        {
            logMessage(LINE_SEPARATOR);
            logMessage(msg);
            logMessage(LINE_SEPARATOR);
        }
        switch (action)
        {
            case USAGE:
                usage();
                break;
            case UPLOAD:
                usageUpload();
                break;
            case GET_TARGETS:
                usageGetTargets();
                break;
            case DEPLOY:
                usageDeploy();
                break;
            case UNDEPLOY:
                usageUndeploy();
                break;
            case DELETE:
                usageDelete();
                break;
            default:
                break;
        }
        System.exit(errorCode);
    }

    //----------------------------------------------------------------------
    //---------- Finalize object
    private void destroy() 
    {
        // Can be called more than once: after the first call mContext is null, so action's call
        // before exit and the finally block in task do not release the context twice.
        if(mContext != null) 
        {
        	mContext.destroy();
        }
        mContext = null;
    }

    //----------------------------------------------------------------------
    //---------- Helper methods
    public static void logMessage(String message)
    {
        // All user-facing output, errors included, goes to standard output; the Logger calls
        // elsewhere write stack traces and warnings at debug level only.
        System.out.println(message);
    }
    
    //----------------------------------------------------------------------
    private static final String LINE_SEPARATOR =
        System.getProperty("line.separator");
}
