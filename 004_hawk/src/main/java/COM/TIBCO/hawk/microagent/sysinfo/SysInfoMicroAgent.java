/*
 * Exposes host facts (operating system name and version, architecture, host name with agent
 * domain, and local IP address) as a microagent whose methods are chosen by name at run time. The
 * container must call setMicroAgentContainer first, because getMicroAgentID and getHostName read
 * the agent from the stored collection. invokeMethod matches the method name against fixed strings
 * and calls a private builder that returns CompositeData. An unknown name yields null, and any
 * exception from a builder is rethrown as MicroAgentException. The descriptor is parsed once from
 * a classpath .mad resource into a static cache, and each instance also keeps its own reference to
 * it.
 */
package COM.TIBCO.hawk.microagent.sysinfo;

import COM.TIBCO.hawk.agent.macollection.MicroagentCollection;
import COM.TIBCO.hawk.agent.nest.DynamicMicroAgent;
import COM.TIBCO.hawk.agent.nest.MicroAgent;
import COM.TIBCO.hawk.agent.nest.MicroAgentContainer;
import COM.TIBCO.hawk.agent.nest.ServiceMicroAgent;
import COM.TIBCO.hawk.config.rbengine.util.MicroAgentDescriptorXML;
import COM.TIBCO.hawk.microagent.custom.CustomMicroAgent;
import COM.TIBCO.hawk.talon.CompositeData;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.TabularData;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;

public class SysInfoMicroAgent implements MicroAgent, DynamicMicroAgent, ServiceMicroAgent
{

	/** Debugging */
	public static String CNAME = SysInfoMicroAgent.class.getName();

	/**
	 * Gates the debug logging in initializeMicroAgent, invokeMethod and getNetworkConfig.
	 */
	public static boolean DEBUG = false;

	private MicroagentCollection microagentCollection = null;
	/**
	 * Built on the first successful getMicroAgentID call and reused after that; it stays null
	 * while the descriptor cannot be loaded, so later calls try again.
	 */
	private MicroAgentID maid;
	private MicroAgentDescriptor _descriptor;

	/**
	 * Get the MicroAgent's Identity
	 *
	 */
    public MicroAgentID getMicroAgentID() {
		if (maid != null)
			return maid;

		// The ID combines the descriptor's name, display name and checksum with the agent of the
		// collection, so the container must already be set.
		long checksum = 0;
		try {
			MicroAgentDescriptor desc = getMicroAgentDescriptor();
			checksum = desc.getChecksum();
			maid = new MicroAgentID(desc.getName(),
					desc.getDisplayName(), "0", checksum, true, microagentCollection
							.getAgent());
			return maid;
		} catch (MicroAgentException e) {
			// A descriptor failure returns null without caching anything, leaving maid unset for
			// the next attempt.
			return null;
		}
	}

	/**
	 * Sets this microagent's container.
	 *
	 * @param c
	 *            Microagent Container
	 */
	@Override
    public void setMicroAgentContainer(MicroAgentContainer c) {
		// The container passed in must be a MicroagentCollection, or the cast throws
		// ClassCastException.
		microagentCollection = (MicroagentCollection) c;
	}

	/**
	 * MicroAgent's initialization routine
	 *
	 * @param params
	 *            initialization parameters
	 * @exception MicroAgentException
	 *                if any error occurs during initialization.
	 */
	@Override
    public void initializeMicroAgent(String[] params)
			throws MicroAgentException {
		// The parameters are only logged; no state is set here.
		if (DEBUG)
			Log.debug(CNAME, MsgId.MSG_ID_31,
					"InitializeMicroAgent with Parameters= "
							+ Arrays.asList(params));
	}

	/**
	 * Gets the MicroAgentDescriptor info for the microagent
	 */
	@Override
    public MicroAgentDescriptor describeMicroAgent() {
		// On failure the error is logged and null is returned; _descriptor stays null, so the next
		// call retries the load.
		if (_descriptor == null) {
			try {
				_descriptor = getMicroAgentDescriptor();
			} catch (MicroAgentException e) {
				Log.error(CNAME, MsgId.MSG_ID_03, "Unable to describe microagent: " + e);
			}
		}
		return _descriptor;
	}

	/**
	 * Notification that a copy of this microagent has been added to a container
	 *
	 * @param mid
	 *            MicroAgentID of the container
	 */
	@Override
    public void thisMicroAgentAdded(MicroAgentID mid) {

	}

	/**
	 * Notification that a copy of this microagent has been removed from a
	 * container
	 */
	@Override
    public void thisMicroAgentRemoved() {

	}

	/**
	 * Dynamic Invocations
	 *
	 * @param mi
	 *            Method invocation containing the method name and parameters
	 * @return returns the result of the method invocation
	 */
	@Override
    public Object invokeMethod(MethodInvocation mi) throws MicroAgentException{
		if (DEBUG)
			Log.debug(CNAME, MsgId.MSG_ID_31, "In sysInfo.invokeMethod("
					+ mi.getMethodName() + ")");
		// The match is exact and case-sensitive. A checked exception from a builder, such as
		// UnknownHostException, is wrapped with its toString followed by its message.
		String methodName = mi.getMethodName();
		try{
			//Methods for SysInfo Microgent.
			if (methodName.equals("getOperatingSystem"))
				return getOperatingSystem();

			else if(methodName.equals("getArchitecture"))
				return getArchitecture();

			else if(methodName.equals("getHostName"))
				return getHostName();

			else if(methodName.equals("getNetworkAddress"))
				return getNetworkAddress();
		}
		catch (Exception e){
			throw new MicroAgentException(e + " " + e.getMessage());
		}
		//default
		return null;
	}

	/*-------Private Methods----*/

	//Returns information for Operating System
	private CompositeData getOperatingSystem(){

		String osName = System.getProperty("os.name");
		String osVersion = System.getProperty("os.version");
		// An os.version of "5.1" paired with an os.name that starts with "Windows" is reported as
		// "Windows XP". Every other pair passes through unchanged.
		if(osVersion.equals("5.1") && osName.startsWith("Windows"))
			osName = new String("Windows XP");

		// The two elements come out in this order: name, then version.
		return new CompositeData(new DataElement[]
                {
                      new DataElement("OS Name", osName),
                      new DataElement("OS Version", osVersion),
                });
	}

	//Returns Architecture Information.
	private CompositeData getArchitecture(){
		// Reports the raw os.arch property as the single element.
		return new CompositeData(new DataElement[]
                {new DataElement("Architecture", System.getProperty("os.arch"))});
	}

	//Returns Host Name and Agent Domain.
	private CompositeData getHostName() throws UnknownHostException {
		// getLocalHost can throw UnknownHostException, which invokeMethod wraps. The domain comes
		// from the container's agent, so setMicroAgentContainer must run first.
		InetAddress hostInetInfo = InetAddress.getLocalHost();
		return new CompositeData (new DataElement[]
                 {
					new DataElement("Host Name",hostInetInfo.getHostName()),
					new DataElement("Agent Domain",microagentCollection.getAgent().getDns())
				 });
	}

	//Returns Network Address
	private CompositeData getNetworkAddress() throws UnknownHostException {
		InetAddress hostInetInfo = InetAddress.getLocalHost();
		return new CompositeData (new DataElement[]
                 {new DataElement("IP Address",hostInetInfo.getHostAddress())});
	}

	/**
	 * Holds one row for getNetworkConfig. Only interfaceName, networkAddress, hardwareAddress and
	 * MTU are ever assigned, so broadcastAddress and networkMask stay null.
	 */
	private class NetworkInfo {
		String interfaceName;
		String networkAddress;
		String hardwareAddress;
		String broadcastAddress;
		String networkMask;
		int MTU;
		@Override
		public String toString() {
			return "NetworkInfo [interfaceName=" + interfaceName
					+ ", networkAddress=" + networkAddress
					+ ", hardwareAddress=" + hardwareAddress
					+ ", broadcastAddress=" + broadcastAddress
					+ ", networkMask=" + networkMask + ", MTU=" + MTU + "]";
		}

	}
	/**
	 * Builds one table row for each IPv4 address on each interface. An interface with two IPv4
	 * addresses therefore gives two rows with the same InterfaceName.
	 */
	private Object getNetworkConfig() throws UnknownHostException {
		ArrayList<NetworkInfo> newtworkConfigs = new ArrayList<>();
		try {

			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface ni=en.nextElement();
				Enumeration<InetAddress> ee = ni.getInetAddresses();
				while (ee.hasMoreElements()) {
					InetAddress ia = ee.nextElement();
					// IPv6 addresses are skipped.
					if (ia instanceof Inet4Address) {
						NetworkInfo networkInfo = new NetworkInfo();
						networkInfo.interfaceName = ni.getName();
						networkInfo.MTU = ni.getMTU();
						// The raw hardware address bytes are turned into a String with the
						// platform default charset, not formatted as hex.
						networkInfo.hardwareAddress = new String(ni.getHardwareAddress());
						networkInfo.networkAddress = ia.getHostAddress();
						newtworkConfigs.add(networkInfo);
					}
				}
			}

		} catch (SocketException e) {
			Log.error(CNAME, MsgId.MSG_ID_03, " An error while getting NetworkConfig: " + e.getMessage());
			// A SocketException is logged, then rethrown as an unchecked RuntimeException that
			// carries only its message.
			throw new RuntimeException(e.getMessage());
		}
		if (DEBUG)
			Log.debug(CNAME,MsgId.MSG_ID_31, "In getNetworkConfig()  == " + newtworkConfigs);
		String[] colNames = { "InterfaceName",
                "NetworkAddress", "HardwareAddress",
                "BroadcastAddress", "NetworkMask","MTU"};


		/**
		 * The cols indexed by InterfaceName.
		 */
		String[] indxNames = { "InterfaceName"};

		// Rows follow enumeration order, and MTU is autoboxed to an Integer cell.
		Object[][] data = new Object[newtworkConfigs.size()][];
		int index =0 ;
		for(NetworkInfo add: newtworkConfigs) {
			// add a row
			Object[] rowData = new Object[]{
					add.interfaceName, add.networkAddress, add.hardwareAddress,add.broadcastAddress,add.networkMask,add.MTU
				};
			data[index++] = rowData;
		}
		return new TabularData(colNames, indxNames, data);
	}


	/**
	 * A static cache shared by every instance in this class loader.
	 */
	private static MicroAgentDescriptor microAgentDescriptor = null;
	/*
	 * Gets a microagent XML description from MAD file
	 *
	 */
	private static MicroAgentDescriptor getMicroAgentDescriptor() throws MicroAgentException
	{
		if(microAgentDescriptor== null) {

			try {
				String descriptorFileName = "/COM/TIBCO/hawk/agent/mads/SysInfoMicroAgent.mad";
				InputStream is = SysInfoMicroAgent.class.getResourceAsStream(descriptorFileName);
				// A missing resource raises MicroAgentException naming the resource path.
				if(is== null )throw new MicroAgentException("Unable to locate "+ descriptorFileName);
				Reader r =
					new InputStreamReader(is);
				// The Reader decodes with the platform default charset.
				microAgentDescriptor = MicroAgentDescriptorXML.fromXML(r);
			} catch (IOException ioe){
				// The IOException is wrapped and the cache stays null, so a later call parses
				// again.
				throw new MicroAgentException(ioe.toString());
			}

		}
		return microAgentDescriptor;
	}


}
