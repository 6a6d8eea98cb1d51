/*
 * Instantiates microagent classes and registers them with a MicroAgentContainer, from two sources
 * in fixed order: command-line option groups first, then the .hma files of the plug-in directory
 * when AgentArgs names one. Command-line entries are resolved with Class.forName in
 * loadMicroAgent. Entries from .hma files use either the agent's own class loader or a new
 * URLClassLoader built from their path entries. Each failure is logged and the loop moves on, so
 * one bad entry does not stop the others.
 */
package COM.TIBCO.hawk.agent.maloader;

import COM.TIBCO.hawk.agent.AgentArgs;
import COM.TIBCO.hawk.agent.nest.MicroAgent;
import COM.TIBCO.hawk.agent.nest.MicroAgentContainer;
import COM.TIBCO.hawk.talon.Agent;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

public class MALoader {
  public static String CNAME = MALoader.class.getName();

  MicroAgentContainer _maContainer;
  Agent tAgent;
  AgentArgs aa;
  /**
   * A command-line group whose second element equals one of these names is not treated as a class
   * to load.
   */
  String[] builtIn = { "Self", "RuleBaseEngine", "TIBProtocolAdapter",
      "AMIService", "LogService", "Repository", "LogfileMicroAgent",
      "CustomMicroAgent" }; 

  /**
   * Stays null when the TIBCO_HOME system property is unset.
   */
  private static String TIBCO_HOME = null;
  static {
  	String tibcoHome = System.getProperty("TIBCO_HOME");
  	if (null != tibcoHome) {
  		TIBCO_HOME = tibcoHome;
  	}
  }

  public MALoader(MicroAgentContainer maContainer, Agent tAgent, AgentArgs aa) {
    this._maContainer = maContainer;
    this.tAgent = tAgent;
    this.aa = aa;
  }

  public void loadMicroAgents() {
    loadMicroAgentsFromCommandLine();
    if (aa.getHmaPluginDir() != null) {
      loadMicroAgentsFromHmaFiles(aa.getHmaPluginDir());
    }
  }

  /**
   * The class needs an accessible no-argument constructor; any exception is logged here and not
   * passed to the caller.
   */
  public void loadMicroAgent(String className, String[] args) {

    Log.info(CNAME, MsgId.MSG_ID_01, "Loading microagent from class " + className);

    if (Log.isOn(Log.DEBUG))
      Log.debug(CNAME, MsgId.MSG_ID_01, "Configured microagent Args=" + Arrays.asList(args));

    try {
      Class c = Class.forName(className);
      Object target = c.newInstance();
      // The type check runs after construction, so the constructor of a non-MicroAgent class still
      // executes.
      if (!(target instanceof MicroAgent))
        throw new MicroAgentException(className + " does not implement " +
                                      MicroAgent.class.getName());
      _maContainer.addMicroAgent((MicroAgent) target, args);

    } catch (Exception e) {

      Log.error(CNAME, MsgId.MSG_ID_02, "An error while loading microagent from " + className + ": " + e);

      Log.exception(CNAME, MsgId.MSG_ID_02, e);

    }
  }

  private void loadMicroAgentsFromCommandLine()
  {

    String[][] groups = aa.getArgumentTable().getOptionsByGroup();

    for (int i = 0; i < groups.length; i++) {
      // Example: group {"microAgent", "com.x.Foo", "-a", "1"} gives className "com.x.Foo" and args
      // {"-a", "1"}; one-element groups carry no class and are skipped.
      if (groups[i].length > 1 && !oneOf(groups[i][1], builtIn)) {
        // [0]: microAgent_configuration
        // [1]: classname (required)
        // [2..]: args

        String className = groups[i][1];
        // Never negative, because the length is at least 2 here.
        String[] args = new String[groups[i].length - 2];
        System.arraycopy(groups[i], 2, args, 0, args.length);

        // The messaging microagent is skipped when running over AS transport
        if (aa.isAS() && className != null &&
                className.equals("COM.TIBCO.hawk.agent.msghma.MsgHma")) {
          Log.info(CNAME, MsgId.MSG_ID_01, "Microagent " + className +
                     " is escaped for AS Transport.");
          continue;
        }

        loadMicroAgent(className, args);
      }
    }
  }

  private void loadMicroAgentsFromHmaFiles(String hma_plugin_dir)
  {

    // A null result means the directory itself was unusable, so nothing is loaded from it.
    HmaConfig[] configs = HmaConfig.getHmaConfigs(hma_plugin_dir);
    if (configs == null) return;

    for (int i = 0; i < configs.length; i++) {
    	
      boolean isSimpleName = true;
      
      String className = configs[i].getClassName();
      boolean useAgentClassLoader = false;

      String fileName = configs[i].getFileName();
      String[] path = configs[i].getClassPath();
      String[] args = configs[i].getArguments();

      try {
      	// If the agent can see the class and no <path> is given, use the class loader of the agent,
      	// otherwise, create a new one from the <path> directive in the Hma file.
      	Class cls = Class.forName(className);
      	if (null != cls && path.length == 0) {
      		useAgentClassLoader = true;
      	}
      } catch (Throwable t) {
      	// expected if the class is NOT found
      }
      
      Log.info(CNAME, MsgId.MSG_ID_03, "Loading microagent from class " + className +
                " as specified in " + fileName);

      try {
        // Checked before the classname, so a file missing both reports the classpath problem.
        if (path.length == 0 && ! useAgentClassLoader)
          throw new MicroAgentException("Missing <classpath> or <path> elements in " +
                                        fileName);
        if (className == null)
          throw new MicroAgentException("Missing <classname> element in " + fileName);

        URL[] urls = new URL[path.length];
        for (int j = 0; j < path.length; j++) {
          // Any entry containing "./" or ".\" is rejected, which also catches "../" and
          // "/opt/a/./x.jar".
          if (path[j].indexOf("./") != -1 || path[j].indexOf(".\\") != -1)
            throw new MicroAgentException("invalid <path> element \"" + path[j] +
                                          "\" specified in " + fileName +
                                          ", possible relative path name");

          // Example: plug-in dir "/opt/hma" and entry "x.jar" become "/opt/hma/x.jar"; the array
          // entry is rewritten in place.
          if (path[j].indexOf("/") == -1 && path[j].indexOf("\\") == -1) {
          	// a simple name is resolved inside the plugin directory
            if (hma_plugin_dir.endsWith("/") || hma_plugin_dir.endsWith("\\"))
              path[j] = hma_plugin_dir + path[j];
            else
              path[j] = hma_plugin_dir + "/" + path[j];
          } else {
            isSimpleName = false;
          }
          try {
            // A bare path such as "/opt/hma/x.jar" has no protocol and fails here, then succeeds
            // below as "file:/opt/hma/x.jar".
            urls[j] = new URL(path[j]);
          } catch (MalformedURLException me) {
            try {
              urls[j] = new URL("file:" + path[j]);
              Log.info(CNAME, MsgId.MSG_ID_05, "Using classpath url[" + j + "]: " + urls[j]);
              
            } catch (MalformedURLException e) {
              throw new MicroAgentException("<path> element error \"" + path[j] +
                                            "\" in " + fileName + ": " + e);
            }
          }
        } // for j

        ClassLoader classLoader;
        try {
        	// if the class is viewable by the host agent's class loader, use it,
        	// otherwise create a new one.
        	if (useAgentClassLoader) {
        		classLoader = this.getClass().getClassLoader();
        	} else {
        		// With an empty path array the loader only sees classes from its parent, the
        		// system class loader.
        		classLoader = new URLClassLoader(urls);
        	}
        	// For "com.x.Foo" this looks up the resource "com/x/Foo.class".
        	String classNameFile = className.replace('.', '/') + ".class";
        	URL classUrl = classLoader.getResource(classNameFile);
        	if (null != classUrl) {
        		String classPath = classUrl.getPath();
        		/*
        		 * A class found under TIBCO_HOME counts as a simple name; if TIBCO_HOME
        		 * is not set, every class found does.
        		 */
        		if (null != TIBCO_HOME && ! TIBCO_HOME.isEmpty()) {
	        		if (classPath.contains(TIBCO_HOME)) {
	        			isSimpleName = true;
	        		}
        		} else {
        			isSimpleName = true;
        		}
        	}
        } catch (SecurityException se) {
          throw new MicroAgentException("SecurityException processing " +
                        fileName + ": " + se);
        }
          
        classLoader.loadClass(className); // This will throw an exception if the class is
        // not found or can't be loaded

        Class c = classLoader.loadClass(className);
        Object target = c.newInstance();
        if (!(target instanceof MicroAgent))
          throw new MicroAgentException(className + " does not implement " +
                                        MicroAgent.class.getName());

        _maContainer.addMicroAgent((MicroAgent) target, args);

      } catch (Exception e) {

        Log.error(CNAME, MsgId.MSG_ID_04, "Error loading microagent from " + className + ": " + e);

        Log.exception(CNAME, MsgId.MSG_ID_04, e);

      } catch (Throwable t) {

        Log.error(CNAME, MsgId.MSG_ID_04, "Error loading microagent from " + className + ": " + t);

      }

    } // for i

  }

  /** is target equal to any member in list? */
  private boolean oneOf(String target, String[] list)
  {
    // A null target matches a null list entry; otherwise entries are compared with equals.
    for (int i = 0; i < list.length; i++) {
      if (list[i] == null) {
        if (target == null) {
          return true;
        }
      } else if (list[i].equals(target)) {
        return true;
      }
    }
    return false;
  }

}
