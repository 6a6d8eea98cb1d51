package COM.TIBCO.hawk.display;

import java.io.Serializable;

/**
 * The class that provides the fundamental identifier for a TIBCO Hawk Agent, consisting
 * of the Host Name, the Domain Name Service (DNS), the HawkDomain that it belongs to, and
 * the IP address of its host.
 * <P>
 */

public class AgentIdentifier implements Serializable
{
/* The AgentIdentifier identifies a unique agent instance */

	static final String CNAME = AgentIdentifier.class.getName();

	/** The host name on which the agent is running */
	private String _hostName = null;
	/** The Domain Name Service (DNS) is needed for resolved the host name */
	private String _dns = null;
	/** The IP address of this machine */
	private String _hostIP = null;
	/**
	 * Kept and cloned, but left out of equals, hashCode and toString.
	 */
	private String _networkIP = null;
	/** Support multiple Hawk Domain concept in an intranet. */
	private String _hawkDomain = null;
    static final long serialVersionUID = -304240448420240859L;
	public String getHostName()
	{
		return _hostName;
	}

	public String getDns()
	{
		return _dns;
	}

	public String getHostIP()
	{
		return _hostIP;
	}

	public String getNetworkIP()
	{
		return _networkIP;
	}

	public String getHawkDomain()
	{
		return _hawkDomain;
	}

/**
 * Cached hash code, computed on first use
 */
	int _hash = 0;

	public AgentIdentifier(String hostName, String DNS, String hawkDomain, String hostIP, String networkIP)
	{
		_hostName = hostName;
		_hawkDomain = hawkDomain;
		_dns = DNS;
		_hostIP = hostIP;
		_networkIP = networkIP;
	}

	public int hashCode()
	{
		// A hash that really is 0 is computed again on each call; the result is the same, only the
		// caching is lost.
		if (_hash == 0)
		{
			// Uses only host name and DNS, the same fields equals compares, so equal identifiers
			// hash alike. String concatenation turns a null field into "null" here, so no
			// exception.
			_hash = (_hostName + _dns).hashCode();
		}
		return _hash;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof AgentIdentifier))
			return false;
		else
		{
		// The cast sends this call to the typed overload below, not back into this method.
		return equals((AgentIdentifier)o);
		}

	}

	public Object clone()
	{
		// The argument order differs from the field order: the constructor takes (hostName, DNS,
		// hawkDomain, ...), so _dns goes second and _hawkDomain third.
		return new AgentIdentifier(_hostName,  _dns, _hawkDomain, _hostIP, _networkIP);
	}

/**
 *  Two identifiers are equal when host name and DNS match.
 */
	public boolean equals(AgentIdentifier aid)
	{
		// Throws NullPointerException if this identifier's host name or DNS is null; the other
		// identifier's null values just compare unequal.
		if (_hostName.equals(aid.getHostName()) && _dns.equals(aid.getDns()))
		{
			return true;
		}
		else
		{
			return false;
		}
	}


	public String toString()
	{
		StringBuffer buf = new StringBuffer();

		buf.append("agent-name=");
		// A null field is printed as a single blank so every key keeps a value.
		buf.append((_hostName == null) ? " " : _hostName);
		buf.append(", ");
		buf.append("agent-dns=");
		buf.append((_dns == null) ? " " : _dns);
		buf.append(", ");
		buf.append("agent-ip=");
		buf.append((_hostIP == null) ? " " : _hostIP);
		buf.append(", ");
		buf.append("agent-domain=");
		buf.append((_hawkDomain == null) ? " " : _hawkDomain);

		return buf.toString();
	}
}
