/*
 * Command-line entry point that runs one configuration command against a Rendezvous daemon over
 * HTTP. Commands are the public methods of Command whose first parameter is a DaemonProxy type or
 * this tool, found by reflection and looked up by lower-cased name. run connects to the daemon
 * when the command needs a proxy, checks that the proxy is of the required kind, converts the
 * remaining words to the method's parameter types and calls the static method. The zero-argument
 * method of the same name in Command prints that command's syntax, and the usage output relies on
 * it.
 */
package com.tibco.tibrv.config.tools;

import com.tibco.tibrv.config.ConfigurationException;
import com.tibco.tibrv.config.DaemonManager;
import com.tibco.tibrv.config.DaemonProxy;
import com.tibco.tibrv.config.RvaProxy;
import com.tibco.tibrv.config.RvcacheProxy;
import com.tibco.tibrv.config.RvdProxy;
import com.tibco.tibrv.config.RvrdProxy;
import com.tibco.tibrv.config.SecureDaemonProxy;
import com.tibco.tibrv.config.SecurityProxy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Simple command line utility to configure Tibrv Components.
 *
 */
public final class TibrvConfigurationTool extends AbstractTool {

	/**
	 * Lower-cased command name to its Command method; filled once in the constructor.
	 */
	private Map commandMap;

    private TibrvConfigurationTool() {
        super("Tibco Rendezvous Configuration Command Line Tool v1.0");
		this.buildCommandMap();
    }
    
	private void buildCommandMap() {
		this.commandMap = new HashMap();

		Method[] methods = Command.class.getMethods();
		Method m = null;
		for (int i = 0; i < methods.length; i++) {
			m = methods[i];
			// Only methods whose first parameter is a DaemonProxy type or this tool become
			// commands, so zero-argument usage methods are left out; if two kept methods share a
			// lower-cased name, whichever getMethods lists last wins.
			if (m.getParameterTypes().length >= 1
					&& (DaemonProxy.class.isAssignableFrom(m
							.getParameterTypes()[0]) || 
							TibrvConfigurationTool.class.isAssignableFrom(m
							.getParameterTypes()[0]))) {
				debug(m.getName() + " " + m.getParameterTypes().length);
				this.commandMap.put(m.getName().toLowerCase(), m);
			}
		}
	}

	private void printBaseUsage() {
		System.out.println();
		System.out.println("USAGE:");
		System.out
				.println("java com.tibco.tibrv.config.tools.TibrvConfigurationTool [options] command arg1 arg2 ...");
		System.out.println();
		
		System.out.println("Options available:");
		System.out.println("-url baseurl\t\t\tDaemon is accessible using HTTP URL baseurl\n\t\t\t\t[http://localhost:7580]");
		System.out.println("-login username:password\tUsername/password to connect to the daemon");
		System.out.println("-http-only\t\t\tUse only HTTP to connect to the daemon");
		System.out.println();
	}
    
	/* (non-Javadoc)
	 * @see com.tibco.tibrv.config.tools.AbstractTool#printUsageAndExit()
	 */
    protected void printUsageAndExit() {
        this.printBaseUsage();
        System.out.println("Commands available:");
        System.out.println();

		String[] labels = {"Generic commands:",
				"For All Daemons type:",
				"For Communication Daemons (rvd, rvrd, rvsd, rvsrd):",
				"For security functions (password, daemon certificates):",
				"For Routing Daemons (rvrd, rvsrd):",
				"For Secure Daemons (rvsd, rvsrd):",
				"For rva:",
				"For rvcache:"};
		// Kept in step with labels: a command is listed under the label whose class equals its
		// first parameter type exactly, so a command with a first parameter type not in this array
		// is never listed.
		Class[] ctypes = {TibrvConfigurationTool.class, DaemonProxy.class, RvdProxy.class,
				SecurityProxy.class, RvrdProxy.class, SecureDaemonProxy.class, RvaProxy.class, RvcacheProxy.class};
		String dashes = "-----------------------------------------------------------";

		SortedSet sortedCommandSet = new TreeSet(this.commandMap.keySet());
		Method m = null;
		for (int i = 0; i < labels.length; i++) {
			System.out.println(labels[i]);
			System.out.println(dashes.substring(0, labels[i].length()));
			for (Iterator iter = sortedCommandSet.iterator(); iter.hasNext();) {
				m = (Method) this.commandMap.get((String) iter.next());
				if (!m.getParameterTypes()[0].equals(ctypes[i])) continue;
				// call the usage operation, by having empty parameters
				try {
					// The zero-argument overload prints the syntax; reflection failures are
					// ignored so one missing usage method does not stop the listing.
					Command.class.getMethod(m.getName()).invoke(
							null,
							new Object[0]);
				} catch (NoSuchMethodException nsmx) {
				} catch (SecurityException sx) {
				} catch (IllegalAccessException iax) {
				} catch (IllegalArgumentException iargx) {
				} catch (InvocationTargetException itx) {
				}
			}
		}

		System.out.println();
        // Usage output ends the process with status 1.
        System.exit(1);
    }

    private void printUsageAndExit(String command) {
        System.out.println("Syntax for command: \"" + command + "\"");
        Class classOfCommand = Command.class;
        try {
        	classOfCommand
        		.getMethod(command)
        		.invoke(null, new Object[0]);
        } catch (NoSuchMethodException nsmx) {
		} catch (SecurityException sx) {
		} catch (IllegalAccessException iax) {
		} catch (IllegalArgumentException iargx) {
		} catch (InvocationTargetException itx) {
		}
        System.exit(1);
    }

	DaemonManager connectToDaemon() {
		DaemonManager dm = null;
		DaemonProxy proxy = null;
		
		try {
			// The default is written back to baseUrl, so getBaseUrl returns it afterwards.
			if (baseUrl == null) {
				System.out.println("Using default url");
				baseUrl = "http://localhost:7580";
			}

			dm = new DaemonManager(baseUrl);
			proxy = dm.getDaemonProxy();
		} catch (ConfigurationException cfgx) {
			System.out.println("Cannot connect to the daemon: " + cfgx.getMessage());
			System.exit(1);
		}

		// Credentials are applied only to a daemon whose proxy is a SecurityProxy; a rejected
		// login is reported, but the command still runs.
		if (this.credentials != null && proxy instanceof SecurityProxy) {	
			try {
				((SecurityProxy)proxy).useCredentials(this.credentials[0], this.credentials[1]);
			} catch (ConfigurationException cfgx) {
				System.out.println("Cannot use login and password provided: " + cfgx.getMessage());
			}
		}

		return dm;
	}

	void setBaseUrl(String url) {
		this.baseUrl = url;
	}
	
	String getBaseUrl() {
		return this.baseUrl;
	}

	void run(String[] args) {
		super.run(args);
		
		Method m = (Method) this.commandMap.get(this.commands[0]
				.toLowerCase());
		// printUsageAndExit ends the process, so m is never dereferenced while null.
		if (m == null) {
			System.out.println("Command not recognized.");
			this.printUsageAndExit();
		}

		try {
			Class params[] = m.getParameterTypes();
			Object[] invokeParams = new Object[params.length];
			DaemonManager dm = null;
			DaemonProxy proxy = null;
			
			// A proxy command receives the connected daemon's proxy, and fails before running if
			// that proxy is not an instance of the required type.
			if (DaemonProxy.class.isAssignableFrom(params[0])) {
				dm = this.connectToDaemon();
				proxy = dm.getDaemonProxy();
				if (!params[0].isInstance(proxy))
					throw new ConfigurationException(
	                     "Operation not possible on this component.");
				invokeParams[0] = proxy;
			} else if (TibrvConfigurationTool.class.isAssignableFrom(params[0])) {
				invokeParams[0] = this;
			}

			// If there are too few parameters for the command then exit
			if (this.commands.length < params.length) {
				System.out.println("Wrong number of parameters for this command.");
				this.printUsageAndExit(m.getName());
			}

			// assume all parameters are strings, else do variable conversion
			for (int i = 1; i < this.commands.length; i++) {
				// If there are too many parameters for the command then exit, unless the
				// last parameter is treated as an array.
				if (i >= params.length) {
					System.out.println("Wrong number of parameters for this command.");
					this.printUsageAndExit(m.getName());
				}
				
				// Checks run in this order, so a parameter that can hold a String receives the raw
				// word before any conversion is tried.
				if (params[i].isAssignableFrom(String.class)) {
					invokeParams[i] = this.commands[i];
				} else if (params[i].isAssignableFrom(boolean.class)) {
					invokeParams[i] = Boolean.FALSE;
					// Matching ignores case; any word other than yes/true/1 or no/false/0 is an
					// error.
					if (this.commands[i].equalsIgnoreCase("yes") || this.commands[i].equalsIgnoreCase("true")
							|| this.commands[i].equalsIgnoreCase("1")) {
						invokeParams[i] = Boolean.TRUE;
					} else if (this.commands[i].equalsIgnoreCase("no") || this.commands[i].equalsIgnoreCase("false")
							|| this.commands[i].equalsIgnoreCase("0")) {
						invokeParams[i] = Boolean.FALSE;
					} else {
						throw new ConfigurationException(
								"Cannot parse argument #" + i + ", this is not a valid boolean value must be: 0/1, no/yes, false/true.");
					}
				} else if (params[i].isAssignableFrom(int.class)) {
					try {
						invokeParams[i] = new Integer(this.commands[i]);
					} catch (NumberFormatException nfx) {
						throw new ConfigurationException(
							"Cannot parse argument #" + i + ", this is not a valid integer value.");
					}
				} else if (params[i].isAssignableFrom(double.class)) {
					try {
						invokeParams[i] = new Double(this.commands[i]);
					} catch (NumberFormatException nfx) {
						throw new ConfigurationException(
							"Cannot parse argument #" + i + ", this is not a valid double value.");
					}
				} else if (params[i].isAssignableFrom(String[].class)) {
					invokeParams[i] = new String[this.commands.length - i];
					System.arraycopy(
							this.commands, i, invokeParams[i], 0, this.commands.length - i);
						break;
				} else {			
					System.out.println("Unknown parameter type, " + params[i]
							+ " for argument #" + i + ".");
					this.printUsageAndExit(m.getName());
				}
			}
			try {
				// Commands are static, hence the null target; the method's own exception is
				// unwrapped so that a ConfigurationException it throws is reported as an operation
				// failure.
				m.invoke(null, invokeParams);
			} catch (InvocationTargetException itx) {
				throw itx.getTargetException();
			}
		} catch (ConfigurationException cfgx) {
			// Failures are printed rather than rethrown, so run returns normally after a failed
			// command.
			debug(cfgx);
			System.out.println("Operation failed: " + cfgx.getMessage());
		} catch (Throwable t) {
			debug(t);
			if (t.getMessage() != null)
				System.out.println("Unexpected error, " + t.getMessage() + ".");
			else
				System.out.println("Unexpected error.");
		}
	}

    public static void main(String[] args) {
		new TibrvConfigurationTool().run(args);
	}

}
