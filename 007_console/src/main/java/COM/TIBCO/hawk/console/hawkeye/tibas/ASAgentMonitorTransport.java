/*
 * Backs an agent monitor with a resource factory: initTransport names the metaspace after the
 * monitor's domain, gets the factory for that config and initializes it with a context tuple
 * naming the console component. getNativeTransport exposes the factory and destroy releases it.
 */
package COM.TIBCO.hawk.console.hawkeye.tibas;

import COM.TIBCO.hawk.console.hawkeye.AgentMonitor;
import COM.TIBCO.hawk.console.hawkeye.AgentMonitorTransport;
import COM.TIBCO.hawk.console.hawkeye.ConsoleInitializationException;
import COM.TIBCO.hawk.console.nest.console.AgentEventMonitorListener;
import COM.TIBCO.hawk.util.TransportFatalCallBack;
import COM.TIBCO.hawk.util.TransportRecoveryCallBack;

import com.tibco.as.space.Tuple;
import com.tibco.hawk.as.kit.ASResourceFactory;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.logging.Logger;

class ASAgentMonitorTransport implements AgentMonitorTransport
{
	private Map config;
    private Logger logger;

    /** ResourceFactory backing this transport */
    private ASResourceFactory resourceFac;
    
    /** Parent AgentMonitor of this transport object */
    private AgentMonitor am;

	public void setAgentEventMonitorListener(AgentEventMonitorListener lsnr)
	{
	}
    
    public void destroy()
    {
    	// Before initTransport has run, resourceFac is null, so this call throws
    	// NullPointerException.
    	resourceFac.destroy();
    }
    
	public void initTransport(AgentMonitor am, Map config) throws ConsoleInitializationException
	{
        this.am = am;
        // Mutates the caller's map so the factory lookup below sees the domain as the metaspace
        // name.
        config.put("as_metaspace_name", this.am.getDomainName());
        resourceFac =  ASResourceFactory.getInstance(config);
    	Tuple context = createContextTuple(am);
        resourceFac.init(context);
	}

	public void setEncoding(String encoding) throws UnsupportedEncodingException
	{
	}

	public Object getNativeTransport()
	{
		// Null until initTransport succeeds.
		return this.resourceFac;
	}

	public void setFatalErrorCallBack(TransportFatalCallBack callback)
	{
	}

	public void setRecoveryCallBack(TransportRecoveryCallBack callback)
	{
	}
	
    private Tuple createContextTuple(AgentMonitor am)
	{
        // The context carries a single field naming the component.
        Tuple tuple = Tuple.create();
		tuple.putString("component", "hawkeventconsole");
		
		return tuple;
	}
}
