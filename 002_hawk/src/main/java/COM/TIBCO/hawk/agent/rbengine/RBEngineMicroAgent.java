/*
 * Runs a rulebase engine as a microagent. At construction it picks one configuration mode (an
 * auto-config directory, else a list of repositories with an optional local cache, else a list of
 * filesystem paths) and builds ordered config sources for it. It then starts a background thread
 * that, after a delay, loads schedules, the rulebase map and rulebases from those sources. Remote
 * callers reach the engine through invokeMethod, which dispatches by method name to loaders,
 * queries, alert suspension, variable updates, operator evaluation and email sending. Engine
 * events come back through the listener callbacks and are forwarded as asynchronous data to the
 * subscriptions recorded by startSubscription. _rbLoaded doubles as the lock that keeps the engine
 * and the load table in step, while _rbRequested is a queue that the startup thread drains.
 */
package COM.TIBCO.hawk.agent.rbengine;

import COM.TIBCO.hawk.agent.macollection.LocalMicroAgentServer;
import COM.TIBCO.hawk.agent.macollection.MicroAgent;
import COM.TIBCO.hawk.agent.source.Auto;
import COM.TIBCO.hawk.agent.source.Path;
import COM.TIBCO.hawk.agent.source.Repository;
import COM.TIBCO.hawk.agent.source.Source;
import COM.TIBCO.hawk.agent.source.SourceException;
import COM.TIBCO.hawk.agent.source.SourceTimeout;
import COM.TIBCO.hawk.config.rbengine.RBEConfigObject;
import COM.TIBCO.hawk.config.rbengine.RBEConfigObjectException;
import COM.TIBCO.hawk.config.rbengine.rbmap.RBMap;
import COM.TIBCO.hawk.config.rbengine.rbmap.RBMapXML;
import COM.TIBCO.hawk.config.rbengine.rulebase.Operator;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException;
import COM.TIBCO.hawk.config.rbengine.rulebase.RuleDataContext;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;
import COM.TIBCO.hawk.config.rbengine.rulebase.RulebaseXML;
import COM.TIBCO.hawk.config.rbengine.schedule.Schedule;
import COM.TIBCO.hawk.config.rbengine.schedule.Schedules;
import COM.TIBCO.hawk.config.rbengine.schedule.SchedulesXML;
import COM.TIBCO.hawk.config.rbengine.util.MicroAgentDescriptorXML;
import COM.TIBCO.hawk.console.nest.agent.AgentConfiguration;
import COM.TIBCO.hawk.talon.Agent;
import COM.TIBCO.hawk.talon.CompositeData;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.MicroAgentServer;
import COM.TIBCO.hawk.talon.TabularData;
import COM.TIBCO.hawk.util.email.EmailAddress;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import com.tibco.security.ObfuscationEngine;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TooManyListenersException;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.event.TransportAdapter;
import javax.mail.event.TransportEvent;
import javax.mail.event.TransportListener;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

/**
 * Implements the engine callbacks itself, so this one instance is what gets registered with the
 * engine as alert-count, alert-posted, alert-cleared and rule-data listener. It is also the
 * Runnable run by the startup thread that the constructor launches as its very last step.
 */
public class RBEngineMicroAgent extends MicroAgent implements Runnable,
								      AlertCountListener,
								      AlertPostedListener,
								      AlertClearedListener,
                                                                      RuleDataListener {
    /**
     * Class name used as the category for every log call in this class, including the calls made
     * from the inner classes.
     */
    public static String CNAME = RBEngineMicroAgent.class.getName();

    /**
     * Public static switch, so it applies to every instance; when true, the debug-level log calls
     * guarded by it are made.
     */
    public static boolean DEBUG = false;

    /**
     * Engine created in the constructor; every load, unload, query, suspension and listener
     * registration in this class goes through it.
     */
    private RBEngine _rbEngine;
    /**
     * Starts as an empty map so getRBMap always has something to serialize; it is replaced only
     * when the manual startup finds a rulebase map in a source.
     */
    private RBMap _rbmap;
    /**
     * Load record for the rulebase map. It stays null until a map is loaded, and purgeCache treats
     * that null as permission to delete cached map entries.
     */
    private ConfigInfo _rbmapInfo;
    /**
     * Load record for the schedules, set by either startup path and by setSchedules. While it is
     * null, purgeCache deletes cached schedules and processAutoConfigSource tries to load
     * schedules again.
     */
    private ConfigInfo _schedulesInfo = null;

    /**
     * Microagent server passed to the constructor; evaluateOperator uses it to look up other
     * microagents and invoke methods on them.
     */
    private MicroAgentServer _tmas;
    private AgentConfiguration _agentConfig;

    /**
     * Holds only the first onAlertCount subscription; later ones that arrive while this is set are
     * not recorded (see startSubscription).
     */
    private MethodSubscription _alertCountSubscription;

    /**
     * Holds one subscription per rulebase name for onAlertCountForRulebase; a new subscription for
     * a name already present replaces the earlier one. Being a concurrent map, it can be read by
     * onAlertCountStatsForRuleBase while startSubscription and stopSubscription change it.
     */
    private Map<String, MethodSubscription> _alertCountForRulebaseSubscription = new ConcurrentHashMap<String, MethodSubscription>();

    /**
     * Like _alertCountSubscription, each of these holds at most one subscription, the first one
     * started for its method.
     */
    private MethodSubscription _alertPostedSubscription;
    private MethodSubscription _alertClearedSubscription;
    private MethodSubscription _ruleDataSubscription;

    // used in automatic configuration mode
    String _autoConfigDir = null;

    // if not in auto config mode, repository is used first
    Vector _repositoryPath = null;
    /**
     * Directory of the repository cache. When it is set, a cache source is appended after all
     * repositories, and run() calls purgeCache once after ten minutes.
     */
    String _repositoryCache = null;
    /**
     * Cache source built from _repositoryCache. Its underlying Auto source is also passed to each
     * Repository constructor, and it is flagged as an emergency source so that any object read
     * from it is logged with a warning.
     */
    ConfigSource _repCache = null;

    // if repository is not used, the manual file system
    // path is used
    Vector _configPath = null;

    // if in auto config mode, autoconfig dir is used to retrieve
    // config objects
    private ConfigSource _autoConfigSource = null;

    // list of rulebase currently loaded
    Hashtable _rbLoaded = new Hashtable();

    // list used for rulebase loading queue on manual config startup
    private Vector _rbRequested = new Vector();
    /**
     * Monitor the startup thread waits on for up to a minute. Every producer of _rbRequested calls
     * notifyAll on it after queueing, so queued names are handled without waiting out the full
     * minute.
     */
    private Object _rbRequestedSynchObj = new Object();

    // source objects used in manual config mode
    private ConfigSource[] _manualConfigSources = null;

    // time to wait before processing startup rulebases
    final int PROCESS_STARTUP_RULEBASE_DELAY = 30000; // 30 secs

    // fields for sendMail
    private Properties mailServerProps = new Properties();
    /**
     * Sender configured for the agent, trimmed and validated in the constructor; sendMail uses it
     * when the caller supplies no valid From.
     */
    private String mailFrom;
    /**
     * Stays null unless SMTP authentication is required; in that case it supplies the configured
     * user and the password prepared in the constructor.
     */
    private Authenticator authenticator = null;
    /**
     * Static flag shared by SmtpMonitor, which rewrites it after each check, and sendMail, which
     * refuses to use the agent-configured server while it is false. Being static, it is shared by
     * every instance of this class.
     */
    private static boolean isSmtpAvailable = false;

    /**
     * Builds the engine and the config sources for the one mode chosen from the agent
     * configuration. In auto-config mode it loads the schedules at once, then prepares the mail
     * settings and finally starts the startup thread. Because that thread is started last, any
     * exception thrown earlier, such as an invalid sender address, leaves no thread running.
     */
    public RBEngineMicroAgent(LocalMicroAgentServer lmas,
                              AgentConfiguration agentConfig,
                              Agent tAgent) throws MicroAgentException {
        // describeSelf is called twice here, but the descriptor is cached in a static field after
        // the first call, so both uses see the same object and the same checksum.
        super(describeSelf(),
              new MicroAgentID("COM.TIBCO.hawk.microagent.RuleBaseEngine",
                               "RuleBaseEngine",
                               "0",
                               describeSelf().getChecksum(),
                               true,
                               tAgent));

        _agentConfig = agentConfig;
        _tmas = lmas;
        try {
            _rbEngine = new RBEngine(lmas, _agentConfig);
        } catch (RBEngineException rbe) {
            // The MicroAgentException constructor that takes the engine exception is declared to
            // throw IOException. If it does, the engine exception's text is used instead, so
            // either way a MicroAgentException leaves the constructor.
            try {
                throw new MicroAgentException(rbe);
            } catch (IOException ioe) {
                throw new MicroAgentException(rbe.toString());
            }
        }
        _rbmap = new RBMap();

        // initialize config sources

        _autoConfigDir = _agentConfig.getAutoConfigDir();
        // The auto-config directory takes precedence. Repositories are used only when it is
        // absent, and the config path only when both are absent.
        if (_autoConfigDir != null) {
            Log.info(CNAME, MsgId.MSG_ID_01, "Agent is in Auto-Config mode, " +
                     "auto-config directory is " + _autoConfigDir);
            try {
                // Auto-config mode reads from and writes to this single source.
                // _manualConfigSources stays null, so any getFromSources call on it returns null.
                _autoConfigSource = new ConfigSource(new Auto(_autoConfigDir),
                                                     "auto-config dir " +
                                                     _autoConfigDir);
            } catch (SourceException se) {
                throw new MicroAgentException("Error initializing auto-config source: " + se.toString());
            }
        } else if (_agentConfig.getRepositoryPath() != null) {
            _repositoryPath = _agentConfig.getRepositoryPath();
            _repositoryCache = _agentConfig.getRepositoryCache();
            // Builds a comma-separated list for the log; for example, repositories r1 and r2 give
            // "r1, r2" because no separator follows the last entry.
            StringBuffer sb = new StringBuffer("Agent is in Manual-Config mode using Repositories ");
            for (int i = 0; i < _repositoryPath.size(); i++) {
                sb.append(_repositoryPath.elementAt(i) + (i==_repositoryPath.size()-1 ? "" : ", "));
            }
            Log.info(CNAME, MsgId.MSG_ID_02, sb.toString());

            try {
                // With a cache, the array gets one extra slot at the end for it. getFromSources
                // tries sources in array order, so the cache is consulted only after every
                // repository has failed or lacked the object.
                if (_repositoryCache == null) {
                    _manualConfigSources = new ConfigSource[_repositoryPath.size()];
                } else {
                    Log.info(CNAME, MsgId.MSG_ID_03, "Agent is using repository cache directory " + _repositoryCache);
                    _manualConfigSources = new ConfigSource[_repositoryPath.size() + 1];
                    // The third argument marks the cache as an emergency source, which makes
                    // getFromSources log a warning whenever an object comes from it.
                    _repCache = new ConfigSource(new Auto(_repositoryCache),
                                                 "repository cache " +
                                                 _repositoryCache, true);
                    _manualConfigSources[_manualConfigSources.length-1] = _repCache;
                }

                // Each repository fills the slot matching its position in _repositoryPath, leaving
                // the final slot, if there is one, to the cache set above.
                for (int i = 0; i < _repositoryPath.size(); i++) {
                    _manualConfigSources[i] = new ConfigSource(new Repository(_agentConfig.getAgentTransport(),
                                                                              _agentConfig.getHawkDomain(),
                                                                              (String)_repositoryPath.elementAt(i),
                                                                              _repCache==null ? null : (Auto)_repCache.source),
                                                               "Repository " + (String)_repositoryPath.elementAt(i));
                }

            } catch (SourceException se) {
                throw new MicroAgentException("Error initializing repository source: " + se.toString());
            } catch (Exception rve) {
                throw new MicroAgentException("Error initializing repository source: " + rve.toString());
            }
        } else {
            _configPath = _agentConfig.getConfigPath();
            StringBuffer sb = new StringBuffer("Agent is in Manual-Config mode using ConfigPath ");
            for (int i = 0; i < _configPath.size(); i++) {
                sb.append(_configPath.elementAt(i) + (i==_configPath.size()-1 ? "" : ", "));
            }
            Log.info(CNAME, MsgId.MSG_ID_04, sb.toString());
            // One Path source per config path directory, in configured order; the first directory
            // that holds an object wins in getFromSources.
            _manualConfigSources = new ConfigSource[_configPath.size()];
            int i = 0;
            try {
                for (;i < _configPath.size(); i++) {
                    _manualConfigSources[i] = new ConfigSource(new Path((String)_configPath.elementAt(i)),
                                                               "Config path dir " + (String)_configPath.elementAt(i));
                }
            } catch (SourceException se) {
                throw new MicroAgentException("Error initializing config path source: " + se.toString());
            }
        }

        // Only the schedules are read this early; rulebases wait for processAutoConfigSource in
        // the startup thread. That method skips its own schedule load when this call has already
        // set _schedulesInfo.
        if (_agentConfig.getAutoConfigDir() != null) {
        // in auto-config mode load only the schedules here; rulebases are
        // loaded later by the startup thread.
            loadScheduleFromAutoConfigSource();
        }

	// setup SendMail stuff
        String smtpHost = agentConfig.getSmtpServer();
	// A null, blank or whitespace-only host counts as not configured. isSmtpAvailable then stays
	// false, so sendMail needs a mail server in every invocation.
	if(smtpHost != null && !smtpHost.trim().isEmpty()) {
	    Log.info(CNAME, MsgId.MSG_ID_43, String.format("Initializing SendMail, configured SMTP host : [%s]", smtpHost));
	    mailServerProps.put("mail.host", smtpHost);
	    mailServerProps.put("mail.smtp.host", smtpHost);
	    isSmtpAvailable = true;
	    // The monitor runs as a daemon thread, so it does not keep the JVM alive. Its timeout and
	    // retry interval are given in seconds and converted to milliseconds in SmtpMonitor.
	    Thread smtpMonitor = new Thread(new SmtpMonitor(smtpHost, agentConfig.getSmtpPingTimeout(),
	        agentConfig.getSmtpPingRetryInterval()), "SMTP Monitor");
	    smtpMonitor.setDaemon(true);
	    smtpMonitor.start();
	}else {
	    Log.warning(CNAME, MsgId.MSG_ID_43, "SMTP server is not configured, hence Email action will not work!");
	}
	int smtpPort = agentConfig.getSmtpPort();
	if(DEBUG) Log.debug(CNAME, MsgId.MSG_ID_43, String.format("SendMail configured SMTP port : [%s]", smtpPort));
	// The port is stored even when no host is configured; it only takes effect in sessions built
	// from mailServerProps.
	mailServerProps.put("mail.smtp.port", smtpPort);
	
        boolean isAuth = agentConfig.isSmtpAuthRequired();
	if(DEBUG) Log.debug(CNAME, MsgId.MSG_ID_43, String.format("SendMail SMTP Authentication Required is [%s]", isAuth));

	// With authentication required, this property turns on SMTP AUTH in JavaMail, and the
	// Authenticator created below supplies the credentials when the session connects.
	if(isAuth) {
	    mailServerProps.put("mail.smtp.auth", "true");		

	    final String username = agentConfig.getSmtpUser();

	    Log.info(CNAME, MsgId.MSG_ID_43, String.format("SendMail Authentication is required, Configured SMTP user: [%s]", username));

	    String password = agentConfig.getSmtpPassword();
	    try {
		// If the configured password carries the encryption prefix recognized by the security
		// library, it is decrypted to plain text. Any failure here is logged, and the password is
		// then used exactly as configured.
		boolean isObfuscated = ObfuscationEngine.hasEncryptionPrefix(password);
		if(isObfuscated) {
		    if(DEBUG) Log.debug(CNAME, MsgId.MSG_ID_43, "SendMail SMTP password is obfuscated, decrypting it..");
		    password = new String(ObfuscationEngine.decrypt(password));
		}else {
		    if(DEBUG) Log.debug(CNAME, MsgId.MSG_ID_43, "SendMail SMTP password is not obfuscated.");
		}
	    }catch(Throwable t) {
		Log.error(CNAME, MsgId.MSG_ID_43, "An error occurred, while decrypting SMTP password.");
		Log.exception(CNAME, MsgId.MSG_ID_43, t);
	    }
	    // Copied into a final local because the anonymous Authenticator below can only capture
	    // final or effectively final variables.
	    final String fpassword = password;
	    authenticator = new Authenticator() {
		    protected  PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication(username, fpassword);
		    }
		};
	}
	// With sendpartial set, JavaMail still sends the message to the valid recipients when the
	// server rejects some of them, and reports the rejected ones instead of failing the whole
	// message.
	mailServerProps.put("mail.smtp.sendpartial", "true");
	// put agent configured FROM
	mailFrom = agentConfig.getEmailFrom(); 
	if(DEBUG) Log.debug(CNAME, MsgId.MSG_ID_43, String.format("SendMail Configured FROM: [%s]", mailFrom));
	// A null or empty sender is allowed, and sendMail then falls back to the session's local
	// address. A non-empty invalid sender aborts construction with a RuntimeException.
	if(mailFrom != null && !mailFrom.isEmpty()) {
	    mailFrom = mailFrom.trim();
	    if(!EmailAddress.isValidEmailAddress(mailFrom)) {
		throw new RuntimeException("Not a valid FROM (Email sender) Email address: " +mailFrom); 
	    }
	}
	// The startup thread launched right after this line runs run(), which first sleeps for
	// PROCESS_STARTUP_RULEBASE_DELAY.
	if(DEBUG) Log.debug(CNAME, MsgId.MSG_ID_43, String.format("Email Server Props : %s, mailFrom: {%s}", mailServerProps, mailFrom));
	// SendMail setup completed
        new Thread(this, "Process startup RuleBase thread").start();
    }

    /**
     * Adds the rulebase to the engine and records its ConfigInfo under the same lock on _rbLoaded,
     * so readers never see one updated without the other. A name already present has its record
     * replaced. If the engine throws, nothing is recorded and the includes are not queued.
     * Includes are queued only outside auto-config mode, after the lock is released.
     */
    private void addRuleBaseToEngine(Rulebase rb,
                                     String reason,
                                     String source) throws RBEngineException {
        synchronized (_rbLoaded) {
            _rbEngine.addRuleBase(rb);
            _rbLoaded.put(rb.getName(), new ConfigInfo(rb.getName(),
                                                       reason,
                                                       System.currentTimeMillis(),
                                                       source));
        }

        String[] includes = rb.getIncludedRulebases();
        // A null or empty include list needs nothing. Otherwise each included name becomes a
        // queued request whose reason names the including rulebase; for example, includes of
        // rulebase base are queued with reason "include list of base".
        if (includes != null && includes.length != 0) {
            if (_autoConfigSource != null) {
                Log.warning(CNAME, MsgId.MSG_ID_05, "Ignoring includes list of " + rb.getName() +
                            ". Include lists are not supported in auto config mode.");
            } else {
                for (int i = 0; i < includes.length; i++) {
                    _rbRequested.addElement(new ConfigInfo(includes[i],
                                                "include list of "+ rb.getName()));
                }
                // Wakes the startup thread from its one-minute wait so the includes load promptly;
                // processRbRequested later skips any that are already loaded.
                synchronized (_rbRequestedSynchObj) {
                    _rbRequestedSynchObj.notifyAll();
                }
            }
        }
    }

    /**
     * Removes the rulebase from the engine and from the load table under the same lock that
     * addRuleBaseToEngine uses. Hashtable.remove on a name that is not loaded does nothing.
     */
    private void removeRuleBase(String name) {
        synchronized (_rbLoaded) {
            _rbEngine.removeRuleBase(name);
            _rbLoaded.remove(name);
        }
    }

    /**
     * Registration is delegated to the engine; a TooManyListenersException it raises reaches the
     * caller unchanged.
     */
    public void addRBEngineListener(RBEngineListener rbel) throws TooManyListenersException {
        _rbEngine.addRBEngineListener(rbel);
    }

    public void removeRBEngineListener(RBEngineListener rbel) {
        _rbEngine.removeRBEngineListener(rbel);
    }

    /**
     * Records a subscription and registers this object with the engine for the matching event
     * kind. For the single-subscription methods only the first is kept; a second one while the
     * first is active is neither stored nor rejected. Unknown method names are ignored.
     * TooManyListenersException from the engine is swallowed, so repeat registration never fails
     * the subscriber.
     */
    protected void startSubscription(MethodSubscription s) throws MicroAgentException {
        if (s.getMethodName().equals("onAlertCount")) {
            if (_alertCountSubscription == null) {
                _alertCountSubscription = s;
                try {
                    _rbEngine.addAlertCountListener(this);
                } catch (TooManyListenersException tmle) {}
            }
        } else if (s.getMethodName().equals("onAlertCountForRulebase")) {
        	
        	// Requires a RuleBaseName argument naming a rulebase currently in _rbLoaded. For
        	// example, a subscription made before the startup thread has loaded that rulebase is
        	// rejected with an exception.
        	String rulebaseName = (String) s.getArgumentValue("RuleBaseName");
        	
        	if(rulebaseName == null || rulebaseName.isEmpty() || !_rbLoaded.containsKey(rulebaseName)) {
        		Log.error(CNAME, MsgId.MSG_ID_06, String.format("Cannot subscribe to method onAlertCountForRulebase, Invalid rulebase name=[%s]", rulebaseName));
        		throw new MicroAgentException(String.format("Provided rulebase name %s is not valid.", rulebaseName));
        	}

        	// Keyed by rulebase name, so two subscriptions for the same rulebase leave only the
        	// later one.
        	_alertCountForRulebaseSubscription.put(rulebaseName, s);
        	
            try {
                // Runs for every accepted per-rulebase subscription. The same registration also
                // feeds the all-rulebase counts, and any exception on repeat registration is
                // ignored.
                _rbEngine.addAlertCountListener(this);
            } catch (TooManyListenersException tmle) {}
            
        } else  if (s.getMethodName().equals("onAlertPosted")) {
            if (_alertPostedSubscription == null) {
                _alertPostedSubscription = s;
                try {
                    _rbEngine.addAlertPostedListener(this);
                } catch (TooManyListenersException tmle) {}
            }
        } else if (s.getMethodName().equals("onAlertCleared")) {
            if (_alertClearedSubscription == null) {
                _alertClearedSubscription = s;
                try {
                    _rbEngine.addAlertClearedListener(this);
                } catch (TooManyListenersException tmle) {}
            }
        } else if (s.getMethodName().equals("onRuleData")) {
            if (_ruleDataSubscription == null) {
                _ruleDataSubscription = s;
                try {
                    _rbEngine.addRuleDataListener(this);
                } catch (TooManyListenersException tmle) {}
            }
        }
    }

    /**
     * Matches the stopped subscription against the recorded ones. The engine's alert-count
     * listener is removed only when neither the all-rulebase subscription nor any per-rulebase
     * subscription remains, because both kinds are fed by that single registration. A subscription
     * that matches nothing recorded is ignored.
     */
    protected void stopSubscription(MethodSubscription s) {
        if (_alertCountSubscription != null && _alertCountSubscription.equals(s)) {
            _alertCountSubscription = null;
            if (_alertCountForRulebaseSubscription.isEmpty()) {
                _rbEngine.removeAlertCountListener(this);
            }
        } else if (s.getMethodName().equals("onAlertCountForRulebase")) {
        	// The entry is found by the RuleBaseName argument rather than by identity, so stopping
        	// any subscription for a rulebase removes whichever one is stored under that name.
        	String rulebaseName = (String) s.getArgumentValue("RuleBaseName");
        	if (rulebaseName != null && !rulebaseName.isEmpty()) {
        		_alertCountForRulebaseSubscription.remove(rulebaseName);
        		if(_alertCountForRulebaseSubscription.isEmpty() && _alertCountSubscription == null) {
        			_rbEngine.removeAlertCountListener(this);
        		}
			}
        } else if (_alertPostedSubscription != null && _alertPostedSubscription.equals(s)) {
            _rbEngine.removeAlertPostedListener(this);
            _alertPostedSubscription = null;
        } else if (_alertClearedSubscription != null && _alertClearedSubscription.equals(s)) {
            _rbEngine.removeAlertClearedListener(this);
            _alertClearedSubscription = null;
        } else if (_ruleDataSubscription != null && _ruleDataSubscription.equals(s)) {
            _rbEngine.removeRuleDataListener(this);
            _ruleDataSubscription = null;
        }
    }

    /**
     * Forwards the engine's five counts to the onAlertCount subscriber as a composite with
     * elements 5sec to 60sec; for example, counts 1, 2, 2, 4, 7 become 5sec=1 through 60sec=7.
     * Nothing is sent when no such subscription is recorded.
     */
    public void onAlertCountStats(int sec5, int sec10, int sec15, int sec30, int sec60) {
        if (_alertCountSubscription != null) {
        	
        	if(DEBUG) {
				Log.debug(CNAME, MsgId.MSG_ID_06, String.format("onAlertCount() AllRulebase=[%d, %d, %d, %d, %d]", sec5, sec10, sec15, sec30, sec60));
			}
        	
            CompositeData data = new CompositeData(new DataElement[] {
                new DataElement("5sec", new Integer(sec5)),
                new DataElement("10sec", new Integer(sec10)),
                new DataElement("15sec", new Integer(sec15)),
                new DataElement("30sec", new Integer(sec30)),
                new DataElement("60sec", new Integer(sec60))
            });
            onAsyncData(_alertCountSubscription,
                        new MicroAgentData(getMicroAgentID(), data));
        }
    }
    
    
    @Override
    public void onAlertCountStatsForRuleBase(String ruleBaseName, int sec5, int sec10, int sec15, int sec30, int sec60) {
    	// Counts arrive for every rulebase; only those with a stored subscription are forwarded,
    	// each to its own subscription.
    	if( _alertCountForRulebaseSubscription.containsKey(ruleBaseName)) {
    		
    		if(DEBUG) {
				Log.debug(CNAME, MsgId.MSG_ID_06, String.format("onAlertCountForRulebase() %s=[%d, %d, %d, %d, %d]", ruleBaseName, sec5, sec10, sec15, sec30, sec60));
			}
    		
    		 CompositeData data = new CompositeData(new DataElement[] {
                 new DataElement("5sec", new Integer(sec5)),
                 new DataElement("10sec", new Integer(sec10)),
                 new DataElement("15sec", new Integer(sec15)),
                 new DataElement("30sec", new Integer(sec30)),
                 new DataElement("60sec", new Integer(sec60))
             });
			 onAsyncData(_alertCountForRulebaseSubscription.get(ruleBaseName),
                    new MicroAgentData(getMicroAgentID(), data));
		}
    }

    /**
     * Publishes a posted alert to the onAlertPosted subscriber. The descriptor values are copied
     * as strings into Properties, and both the alert state and the engine state pass through
     * convertState before being sent.
     */
    public void onAlert(RBStatus r, RBAlert a, int engineState, boolean stateChanged) {
        if (_alertPostedSubscription != null) {
            Hashtable ht = a.getDescriptor();
            Hashtable p = new Hashtable();
            // Each descriptor value is stored as its toString() form under the same key; for
            // example, an Integer 3 becomes "3".
            if (ht.size() > 0) {
                DataElement [] table = new DataElement[ht.size()];
                int i = 0;
                Enumeration e = a.getDescriptor().keys();

                while (e.hasMoreElements()) {
                    String key = (String)e.nextElement();
                    p.put(key, ht.get(key).toString());
                    i++;
                }
            }

            Hashtable data = new Hashtable();
            data.put("Time", new Long(a.getTime()));
            data.put("ID", new Long(a.getAlertID()));
            // For example, a state of 50 is reported as 3, and any state not listed in
            // convertState is reported as 0.
            data.put("Alert State", new Integer(convertState(a.getState())));
            data.put("Engine State", new Integer(convertState(engineState)));
            data.put("State Changed", new Boolean(stateChanged));
            data.put("Rulebase", new String(r.getName()));
            data.put("Text", new String(a.getText()));
            data.put("Properties", p);

            onAsyncData(_alertPostedSubscription,
                        new MicroAgentData(getMicroAgentID(), data));
        }
    }

    /**
     * Publishes a cleared alert. The Time element is the system clock when this callback runs, not
     * a time taken from the clear event.
     */
    public void onClear(RBStatus r, RBClear c) {
        if (_alertClearedSubscription != null) {
            Hashtable data = new Hashtable();
            data.put("Time", new Long(System.currentTimeMillis()));
            data.put("ID", new Long(c.getAlertID()));
            data.put("Rulebase", new String(r.getName()));
            data.put("Reason", new String(c.getReason()));

            onAsyncData(_alertClearedSubscription,
                        new MicroAgentData(getMicroAgentID(), data));
        }
    }

    // maps engine alert states to the states reported to subscribers
    private int convertState(int state) {
        // Maps 0, 25, 50 and 75 to 1, 2, 3 and 4; any other value, such as 30 or 100, yields 0.
        int nestAlertState = 0;

        switch(state) {
            case 0:
                nestAlertState = 1;
                break;
            case 25:
                nestAlertState = 2;
                break;
            case 50:
                nestAlertState = 3;
                break;
            case 75:
                nestAlertState = 4;
                break;
            default:
                break;
        }

        return nestAlertState;
    }

    /**
     * Relays rule data as a four-entry table keyed rb, rule, sub and data, with the subscription
     * and the data passed through unchanged. It is sent only when an onRuleData subscription is
     * recorded.
     */
    public void onRuleData(String rbName, String ruleName, MethodSubscription sub, MicroAgentData mdata) {
        if (_ruleDataSubscription != null) {
            Hashtable data = new Hashtable(4);

            data.put("rb", rbName);
            data.put("rule", ruleName);
            data.put("sub", sub);
            data.put("data", mdata);

            onAsyncData(_ruleDataSubscription,
                        new MicroAgentData(getMicroAgentID(), data));
        }
    }

    /**
     * Startup thread body. After a 30-second sleep, auto-config mode loads everything once and the
     * thread ends. The manual modes load the schedules and rulebase map once, then loop forever
     * draining the request queue, waking on notifyAll or after at most a minute.
     */
    public void run() {
        // delay initial processing
        try {
            // An interrupt only cuts the delay short; loading then starts at once.
            Thread.sleep(PROCESS_STARTUP_RULEBASE_DELAY);
        } catch (InterruptedException ie) {
        }

        if (_agentConfig.getAutoConfigDir() != null) {
            processAutoConfigSource();
        } else {
            processManualConfigSource();

            long startManualLoad = System.currentTimeMillis();
            boolean purgedCache = false;

            while (true) {
                // Draining before the first wait handles the requests that
                // processManualConfigSource has just queued, since its notifyAll ran before this
                // thread was waiting.
                processRbRequested();
                synchronized (_rbRequestedSynchObj) {
                    try {
                        _rbRequestedSynchObj.wait(60 * 1000);
                    } catch (InterruptedException ie) {
                    }
                }

                // The purge runs at most once, on the first pass that ends more than ten minutes
                // after manual loading began. Because each pass includes a wait of up to a minute,
                // this lands between ten and about eleven minutes in, plus processing time.
                int tenMinutes = 10 * 60 * 1000;

                if (_repositoryCache != null && !purgedCache &&
                    (System.currentTimeMillis() - startManualLoad) > tenMinutes) {
                    purgeCache();
                    purgedCache = true;
                }
            }
        }
    }

    /**
     * Removes from the repository cache what manual startup did not use: cached schedules when
     * none were loaded, cached rulebase maps when none was loaded, and cached rulebases whose
     * names are not in _rbLoaded at call time. The type codes match those paired with each kind of
     * object in the getFromSources calls. Errors are logged per entry and per inventory, so one
     * failure does not stop the rest.
     */
    private void purgeCache() {
        if (DEBUG) {
            Log.debug(CNAME, MsgId.MSG_ID_06, "In purgeCache()");
        }

        if (_repCache == null) {
            return;
        }

        String[] configList;

        if (_schedulesInfo == null) {
            try {
                configList = _repCache.source.inventory(2, 5000);
                for (int i = 0; i < configList.length; i++) {
                    Log.info(CNAME, MsgId.MSG_ID_07, "Purging " + configList[i] +
                             " from " + _repCache.description);
                    try {
                        _repCache.source.delete(configList[i], 2, 5000);
                    } catch (Exception e) {
                        Log.error(CNAME, MsgId.MSG_ID_08, "Error purging " + configList[i]+
                                  ": " + e);
                    }
                }
            } catch (Exception e) {
                Log.error(CNAME, MsgId.MSG_ID_09, "Error examining inventory of source " +
                          _repCache.description + ": " + e);
            }
        }

        if (_rbmapInfo == null) {
            try {
                configList = _repCache.source.inventory(3, 5000);
                for (int i = 0; i < configList.length; i++) {
                    Log.info(CNAME, MsgId.MSG_ID_10, "Purging " + configList[i] +
                             " from " + _repCache.description);
                    try {
                        _repCache.source.delete(configList[i], 3, 5000);
                    } catch (Exception e) {
                        Log.error(CNAME, MsgId.MSG_ID_11, "Error purging " + configList[i]+
                                  ": " + e);
                    }
                }
            } catch (Exception e) {
                Log.error(CNAME, MsgId.MSG_ID_12, "Error examining inventory of source " +
                          _repCache.description + ": " + e);
            }
        }

        // The names are copied under the lock so that the slower source calls below run without
        // holding _rbLoaded.
        Vector rbLoadedList = new Vector();
        synchronized (_rbLoaded) {
            Enumeration e = _rbLoaded.elements();
            while(e.hasMoreElements()) {
                ConfigInfo ci = (ConfigInfo)e.nextElement();
                rbLoadedList.addElement(ci.getName());
            }
        }

        try {
            configList = _repCache.source.inventory(1, 5000);
            for (int i = 0; i < configList.length; i++) {
                // Vector.contains compares with equals, so a cached rulebase survives only if a
                // rulebase with exactly that name is loaded.
                if (!rbLoadedList.contains(configList[i])) {
                    Log.info(CNAME, MsgId.MSG_ID_13, "Purging " + configList[i] +
                             " from " + _repCache.description);
                    try {
                        _repCache.source.delete(configList[i], 1, 5000);
                    } catch (Exception e) {
                        Log.error(CNAME, MsgId.MSG_ID_14, "Error purging " + configList[i]+
                                  ": " + e);
                    }
                }
            }
        } catch (Exception e) {
            Log.error(CNAME, MsgId.MSG_ID_15, "Error examining inventory of source " +
                      _repCache.description + ": " + e);
        }
    }

    /**
     * Takes requests off the front of _rbRequested until it is empty. Names already in _rbLoaded
     * are skipped, with a log of where they were loaded from; the others are fetched from the
     * manual sources and added. Loading can queue includes, and the size check picks those up in
     * the same drain. Failures are only logged.
     */
    private void processRbRequested() {
        // The label lets the inner scan of loaded names jump straight to the next request.
        nextRequest:
        while(_rbRequested.size() > 0) {
            // Reading the head and then removing it processes requests in arrival order.
            ConfigInfo ci = (ConfigInfo)_rbRequested.elementAt(0);
            _rbRequested.removeElementAt(0);

            synchronized (_rbLoaded) {
                Enumeration e = _rbLoaded.keys();
                while(e.hasMoreElements()) {
                    String rbLoadedName = (String)e.nextElement();
                    if (rbLoadedName.equals(ci.getName())) {
                        ConfigInfo ciLoaded = (ConfigInfo)_rbLoaded.get(rbLoadedName);
                        Log.info(CNAME, MsgId.MSG_ID_16, "Rulebase " + rbLoadedName +
                                 " requested for loading by " + ci.getLoadReason() +
                                 " will not be loaded. " +
                                 "It has already been loaded from " +
                                 ciLoaded.getLoadSource() +
                                 " as a result of a load request by " +
                                 ciLoaded.getLoadReason());
                        continue nextRequest;
                    }
                }
            }

            // Per-source failures are not logged here; only the final not-found message appears.
            ConfigObject co = getFromSources(_manualConfigSources, ci.getName(),
                                             1, 15100, false);
            if (co != null) {
                if (co.hco instanceof Rulebase) {
                    Rulebase hrb = (Rulebase)co.hco;
                    // The name stored inside the rulebase must equal the requested name; otherwise
                    // the rulebase is rejected without loading.
                    if (!ci.getName().equals(hrb.getName())) {
                        Log.error(CNAME, MsgId.MSG_ID_17, "Corrupt rulebase " + ci.getName() +
                                  " from " + co.cs.description + ", name of the rulebase does not " +
                                  "correspond to the name of config object.");
                        continue;
                    }

                    try {
                        addRuleBaseToEngine(hrb, ci.getLoadReason(), co.cs.description);
                        Log.info(CNAME, MsgId.MSG_ID_18, "Rulebase " + ci.name +
                                 " loaded from " + co.cs.description);
                    } catch (RBEngineException rbee) {
                        Log.error(CNAME, MsgId.MSG_ID_19, "Error loading rulebase " + ci.name +
                                  " from " + co.cs.description + ": " + rbee.toString());
                    }
                } else {
                    Log.error(CNAME, MsgId.MSG_ID_20, "Config object is of incorrect type: " + co.hco +
                              ", expected " + Rulebase.class);
                }
            } else {
                Log.error(CNAME, MsgId.MSG_ID_21, "Requested config object " + ci.name +
                          " not found in config source");
            }
        }
    }

    /**
     * Tries each source in array order and returns the first non-null object, paired with the
     * source it came from. Any exception from a source is caught, logged as a warning only when
     * warning is true, and the next source is tried. Returns null for a null or empty array, or
     * when every source fails or yields null.
     */
    private ConfigObject getFromSources(ConfigSource[] sources,
                                        String name,
                                        int type,
                                        int timeout,
                                        boolean warning) {
        if (sources == null) {
            return null;
        }

        RBEConfigObject hco = null;

        for (int i = 0; i < sources.length; i++) {
            try {
                hco = sources[i].source.get(name, type, timeout);
            } catch (SourceException se) {
                String msg = "Error loading " + name + " from " +
                                     sources[i].description + ", " + se.toString();
                if (warning) {
                    Log.warning(CNAME, MsgId.MSG_ID_22, msg);
                }
                continue;
            } catch (SourceTimeout st) {
                String msg = "Error loading " + name + " from " +
                                     sources[i].description + ", " + st.toString();
                if (warning) {
                    Log.warning(CNAME, MsgId.MSG_ID_23, msg);
                }
                continue;
            } catch (Exception e) {
                String msg = "Error loading " + name + " from " +
                                     sources[i].description + ", " + e.toString();
                if (warning) {
                    Log.warning(CNAME, MsgId.MSG_ID_24, msg);
                }
                continue;
            }

            if (hco != null) {
                // Only the repository cache is constructed with the emergency flag, so this
                // warning means no repository supplied the object.
                if (sources[i].emergency) {
                    Log.warning(CNAME, MsgId.MSG_ID_25, "Config object " + name + " was retrieved from an emergency source: " +
                                sources[i].description);
                }
                return new ConfigObject(hco, sources[i]);
            }
        }

        // not found or an error occured
        return null;
    }

    /**
     * Manual-mode startup. Installs the schedules and records their origin, replaces the rulebase
     * map and queues the rulebases it lists for this host, then queues the rulebases from the
     * agent's startup list. processRbRequested loads them later, so a name that appears in both
     * lists is loaded once and the second request is logged as skipped.
     */
    private void processManualConfigSource() {
        ConfigObject co = getFromSources(_manualConfigSources, Schedules.SchedulesName,
                                         2, 15000, true);

        if (co != null) {
            if (co.hco instanceof Schedules) {
                _rbEngine.setSchedules((Schedules)co.hco);

                // Records the name read from the loaded object, whereas the auto-config path
                // records Schedules.SchedulesName.
                _schedulesInfo = new ConfigInfo(co.hco.getName(),
                                                "manual config startup",
                                                System.currentTimeMillis(),
                                                co.cs.description);

                Log.info(CNAME, MsgId.MSG_ID_26, "Schedules loaded from " + co.cs.description);
            } else {
                Log.error(CNAME, MsgId.MSG_ID_27, "Config object is of incorrect type: " + co.hco +
                          ", expected " + Schedules.class);
            }
        } else {
            Log.info(CNAME, MsgId.MSG_ID_28, "Schedules not found");
        }

        // load rbmap and initial rulebases
        co = getFromSources(_manualConfigSources, RBMap.ruleBaseMapName, 3, 15000, true);
        // If the map is missing or of the wrong type, _rbmap keeps its empty value and _rbmapInfo
        // stays null, which later lets purgeCache remove cached maps.
        if (co != null) {
            if (co.hco instanceof RBMap) {
                _rbmap = (RBMap)co.hco;

                _rbmapInfo = new ConfigInfo(RBMap.ruleBaseMapName,
                                            "manual config startup",
                                            System.currentTimeMillis(),
                                            co.cs.description);

                Log.info(CNAME, MsgId.MSG_ID_29, "Rbmap loaded from " + co.cs.description);

                // load rulebases specified by rbmap for this agent.
                String[] rulebases = _rbmap.getAgentRulebases(_agentConfig.getHostName(),
                                                              "++" + _agentConfig.getOsName());
                // getAgentRulebases receives the host name and the OS name prefixed with "++"; for
                // example, an OS name of Linux is passed as "++Linux".
                Log.info(CNAME, MsgId.MSG_ID_30, "Rulebases to be loaded based on rulebasemap: " +
                         toString(rulebases));

                for (int j = 0; j < rulebases.length; j++) {
                    _rbRequested.addElement(new ConfigInfo(rulebases[j], "rbmap"));
                }
                synchronized (_rbRequestedSynchObj) {
                    _rbRequestedSynchObj.notifyAll();
                }

            } else {
                Log.error(CNAME, MsgId.MSG_ID_31, "Config object is of incorrect type: " + co.hco +
                          ", expected " + RBMap.class);
            }
        } else {
            Log.info(CNAME, MsgId.MSG_ID_32, "Rbmap not found");
        }

        // Load rulebases specified on command line.
        Vector startupRB = _agentConfig.getStartupRuleBases();
        // These requests are queued after the map's, so the map's names are tried first.
        if (startupRB != null && startupRB.size() > 0) {
            for (int j = 0; j < startupRB.size(); j++) {
                _rbRequested.addElement(new ConfigInfo((String)startupRB.elementAt(j), "-rulebases"));
            }
            synchronized (_rbRequestedSynchObj) {
                _rbRequestedSynchObj.notifyAll();
            }
        }
    }

    /**
     * Reads the schedules from the auto-config directory only and installs them in the engine. It
     * is synchronized on this agent, like processAutoConfigSource and getRBMap. A missing or
     * wrongly typed object is logged and leaves the current schedules in place.
     */
    private synchronized void loadScheduleFromAutoConfigSource() {
        ConfigObject co = getFromSources(new ConfigSource[] {_autoConfigSource},
                                                            Schedules.SchedulesName,
                                                            2, 5000, true);
        if (co != null) {
            if (co.hco instanceof Schedules) {
                _rbEngine.setSchedules((Schedules)co.hco);

                _schedulesInfo = new ConfigInfo(Schedules.SchedulesName,
                                                "auto config startup",
                                                System.currentTimeMillis(),
                                                co.cs.description);

                Log.info(CNAME, MsgId.MSG_ID_33, "Schedules loaded from " + co.cs.description);
            } else {
                Log.error(CNAME, MsgId.MSG_ID_34, "Config object is of incorrect type: " + co.hco +
                          ", expected " + Schedules.class);
            }
        } else {
            Log.info(CNAME, MsgId.MSG_ID_35, "Schedules not found");
        }
    }

    /**
     * Auto-config startup. Loads the schedules unless the constructor already did, then loads
     * every rulebase in the directory inventory. Each entry's name must match the rulebase's own
     * name; mismatches, wrong types and retrieval failures are logged and skipped.
     * addRuleBaseToEngine ignores include lists in this mode.
     */
    private synchronized void processAutoConfigSource() {
	// load schedules if they have not been loaded yet
	if(_schedulesInfo == null) {
	    loadScheduleFromAutoConfigSource();
	}
        
        String[] rbfiles = null;
        try {
            // If the inventory call throws, rbfiles stays null and the "No rulebases found"
            // message is logged.
            rbfiles = _autoConfigSource.source.inventory(1, 5000);
        } catch (Exception e) {
            Log.error(CNAME, MsgId.MSG_ID_36, "Error finding rulebase: " + e.toString());
        }

        if (rbfiles != null && rbfiles.length > 0) {
            for (int i = 0; i < rbfiles.length; i++) {
                ConfigObject co = getFromSources(new ConfigSource[] {_autoConfigSource},
                                                                     rbfiles[i],
                                                                     1,
                                                                     5100, false);
                if (co != null) {
                    if (co.hco instanceof Rulebase) {
                        Rulebase hrb = (Rulebase)co.hco;
                        if (!rbfiles[i].equals(hrb.getName())) {
                            Log.error(CNAME, MsgId.MSG_ID_37, "Corrupt rulebase " + rbfiles[i] +
                                      " from " + co.cs.description + ", name of the rulebase does not " +
                                      "correspond to the name of the file.");
                            continue;
                        }

                        try {
                            addRuleBaseToEngine(hrb, "auto-config startup", co.cs.description);
                            Log.info(CNAME, MsgId.MSG_ID_38, "Rulebase " + rbfiles[i] +
                                     " loaded from " + co.cs.description);
                        } catch (RBEngineException rbee) {
                            Log.error(CNAME, MsgId.MSG_ID_39, "Error loading rulebase " + rbfiles[i] +
                                      " from " + co.cs.description + ": " + rbee.toString());
                        }
                    } else {
                        Log.error(CNAME, MsgId.MSG_ID_40, "Config object is of incorrect type: " + co.hco +
                                  ", expected " + Rulebase.class);
                    }
                } else {
                    Log.error(CNAME, MsgId.MSG_ID_41, "Rulebase " + rbfiles[i] + " found in inventory but unable to retrieve");
                }
            }
        } else {
            Log.info(CNAME, MsgId.MSG_ID_42, "No rulebases found in " +
                     _autoConfigSource.description);
        }
    }

    // methods defined in mad file

    protected MicroAgentData invokeMethod(MethodInvocation mi) {
        // Dispatches by method name. Methods that produce nothing return MicroAgentData with null
        // data. A MicroAgentException is returned as the data, and configuration parse errors are
        // wrapped with their message. Any other exception is logged with its stack trace and
        // wrapped. An unknown name gets an "unsupported method" error.
        if (DEBUG) {
            Log.debug(CNAME, MsgId.MSG_ID_43, "In RBEngineMicroAgent.invokeMethod(), mi: " + mi);
        }

        String methodName = mi.getMethodName();
        try {
            if (methodName.equals("loadRuleBase")) {
                loadRuleBase(mi);
            } else if (methodName.equals("loadRuleBaseFromFile")) {
                loadRuleBaseFromFile(mi);
            } else if (methodName.equals("unloadRuleBase")) {
                unloadRuleBase(mi);
            }  else if (methodName.equals("getRuleBaseNames")) {
                return getRuleBaseNames();
            } else if (methodName.equals("getScheduleNames")) {
                return getScheduleNames();
            } else if (methodName.equals("getConfigInfo")) {
                return getConfigInfo();
            } else if (methodName.equals("getExternalVariables")) {
                return getExternalVariables();
            } else if (methodName.equals("reloadExternalVariables")) {
                return reloadExternalVariables(mi);
            } else if (methodName.equals("updateExternalVariables")) {
                return updateExternalVariables(mi);
            } else if (methodName.equals("sendMail")) {
                return sendMail(mi);
            } else if (methodName.equals("getRuleBases")) {
                return getRuleBases(mi);
            } else if (methodName.equals("getSchedules")) {
                return getSchedules();
            } else if (methodName.equals("setSchedules")) {
                setSchedules(mi);
            } else if (methodName.equals("getRBMap")) {
                return getRBMap();
            } else if (methodName.equals("deleteRuleBase")) {
                deleteRuleBase(mi);
            } else if (methodName.equals("addRuleBase")) {
                addRuleBase(mi);
            } else if (methodName.equals("updateRuleBase")) {
                updateRuleBase(mi);
            } else if (methodName.equals("suspendAlert")) {
                suspendAlert(mi);
            } else if (methodName.equals("suspendAllAlerts")) {
                suspendAllAlerts(mi);
            } else if (methodName.equals("resumeSuspendedAlerts")) {
                resumeSuspendedAlerts();
            } else if (methodName.equals("getCommands")) {
                return getCommands();
            } else if (methodName.equals("evaluateOperator")) {
                return evaluateOperator(mi);
            } else {
                Log.warning(CNAME, MsgId.MSG_ID_44, "Invoked unsupported method: " +
                            methodName);
                return new MicroAgentData(
                    getMicroAgentID(),
                    new MicroAgentException(
                        "unsupported method: " + methodName));
            }
            // Reached only by the branches that return nothing; the data-returning branches return
            // directly.
            return new MicroAgentData(getMicroAgentID(), null);
        } catch (MicroAgentException mae) {
            return new MicroAgentData(getMicroAgentID(), mae);
        } catch (RBEConfigObjectException rbecoe) {
            return new MicroAgentData(getMicroAgentID(), new MicroAgentException(rbecoe.getMessage()));

        } catch (Exception e) {
            Log.error(CNAME, MsgId.MSG_ID_44, "Error Invoking method. " + e.getMessage());
            Log.exception(CNAME, MsgId.MSG_ID_44, e);
            return new MicroAgentData(getMicroAgentID(), new MicroAgentException(e + " " + e.getMessage()));

        }
    }

    // loadRuleBase
    private void loadRuleBase(MethodInvocation mi) throws RBEngineException, MicroAgentException {
        // Only the manual sources are searched, so this method is refused in auto-config mode,
        // where _manualConfigSources is null.
        if (_autoConfigDir != null) {
            // loadRuleBase() can't be used in auto config mode
            String msg = "loadRuleBase() may not be invoked when agent is " +
                         "in auto-config mode. Use loadRuleBaseFromFile() " +
                         "instead.";
            Log.error(CNAME, MsgId.MSG_ID_45, msg);
            throw new MicroAgentException(msg);
        }

        String rbname = (String)getArg(mi, "RuleBaseName");
        if (rbname != null && !rbname.equals("")) {
            Log.info(CNAME, MsgId.MSG_ID_47, "Loading rulebase " + rbname);

            ConfigObject co = getFromSources(_manualConfigSources, rbname,
                                             1, 15000, false);
            if (co != null) {
                if (co.hco instanceof Rulebase) {
                    Rulebase hrb = (Rulebase)co.hco;
                    // A name mismatch is logged and the method returns normally, so the caller
                    // gets a success reply although no rulebase was loaded.
                    if (!rbname.equals(hrb.getName())) {
                        Log.error(CNAME, MsgId.MSG_ID_48, "Corrupt rulebase " + rbname +
                                  " from " + co.cs.description + ", name of the rulebase does not " +
                                  "correspond to the name of the file.");
                        return;
                    }

                    try {
                        // Goes through addRuleBaseToEngine, so in the manual modes this rulebase's
                        // includes are queued for the startup thread.
                        addRuleBaseToEngine(hrb, "loadRuleBase() invocation", co.cs.description);
                        Log.info(CNAME, MsgId.MSG_ID_49, "Rulebase " + rbname +
                                 " loaded from " + co.cs.description);
                    } catch (RBEngineException rbee) {
                        Log.error(CNAME, MsgId.MSG_ID_50, "Error loading rulebase " + rbname +
                          " from " + co.cs.description + ": " + rbee.toString());
                        throw new MicroAgentException("Error loading rulebase " + rbname +
                          " from " + co.cs.description + ": " + rbee.toString());
                    }
                } else {
                    Log.error(CNAME, MsgId.MSG_ID_51, "Config object is of incorrect type: " + co.hco +
                              ", expected " + Rulebase.class);
                    throw new MicroAgentException("Config object is of incorrect type: " + co.hco +
                              ", expected " + Rulebase.class);
                }
            } else {
                Log.error(CNAME, MsgId.MSG_ID_52, "RuleBase file not found:" + rbname);
                throw new MicroAgentException("RuleBase file " + rbname + " not found");
            }
        } else {
            Log.error(CNAME, MsgId.MSG_ID_46, " loadRuleBase() invoked without rulebase name");
            throw new MicroAgentException("loadRuleBase() invoked without rulebase name");
        }
    }

    // loadRuleBaseFromFile
    private void loadRuleBaseFromFile(MethodInvocation mi) throws RBEngineException, MicroAgentException {
        // Loads a rulebase straight from a file path, outside the configured sources, in any mode;
        // an empty or missing File argument is rejected.
        String absPath = (String)getArg(mi, "File");
        if (absPath != null && !absPath.equals("")) {
            Log.info(CNAME, MsgId.MSG_ID_54, "Loading rulebase from " + absPath);

            RBEConfigObject hco;
            try {
                // Uses type code 1, the same code that the rulebase lookups elsewhere in this
                // class use.
                hco = Source.load(absPath, 1, 15000);
            } catch (Exception e) {
                throw new MicroAgentException("Source load error: " + e.toString());
            }

            if (hco != null) {
                if (hco instanceof Rulebase) {
                    File file = new File(absPath);
                    // The last four characters of the file name are dropped, so "/opt/rb/cpu.hrb"
                    // gives "cpu", and the result must equal the rulebase's own name. A file name
                    // shorter than four characters makes substring throw, and invokeMethod reports
                    // that as an error.
                    String rbname = file.getName();
                    rbname = rbname.substring(0, rbname.length() - 4);
                    Rulebase hrb = (Rulebase)hco;
                    if (!rbname.equals(hrb.getName())) {
                        Log.error(CNAME, MsgId.MSG_ID_48, "Corrupt rulebase " + rbname +
                                  " from " + absPath + ", name of the rulebase does not " +
                                  "correspond to the name of the file.");
                        return;
                    }

                    try {
                        addRuleBaseToEngine(hrb, "loadRuleBaseFromFile() invocation", absPath);
                        Log.info(CNAME, MsgId.MSG_ID_49, "Rulebase " + rbname +
                                 " loaded from " + absPath);
                    } catch (RBEngineException rbee) {
                        throw new MicroAgentException("Error loading rulebase " + rbname +
                          " from " + absPath + ": " + rbee.toString());
                    }
                } else {
                    throw new MicroAgentException("Config object is of incorrect type: " + hco.getClass() +
                              ", expected " + Rulebase.class);
                }
            } else {
                throw new MicroAgentException("File " + absPath + " not found.");
            }
        } else {
            Log.error(CNAME, MsgId.MSG_ID_53, " loadRuleBaseFromFile() invoked without rulebase name");
            throw new MicroAgentException("loadRuleBaseFromFile() invoked without rulebase name");
        }
    }

    // unloadRuleBase
    private String unloadRuleBase(MethodInvocation mi) throws MicroAgentException {
        // A null or empty RuleBaseName is rejected. Otherwise the rulebase is unloaded, and the
        // possibly stripped name is returned for deleteRuleBase.
        String rbname = (String)getArg(mi, "RuleBaseName");
        if (rbname != null && !rbname.equals("")) {
            // strip the rulebase file extension
            if(rbname.endsWith(".hrb")) {
            	// Only a trailing .hrb is removed: "cpu.hrb" becomes "cpu", while "cpu.hrb.bak" is
            	// left unchanged.
            	rbname = rbname.substring( 0, rbname.lastIndexOf( ".hrb"));	
            }
            // Unloading a name that is not loaded still succeeds here.
            removeRuleBase(rbname);
            return rbname;
        } else {
            Log.error(CNAME, MsgId.MSG_ID_55, " unloadRuleBase() invoked without rulebase name");
            throw new MicroAgentException("unloadRuleBase() invoked without rulebase name");
        }
    }

    // getRuleBaseNames
    private MicroAgentData getRuleBaseNames() {
        // Builds a one-column table, indexed by name, from the engine's current rulebases, or
        // returns null data when none are loaded.
        Rulebase[] rbArray = _rbEngine.getRuleBases();
        if (rbArray.length == 0) {
            //No rulebases loaded
            return new MicroAgentData(getMicroAgentID(), null);
        } else {
            Object[][] data = new Object[rbArray.length][1];
            for (int i=0; i < rbArray.length; i++) {
                data[i][0] = rbArray[i].getName();
            }
            TabularData td = new TabularData(new String[] {"RuleBaseName"},
                                              new String[] {"RuleBaseName"},
                                              data);
            return new MicroAgentData(getMicroAgentID(), td);
        }
    }

    // getScheduleNames
    private MicroAgentData getScheduleNames() {
        // Collects schedule names from the engine. Either no schedules object or an empty one
        // gives null data; otherwise the result is a one-column table indexed by ScheduleName.
        String[] scheduleNames = null;
        Schedules sl = _rbEngine.getSchedules();

        if (sl != null) {
            Schedule[] schedules = sl.getSchedules();
            scheduleNames = new String[schedules.length];
            for (int i=0; i < schedules.length; i++) {
                scheduleNames[i] = schedules[i].getName();
            }
        }

        if (scheduleNames == null || scheduleNames.length == 0) {
            //No schedules loaded
            return new MicroAgentData(getMicroAgentID(), null);
        } else {
            Object[][] data = new Object[scheduleNames.length][1];
            for (int i=0; i < scheduleNames.length; i++) {
                data[i][0] = scheduleNames[i];
            }
            TabularData td = new TabularData(new String[] {"ScheduleName"},
                                             new String[] {"ScheduleName"},
                                             data);
            return new MicroAgentData(getMicroAgentID(), td);
        }
    }

    // getConfigInfo
    private MicroAgentData getConfigInfo() {
        // Returns one row per loaded configuration object: the rulebase map first, then the
        // schedules, then each loaded rulebase in Hashtable order. Name is the index column, and
        // Load Time is Date.toString of the stored milliseconds.
        String[] colNames = new String[] {"Name", "Reason Loaded", "Loaded From", "Load Time"};
        String[] colIndexes = new String[] {"Name"};
        Vector allitems = new Vector();

        if (_rbmapInfo != null) {
            allitems.addElement(new String[] {_rbmapInfo.getName(),
                                              _rbmapInfo.getLoadReason(),
                                              _rbmapInfo.getLoadSource(),
                                              new Date(_rbmapInfo.getLoadTime()).toString()});

        }

        if (_schedulesInfo != null) {
            allitems.addElement(new String[] {_schedulesInfo.getName(),
                                              _schedulesInfo.getLoadReason(),
                                              _schedulesInfo.getLoadSource(),
                                              new Date(_schedulesInfo.getLoadTime()).toString()});
        }

        synchronized (_rbLoaded) {
            Enumeration e = _rbLoaded.elements();
            while(e.hasMoreElements()) {
                ConfigInfo ci = (ConfigInfo)e.nextElement();
                allitems.addElement(new String[] {ci.getName(),
                                                  ci.getLoadReason(),
                                                  ci.getLoadSource(),
                                                  new Date(ci.getLoadTime()).toString()});
            }
        }

        Object[][] data = new Object[allitems.size()][];
        allitems.copyInto(data);
        return new MicroAgentData(getMicroAgentID(),
                                  new TabularData(colNames,
                                                  colIndexes,
                                                  data));
    }

    // getExternalVariables
    private MicroAgentData getExternalVariables() {
        // A null or empty variable table gives null data; otherwise each variable becomes a row
        // indexed by its name.
        Hashtable ht = _agentConfig.getVariables();
        if (ht == null || ht.size() == 0) {
            return new MicroAgentData(getMicroAgentID(), null);
        } else {
            String[] colNames = new String[] {"Variable Name", "Value"};
            String[] colIndexes = new String[] {"Variable Name"};
            Vector allVars = new Vector(ht.size());

            Enumeration e = ht.keys();
            while(e.hasMoreElements()) {
                String varname = (String)e.nextElement();
                // Each value is cast to String, so the table expects the agent to keep variables
                // as strings.
                String val = (String)ht.get(varname);
                allVars.addElement(new String[] {varname, val});
            }

            Object[][] data = new Object[allVars.size()][];
            allVars.copyInto(data);
            return new MicroAgentData(getMicroAgentID(),
                                      new TabularData(colNames,
                                                      colIndexes,
                                                      data));
        }
    }

    // reloadExternalVariables
    private MicroAgentData reloadExternalVariables(MethodInvocation mi) throws MicroAgentException {
        // redirects to updateExternalVariables()
        return updateExternalVariables(mi);
    }

    // updateExternalVariables
    private MicroAgentData updateExternalVariables(MethodInvocation mi) throws MicroAgentException {
        // With a Variables argument, the list is parsed using Delimeter (comma by default) and
        // optionally saved to FileName; without it the variables are reloaded. Either way the
        // engine then refreshes its rulebase nodes. Any failure surfaces as a MicroAgentException
        // carrying only the message.
        String variableList = getStringArg(mi, "Variables");
        String delimeter = ",";
        String saveToFile = getStringArg(mi, "FileName");

        // Delimeter is read through getArg without trimming, so a delimiter that is a single space
        // is kept as is.
        if (getArg(mi, "Delimeter") != null) {
            delimeter = getArg(mi, "Delimeter").toString();
        }

        try {
            if (variableList != null) {
                _agentConfig.updateVariables(variableList, delimeter);
                if (saveToFile != null) {
                    _agentConfig.saveVariables(saveToFile);
                }
            } else { // no variables given, reload them
                _agentConfig.reloadVariables();
            }
            _rbEngine.refreshRulebaseNodes("External variables updated.");
        } catch (Exception e) {
            throw new MicroAgentException(e.getMessage());
        }

        return new MicroAgentData(getMicroAgentID(), null);
    }

    // sendMail
    private MicroAgentData sendMail(MethodInvocation mi) {
		// Requires To and Subject after trimming and reports a missing one as error data instead
		// of throwing. Every failure from sending is also returned as error data, so
		// invokeMethod's handlers are never involved.
		if(DEBUG) Log.debug(CNAME, MsgId.MSG_ID_56, "In sendMail(), MethodInvocation: " + mi);
	String to = getStringArg(mi, "To");
        String cc = getStringArg(mi, "CC");
        String bcc = getStringArg(mi, "BCC");
		String subject = getStringArg(mi, "Subject");
        String content = getStringArg(mi, "Content");
		String mailServer = getStringArg(mi, "Mail Server");
		String from = getStringArg(mi, "From");
    

		// For example, a To made only of spaces trims to "" and is rejected here.
		if (to == null || to.length() == 0)
			return new MicroAgentData(getMicroAgentID(), new MicroAgentException("sendMail requires a \"To\" address"));
		if (subject == null || subject.length() == 0)
			return new MicroAgentData(getMicroAgentID(), new MicroAgentException("sendMail requires email \"Subject\""));
        try {
	            sendMail(to, cc, bcc, subject, content,mailServer,from);
		    if(DEBUG) Log.debug(CNAME, MsgId.MSG_ID_56, "Mail sent successfully,  To: "+to);
		}catch (MessagingException me) {
			Log.error(CNAME, MsgId.MSG_ID_59, "Send Mail Exception: " + me.getMessage());
			return new MicroAgentData(getMicroAgentID(), new MicroAgentException(me.getMessage()));
	        }catch(Exception e){
			Log.error(CNAME, MsgId.MSG_ID_59, "Send Mail Exception: " + e.getMessage());
			return new MicroAgentData(getMicroAgentID(), new MicroAgentException(e.getMessage()));				
		   }
        return new MicroAgentData( getMicroAgentID(), null);
    }

	/**
	 * Builds and sends one HTML message through the session chosen below.
	 */
	private void sendMail(String to,String cc, String bcc, String subject, String body, String smtpServer, String from) throws MessagingException, IOException {

	if(DEBUG) Log.debug(CNAME, MsgId.MSG_ID_56, String.format("sendMail() sending Mail To = %s CC = %s BCC = %s Subject = %s From=%s", to, cc, bcc, subject, from));

	Session mailSession;
	// use the mail server given in the invocation, if any
	if(smtpServer != null && !smtpServer.isEmpty()) {
	    // create new session with provided mail server property
	    Properties serverProps = new Properties();
	    // A caller-given server gets a fresh session with only the host set. The agent's
	    // authenticator, port and sendpartial settings are not applied, and the SMTP monitor's
	    // flag is not consulted.
	    serverProps.put("mail.host", smtpServer);
	    serverProps.put("mail.smtp.host", smtpServer);
	    if(DEBUG) Log.debug(CNAME, MsgId.MSG_ID_56, String.format("sendMail() sending Mail with User provided SMTP server=%s", serverProps));
	    mailSession = Session.getInstance(serverProps);
	}else {  // else use agent configured mail server(available) 
	    // With no server in the call, the agent-configured host must currently be marked
	    // available; otherwise sending fails before any message is built.
	    if(!isSmtpAvailable) {
		Log.error(CNAME, MsgId.MSG_ID_59, "Cannot send email, SMTP server is not provided and configured.");
		throw new RuntimeException("Cannot send email, SMTP server is not provided and configured.");
	    }
	    if(DEBUG) Log.debug(CNAME, MsgId.MSG_ID_56, String.format("sendMail() sending Mail with Agent configured SMTP server=%s", mailServerProps));
	    mailSession = Session.getInstance(mailServerProps,authenticator);
	}
	
	MimeMessage message = new MimeMessage(mailSession);

	// set content type
	message.setHeader("Content-Type","text/html");

	// set From
	if(from != null && !from.isEmpty() && EmailAddress.isValidEmailAddress(from)) {
	    // set user from
	    if(DEBUG) Log.debug(CNAME, MsgId.MSG_ID_56, "sendMail() sending Mail with user provided From="+from);
		// Sender precedence is a valid caller From, then the agent's configured sender, then the
		// local address JavaMail derives from the session. An invalid caller From is passed over
		// rather than rejected.
		message.setFrom(new InternetAddress(from));
	}else {
	    if(DEBUG) Log.debug(CNAME, MsgId.MSG_ID_56, "sendMail() sending Mail with Agent configured From or default user.");
	    // set `mailFrom` from agent configuration
	    if(mailFrom != null && !mailFrom.isEmpty()) { 
		message.setFrom(new InternetAddress(mailFrom));
	    }else {
		// else set FROM by calling below method
		//InternetAddress.getLocalAddress(session) will get user/sender name from mail.from property.
		// if mail.from is not set then <user.name>@<local-hostname> or <user.name> format 
		message.setFrom(InternetAddress.getLocalAddress(mailSession));
	    }
	}

	// Set TO recipients
	if (to != null && !to.isEmpty()) {
	    // Entries that fail validation are dropped with a log. The send goes ahead as long as at
	    // least one To address remains; with none left it aborts.
	    InternetAddress[] toArray = getInternetAddressArray(to); 
	    if(toArray.length == 0) {
		throw new RuntimeException("Cannot send email, No Valid 'To' address.");
	    }
	    message.setRecipients(Message.RecipientType.TO, toArray);	
	} 

	// Set CC recipients   
	if (cc != null && !cc.isEmpty()) {
	    // Unlike To, CC and BCC lists are not checked for emptiness after validation.
	    InternetAddress[] ccArray = getInternetAddressArray(cc);
	    message.setRecipients(Message.RecipientType.CC, ccArray);
	}
	// Set BCC recipients
	if (bcc != null && !bcc.isEmpty()) {
	    InternetAddress[] bccArray = getInternetAddressArray(bcc);
	    message.setRecipients(Message.RecipientType.BCC, bccArray);
	}		

	// Set Subject, encoding subject with UTF-8 to support MultiByte character
	if(subject != null && !subject.isEmpty()) {
	    try {
		// Encodes the subject as UTF-8 with Q encoding so non-ASCII characters survive in the
		// header; if that encoding is unsupported, the plain subject is kept.
		subject = MimeUtility.encodeText(subject, "UTF-8", "Q");
	    } catch (UnsupportedEncodingException e) {
		// ignore
	    }
	    message.setSubject(subject);
	    message.setHeader("Content-Transfer-Encoding","UTF-8");
	}
	// set content
	if(body == null || body.isEmpty()) {
	    // A null or empty body is sent as an empty HTML part.
	    body = "";
	}
	message.setContent(body,"text/html");
	// saveChanges updates the message headers to match the content before sending.
	message.saveChanges();

	// Logs the undelivered and partially delivered notifications together with the message
	// subject.
	TransportListener tListner = new TransportAdapter(){
		@Override
		    public void messageNotDelivered(TransportEvent e) {
		    try {
			Log.error(CNAME, MsgId.MSG_ID_57, String.format("SendMail Message NOT Delivered, Message Subject = %s ", e.getMessage().getSubject()));
		    } catch (MessagingException e1) {
			e1.printStackTrace();
		    }
		}

		@Override
		    public void messagePartiallyDelivered(TransportEvent e) {
		    try {
			Log.error(CNAME, MsgId.MSG_ID_57, String.format("SendMail Message Partially Delivered, Message Subject = %s ", e.getMessage().getSubject()));
		    } catch (MessagingException e1) {
			e1.printStackTrace();
		    }
		}
	    };
	Transport mailTransport = mailSession.getTransport("smtp");
	mailTransport.addTransportListener(tListner);

	// Transport.send uses the session stored in the message, so the session chosen above decides
	// the server and the authentication.
	Transport.send(message);
    }
    
    /**
     * Periodically checks whether the configured SMTP host is reachable and writes the result into
     * the shared isSmtpAvailable flag that sendMail reads.
     */
    class SmtpMonitor implements Runnable {
	private String smtpHost;
	private int pingTimeout;
	private int pingRetryInterval;

	SmtpMonitor(String sHost, int pingTime, int pingRetryInterval) {
	  smtpHost = sHost;
	  pingTimeout = pingTime * 1000; // seconds to milliseconds
	  this.pingRetryInterval = pingRetryInterval * 1000; // seconds to milliseconds
	}
      
	/**
	 * Loops forever while both settings are positive, checking reachability and then sleeping for
	 * the retry interval. For example, a timeout of 5 and an interval of 60 mean each check gives
	 * up after 5000 ms and runs about once a minute.
	 */
	public void run() {
	  if(pingTimeout > 0 && pingRetryInterval > 0){
		boolean wasPreviouslyDown = false;
		 while(true) {
		    try {
			InetAddress host = InetAddress.getByName(smtpHost);
			// InetAddress.isReachable gives up after pingTimeout milliseconds; the result is
			// written straight into the shared flag.
			isSmtpAvailable = host.isReachable(pingTimeout);
			if(!isSmtpAvailable) { 
			    wasPreviouslyDown = true;
			    Log.warning(CNAME, MsgId.MSG_ID_57, "SMTP server is NOT Available, re-trying...");
			}	
			// Logs recovery once per outage: wasPreviouslyDown is set on every failed check and
			// cleared on the first successful one.
			if(wasPreviouslyDown && isSmtpAvailable) {
			  Log.info(CNAME, MsgId.MSG_ID_57, "SMTP server is now Available.");	
			  wasPreviouslyDown = false;
			}	
		    } catch (Exception e) {
			// An error counts as unavailable for sendMail but does not set wasPreviouslyDown, so a
			// success that follows only errors logs no recovery message.
			isSmtpAvailable = false;
			Log.error(CNAME, MsgId.MSG_ID_57, "An error occurred, while reaching SMTP Server :" +smtpHost);
			Log.exception(CNAME, MsgId.MSG_ID_57, e);
		    }
		    try {
			Thread.sleep(pingRetryInterval);
		    } catch (InterruptedException e) {
			e.printStackTrace();
		    }
		}
	    }  
	    // Reached only when either setting is zero or negative, because the loop above never
	    // exits; sendMail then always treats the configured host as available.
	    isSmtpAvailable = true;// pingTimeout or pingRetryInterval is set to 0, hence disabling SMTP monitoring
	    Log.info(CNAME, MsgId.MSG_ID_57, "SMTP monitoring thread is Disabled.");		
	}
    }

    private InternetAddress[] getInternetAddressArray(String emailAddresses) throws AddressException {
      String tokenizer = ";";
      if (!emailAddresses.contains(tokenizer)) {
         tokenizer = ",";
      }
      List<InternetAddress> list = new ArrayList<InternetAddress>();	
      StringTokenizer st = new StringTokenizer(emailAddresses, tokenizer);
      while (st.hasMoreTokens()) {
         String eAddress = st.nextToken().trim();
         if (EmailAddress.isValidEmailAddress(eAddress)) {
            list.add(new InternetAddress(eAddress));
         } else {
            Log.error(CNAME, MsgId.MSG_ID_57, String.format("Invalid Email address [%s], ignored while sending email.", eAddress));
            }
        }
      InternetAddress[] address = new InternetAddress[list.size()];	   
      return list.toArray(address);
    }

    // getRuleBases
    private MicroAgentData getRuleBases(MethodInvocation mi) {
        // With a RuleBase argument, only loaded rulebases with exactly that name are returned;
        // otherwise all of them are. Each is wrapped in RulebaseXML, and no match gives an empty
        // array.
        String rbName = (String)getArg(mi, "RuleBase");
        Rulebase[] rbArray = _rbEngine.getRuleBases();
        Vector rbVector;
        if (rbName != null && !rbName.equals("")) {
            rbVector = new Vector();
            for (int i = 0; i < rbArray.length; i++) {
                if (rbName.equals(rbArray[i].getName())) {
                    rbVector.addElement(rbArray[i]);
                }
            }
        } else {
            rbVector = new Vector(rbArray.length);
            for (int i = 0; i < rbArray.length; i++) {
                rbVector.addElement(rbArray[i]);
            }
        }

        RulebaseXML[] rlist = new RulebaseXML[rbVector.size()];
        for (int i=0; i < rlist.length; i++) {
          rlist[i] = new RulebaseXML((Rulebase)rbVector.elementAt(i));
        }
        return new MicroAgentData(getMicroAgentID(), rlist);
    }

    // getSchedules
    private MicroAgentData getSchedules() {
        // Never returns null data: when the engine has no schedules, an empty Schedules is
        // serialized instead.
        Schedules sl = _rbEngine.getSchedules();

        // return empty schedules when none are set
        if (sl == null) {
            sl = new Schedules();
        }

        return new MicroAgentData(getMicroAgentID(), new SchedulesXML(sl));
    }

    // setSchedules
    private void setSchedules(MethodInvocation mi) throws RBEConfigObjectException, MicroAgentException {
        // Parses the SchedulesXML argument; any other value, including none, is rejected.
        Object slm = getArg(mi, "SchedulesXML");
        if (!(slm instanceof SchedulesXML)) {
            Log.error(CNAME, MsgId.MSG_ID_60, "setSchedules() invoked without SchedulesXML parameter");
            throw new MicroAgentException("setSchedules() invoked without SchedulesXML parameter");
        }

        Schedules sl = new Schedules(((SchedulesXML)slm).getXMLReader());
        // In auto-config mode the schedules are written to the directory before the engine sees
        // them, so a write failure throws before either the engine or _schedulesInfo changes.
        if (_autoConfigSource != null) {
            try {
                _autoConfigSource.source.set(Schedules.SchedulesName, 2, 5000, sl);
            } catch (Exception e) {
                Log.error(CNAME, MsgId.MSG_ID_61, "Error saving schedules in auto-config: " +
                          e.toString());
                throw new MicroAgentException("Error saving schedules in auto-config: " +
                                              e.toString());
            }
        }

        _rbEngine.setSchedules(sl);
        _schedulesInfo = new ConfigInfo(Schedules.SchedulesName,
                                        "network setSchedules request",
                                        System.currentTimeMillis(),
                                        "network");
    }

    // getRBMap
    private synchronized MicroAgentData getRBMap() {
        // Synchronized on this agent, so it does not overlap loadScheduleFromAutoConfigSource or
        // processAutoConfigSource.
        return new MicroAgentData(getMicroAgentID(), new RBMapXML(_rbmap));
    }

    // deleteRuleBase
    private void deleteRuleBase(MethodInvocation mi) throws RBEngineException, MicroAgentException {
        // The rulebase must be named and currently loaded. It is then unloaded and, in auto-config
        // mode only, its stored file is deleted as well.
        String rbname = (String)getArg(mi, "RuleBaseName");
        if (rbname == null || rbname.length() == 0) {
            throw new MicroAgentException("Error deleting rulebase. " +
                                          "Rulebase name not specified");
        }

        // The loaded check uses the name as given, before unloadRuleBase strips any .hrb suffix.
        if (!_rbEngine.hasRuleBase(rbname)) {
            throw new MicroAgentException("Error deleting rulebase " + rbname +
                                          ". Rulebase not loaded");
        }

        rbname = unloadRuleBase(mi);

        // In the manual modes nothing is removed from any source, so deleting is the same as
        // unloading.
        if (_autoConfigSource != null) {
            try {
                _autoConfigSource.source.delete(rbname, 1, 5000);
                Log.info(CNAME, MsgId.MSG_ID_62, "Deleted rulebase " + rbname + " from " +
                         _autoConfigSource.description);
            } catch (Exception e) {
                Log.error(CNAME, MsgId.MSG_ID_63, "Error deleting rulebase: " + e.toString());
                throw new MicroAgentException("Error deleting rulebase: " + e.getMessage());
            }
        }
    }

    // addRuleBase
    private void addRuleBase(MethodInvocation mi) throws RBEngineException, RBEConfigObjectException, MicroAgentException {
        // Parses the RulebaseXML argument into a Rulebase, which saves it in auto-config mode and
        // adds it to the engine under the reason given.
        Object rb = getArg(mi, "RulebaseXML");
        if (!(rb instanceof RulebaseXML)) {
            Log.error(CNAME, MsgId.MSG_ID_64, "addRuleBase() invoked without RulebaseXML parameter");
            throw new MicroAgentException("addRuleBase() invoked without RulebaseXML parameter");
        }

        Rulebase hrb = new Rulebase(((RulebaseXML)rb).getXMLReader());
        autoAddRB(hrb, "network add rulebase request");
    }

    /**
     * In auto-config mode the rulebase is saved to the directory first, so a save failure throws
     * before the engine changes. The engine load is recorded with "network" as its source.
     */
    private void autoAddRB(Rulebase hrb, String reason) throws MicroAgentException, RBEngineException {
        String hrbName = hrb.getName();
        if (_autoConfigSource != null) {
            try {
                _autoConfigSource.source.set(hrbName, 1, 5000, hrb);
            } catch (Exception e) {
                Log.error(CNAME, MsgId.MSG_ID_65, "Error saving rulebase " + hrbName +
                          " in auto-config: " + e.toString());
                throw new MicroAgentException("Error saving rulebase " + hrbName +
                                              " in auto-config: " + e.toString());
            }
        }
        addRuleBaseToEngine(hrb, reason, "network");
    }

    // updateRuleBase
    private void updateRuleBase(MethodInvocation mi) throws RBEngineException, RBEConfigObjectException, MicroAgentException {
        // Replaces a rulebase only when one with the same name is loaded; otherwise it returns
        // normally and changes nothing.
        boolean loaded = false;
        Object rb = getArg(mi, "RulebaseXML");
        if (!(rb instanceof RulebaseXML)) {
            Log.error(CNAME, MsgId.MSG_ID_66, "updateRuleBase() invoked without rulebase");
            throw new MicroAgentException("updateRuleBase() invoked without rulebase");
        }

        Rulebase hrb = new Rulebase(((RulebaseXML)rb).getXMLReader());
        Rulebase[] hrbs = _rbEngine.getRuleBases();
        for (int i = 0; i < hrbs.length; i++) {
            if (hrb.getName().equals(hrbs[i].getName())) {
                loaded = true;
            }
        }

        if (loaded) {
            autoAddRB(hrb, "network update rulebase request");
        }
    }

    // getCommands
    private MicroAgentData getCommands() throws java.io.IOException, Exception {
        // Builds a table of each command string and its position as a string index, so the third
        // command gets index "2". With no commands, the TabularData holds null data.
        Vector commandList = _rbEngine.getCommands();
        String[] colNames = new String[] {"Command", "Index"};
        String[] indxNames = new String[] {"Index"};
        Object[][] data;

        if (commandList == null || commandList.size() == 0) {
            data = null;
        } else {
            data = new Object[commandList.size()][2];
            for (int i=0; i < commandList.size(); i++) {
                data[i][0]=(String)commandList.elementAt(i);
                data[i][1]=""+i;
            }
        }

        return new MicroAgentData(getMicroAgentID(),
                                  new TabularData(colNames,indxNames,data));
    }

    // suspendAlert
    private void suspendAlert(MethodInvocation mi) throws MicroAgentException {
        // Checks the id, the time and the reason in that order, then requires a positive time. A
        // suspender error is logged as an unknown alert id and rethrown with its message.
        Long id = (Long)getArg(mi, "AlertID");
        Long time = (Long)getArg(mi, "Time");
        String reason = (String)getArg(mi, "Reason");

        if (id == null) {
            throw new MicroAgentException("suspendAlert() invoked without alert id.");
        }

        if (time == null) {
            throw new MicroAgentException("suspendAlert() invoked without time parameter.");
        }

        if (reason == null) {
            throw new MicroAgentException("suspendAlert() invoked without reason parameter.");
        }

        if (time <= 0) {
            throw new MicroAgentException("suspendAlert() invoked with negative or zero time parameter.");
        }

        try {
            _rbEngine.getSuspender().suspend(id, time, reason);
        } catch (RBEngineException e) {
        	Log.warning(CNAME, MsgId.MSG_ID_08, "An error while suspending alert, AlertId "+ id+ " not found.");
            throw new MicroAgentException(e.getMessage());
        }
    }

    // suspendAllAlerts
    private void suspendAllAlerts(MethodInvocation mi) throws MicroAgentException {
        // Time and reason are required and time must be positive. An empty or missing RuleBaseName
        // suspends every rulebase; otherwise only the named one, and an engine error for that name
        // is rethrown.
        String rbname = (String)getArg(mi, "RuleBaseName");
        Long time = (Long)getArg(mi, "Time");
        String reason = (String)getArg(mi, "Reason");

        if (time == null) {
            throw new MicroAgentException("suspendAlert() invoked without time parameter.");
        }

        if (reason == null) {
            throw new MicroAgentException("suspendAlert() invoked without reason parameter.");
        }

        if (time <= 0) {
            throw new MicroAgentException("suspendAlert() invoked with negative or zero time parameter.");
        }

        if (rbname == null || rbname.equals("")) {
            _rbEngine.suspendAllRulebases(time, reason);
        } else {
            try {
                _rbEngine.suspendRulebaseAlerts(rbname, time, reason);
            } catch (RBEngineException rbee) {
                throw new MicroAgentException(rbee.getMessage());
            }
        }
    }

    // resumeSuspendedAlerts
    private void resumeSuspendedAlerts() throws MicroAgentException {
        // Delegates to the engine's suspender; no arguments are read.
        _rbEngine.getSuspender().resumeAll();
    }

    // evaluateOperator
    private MicroAgentData evaluateOperator(MethodInvocation mi) throws MicroAgentException {
        // Invokes a method on every instance of the named microagent and evaluates a Boolean
        // operator against each result. allResults holds one entry per instance, in the order
        // getMicroAgentIDs returned them, with either a Boolean or an error. A failure on one
        // instance does not stop the others.
        String micro = (String)getArg(mi, "MicroAgent");
        MethodInvocation tmi = (MethodInvocation)getArg(mi, "MethodInvocation");
        Operator operator = (Operator)getArg(mi, "Operator");

        MicroAgentID[] mids;

        try {
            mids = _tmas.getMicroAgentIDs(micro);
        } catch (MicroAgentException mae) {
            throw new MicroAgentException("Unable to retrieve microagent ids: " + mae.toString());
        }

        if (mids == null || mids.length == 0) {
            throw new MicroAgentException("MicroAgent not found: " + micro);
        } else {
            MicroAgentData [] allResults = new MicroAgentData[mids.length];

            // Only Boolean-typed operators are accepted, because every evaluation result is cast
            // to Boolean.
            if (!operator.getType().equals(Boolean.class.getName())) {
                throw new MicroAgentException("Operator doesn't return Boolean");
            }

            // One context is reused: each setData call replaces the elements the operator reads,
            // so an evaluation sees only the current composite or row.
            RDC rdc = new RDC();
            operator.setRuleDataContext(rdc);

            for (int i=0; i < mids.length; i++) {
                MicroAgentData testResult = null;

                MicroAgentData d = null;
                try {
                    // If invoke throws, the error becomes this instance's result. If it returns
                    // null without throwing, the instance's slot in allResults stays null.
                    d = _tmas.invoke(mids[i], tmi);
                } catch (MicroAgentException mae) {
                    testResult = new MicroAgentData(mids[i], mae);
                }
                if (d != null) {

                    Object data = d.getData();
                    if (data == null) {
                        testResult = new MicroAgentData(mids[i], new MicroAgentException("Method invocation returned no data."));
                    } else if (data instanceof CompositeData) {

                        DataElement[] elements = ((CompositeData)data).getDataElements();
                        rdc.setData(elements);

                        try {
                            testResult = new MicroAgentData(mids[i], (Boolean)operator.evaluate());
                        } catch (OperatorException oe) {
                            testResult = new MicroAgentData(mids[i], new MicroAgentException("Error evaluating test: " + oe.toString()));
                        }
                    } else if (data instanceof TabularData) {

                        DataElement[][] elementsTable = ((TabularData)data).getAllDataElements();
                        testResult = null;
                        boolean tresult = false;

                        // A table counts as true if any row evaluates true. Scanning stops at the
                        // first true row or the first evaluation error, and a table with no rows
                        // gives false. For example, rows evaluating to false, true and error give
                        // true without the third row being evaluated.
                        for (int j = 0; j < elementsTable.length; j++) {
                            DataElement[] elements = elementsTable[j];
                            rdc.setData(elements);

                            try {
                                tresult = (Boolean)operator.evaluate();
                            } catch (OperatorException oe) {
                                testResult = new MicroAgentData(mids[i], new MicroAgentException("Error evaluating test on row " + j + " of data: " + oe.toString()));
                                break;
                            }

                            if (tresult) {
                                testResult = new MicroAgentData(mids[i], new Boolean(true));
                                break;
                            }
                        }

                        if (testResult == null) {
                            testResult = new MicroAgentData(mids[i], new Boolean(false));
                        }
                    } else if (data instanceof MicroAgentException) {
                        testResult = new MicroAgentData(mids[i], data);
                    } else {
                        testResult = new MicroAgentData(mids[i], new MicroAgentException("Method invocation returned data type which is not supported for this operation: " + data.getClass().getName()));
                    }
                }
                allResults[i] = testResult;
            }

            return new MicroAgentData(getMicroAgentID(), allResults);
        }
    }

    /**
     * Rule data context for evaluateOperator: it exposes the current data elements to the operator
     * by name.
     */
    private class RDC implements RuleDataContext {
        private DataElement[] _de;

        public void setData(DataElement[] de) {
            _de = de;
        }
        /**
         * Linear search in which the first element with the given name wins; an unknown name, or
         * no data set yet, gives null.
         */
        public Object getRuleData(String name) {
            if (_de != null) {
                for (int i=0; i < _de.length; i++) {
                    if (_de[i].getName().equals(name)) {
                        return _de[i].getValue();
                    }
                }
            }
            return null;
        }
        /**
         * Always returns 0 whatever condition is asked for.
         */
        public int getPostedCondition(String condition) {
            // no real condition status in this implementation
            return 0;
        }
    }

    /**
     * Trims a string argument; a non-String value under that name makes the cast throw
     * ClassCastException.
     */
    private String getStringArg(MethodInvocation mi, String argName) {
        String argValue = (String)getArg(mi, argName);
        if (argValue == null) {
            return null;
        } else {
            return argValue.trim();
        }
    }

    /**
     * Scans every argument without stopping early, so when a name appears twice the last value
     * wins. Null arguments or no match give null.
     */
    private Object getArg(MethodInvocation mi, String argName) {
        Object argValue = null;

        DataElement[] de = mi.getArguments();
        if (de != null) {
            for (int i=0; i < de.length; i++) {
                if (de[i].getName().equals(argName)) {
                    argValue = de[i].getValue();
                }
            }
        }

        return argValue;
    }

    /**
     * Pairs a retrieved configuration object with the source it came from, so callers can log the
     * source description and check its emergency flag.
     */
    class ConfigObject {
        RBEConfigObject hco;
        ConfigSource cs;
        ConfigObject(RBEConfigObject hco, ConfigSource cs) {
            this.hco = hco;
            this.cs = cs;
        }
    }

    /**
     * Wraps a source with the description used in log messages. The emergency flag is false unless
     * the three-argument constructor sets it, which happens only for the repository cache.
     */
    class ConfigSource {
        Source source;
        String description;
        boolean emergency = false;

        ConfigSource(Source source, String description) {
            this.source = source;
            this.description = description;
        }

        ConfigSource(Source source, String description, boolean emergency) {
            this.source = source;
            this.description = description;
            this.emergency = emergency;
        }
    }

    /**
     * The two-argument form describes a pending request in _rbRequested, with load time 0 and no
     * source. The four-argument form records a finished load that getConfigInfo reports.
     */
    class ConfigInfo {
        private String name;
        private String loadReason;
        private long loadTime = 0;
        private String loadSource;

        ConfigInfo(String name, String reason) {
            this.name = name;
            loadReason = reason;
        }

        ConfigInfo(String name, String reason,
                   long time, String source) {
            this.name = name;
            loadReason = reason;
            loadTime = time;
            loadSource = source;
        }

        String getName() {
            return name;
        }

        String getLoadReason() {
            return loadReason;
        }

        long getLoadTime() {
            return loadTime;
        }

        String getLoadSource() {
            return loadSource;
        }
    }

    /**
     * Cached descriptor filled on the first describeSelf call and then returned on every later
     * call.
     */
    static public MicroAgentDescriptor microAgentDescriptor = null;

    /**
     * Reads the descriptor resource from the class path once and caches it. A missing resource or
     * a read error becomes a MicroAgentException, which also fails the constructor's super call.
     */
    static public MicroAgentDescriptor describeSelf() throws MicroAgentException {
        if (microAgentDescriptor == null) {
            try {
                String descriptorFileName =
                        "/COM/TIBCO/hawk/agent/mads/RBEngineMicroAgent.mad";
                InputStream is = RBEngineMicroAgent.class.getResourceAsStream(descriptorFileName);
                if (is == null) {
                    throw new MicroAgentException("Unable to locate " +
                                                  descriptorFileName);
                }
                Reader r = new InputStreamReader(is);
                microAgentDescriptor = MicroAgentDescriptorXML.fromXML(r);
            } catch (java.io.IOException ioe) {
                throw new MicroAgentException(ioe.toString());
            }
        }
        return microAgentDescriptor;
    }

    /**
     * Joins the strings with ", ", so {"a", "b"} gives "a, b" and an empty array gives "".
     */
    String toString(String[] ss) {
        StringBuffer sb = new StringBuffer();
        for (int i=0; i < ss.length; i++) {
            if (i != 0) {
                sb.append(", ");
            }
            sb.append(ss[i]);
        }
        return sb.toString();
    }
}
