/*
 * Builds the Rendezvous transport the console uses to reach agents, from a map of string
 * parameters. initTransport either opens the environment for a remote RVA transport, using host,
 * port and tunnel mode, or for a local daemon transport, using service, network and daemon, and
 * wraps every failure in ConsoleInitializationException. The finished transport is exposed by
 * getNativeTransport, which returns null until then. Warning, fatal error and recovery callbacks
 * are forwarded to static TibrvProxy settings.
 */
package COM.TIBCO.hawk.console.hawkeye.tibrv;

import COM.TIBCO.hawk.console.hawkeye.AgentMonitor;
import COM.TIBCO.hawk.console.hawkeye.AgentMonitorTransport;
import COM.TIBCO.hawk.console.hawkeye.ConsoleInitializationException;
import COM.TIBCO.hawk.console.nest.console.AgentEventMonitorListener;
import COM.TIBCO.hawk.util.TransportFatalCallBack;
import COM.TIBCO.hawk.util.TransportRecoveryCallBack;
import COM.TIBCO.hawk.util.tibrv.HawkTransport;
import COM.TIBCO.hawk.util.tibrv.TibrvProxy;
import COM.TIBCO.hawk.util.tibrv.TransportEventListener;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvTransport;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class RVAgentMonitorTransport implements AgentMonitorTransport
{

    final static String HAWK_RV_STR = "LICENSE_KEY_PLACEHOLDER";

    private boolean usingRvaTransport = false;

    protected String domain;
    protected String service;
    protected String network;
    protected String daemon;
    protected String licFile;
    protected String rvaHost;
    private int rvaPort;
    private int rvaTunnelMode;

    private boolean usingRvjmsTransport = false;
    private int rvjmsArgs;

    protected AgentMonitor agentMonitor;
    protected TibrvTransport transport;

    private AgentEventMonitorListener lsnr;

    public RVAgentMonitorTransport()
    {
    }

    /**
     * Wraps the listener so TibrvProxy's internal warnings reach it as onInternalConsoleWarning.
     */
    public void setAgentEventMonitorListener( AgentEventMonitorListener lsnr )
    {
        this.lsnr = lsnr;
        TibrvProxy.setTransportEventListener(new TransportEventListenerImpl(lsnr));
    }

    /**
     * Does nothing before initTransport has built a transport.
     */
    public void destroy()
    {
        if ( transport != null )
            transport.destroy();
    }

    /**
     * All values are read as Strings. Missing numeric keys default to 0, but a present non-numeric
     * value makes Integer.parseInt throw NumberFormatException, which is not wrapped.
     */
    public void initTransport( AgentMonitor am, Map p ) throws ConsoleInitializationException
    {
        // retrive parameter
        this.agentMonitor = am;
        this.domain = ( String ) p.get( "hawk_domain" );
        this.service = ( String ) p.get( "rv_service" );
        this.network = ( String ) p.get( "rv_network" );
        this.daemon = ( String ) p.get( "rv_daemon" );
        this.licFile = ( String ) p.get( "licFile" );
        this.rvaHost = ( String ) p.get( "rva_host" );
        this.rvaPort = p.get("rva_port") == null ? 0 : Integer.parseInt((String)p.get("rva_port"));
        this.rvaTunnelMode = p.get("rvaTunnelMode") == null ? 0 : Integer.parseInt((String)p.get("rvaTunnelMode"));
        // Boolean.parseBoolean yields true only for "true" in any letter case, so any other value
        // selects the daemon transport.
        this.usingRvaTransport = p.get( "usingRva" ) == null ? false : Boolean.parseBoolean( ( String ) p.get( "usingRva" ) );
        // parameter wrapping
        HawkTransport hawkTransport = new HawkTransport();

        if( this.usingRvaTransport )
        {
        	try {
                // The environment is opened before the transport is created, with a different
                // argument on each path.
                TibrvProxy.open(0);
            }
        	catch (TibrvException te) {
                throw new ConsoleInitializationException("Unable to intialize TIB environment: " + te, te);
            }

        	
            try
            {
                transport  = hawkTransport.getTibrvRvaTransport(rvaHost, rvaPort, rvaTunnelMode);
            }
            catch ( TibrvException e )
            {
                throw new ConsoleInitializationException( "Unable to create rva transport: " + e, e );
            }
        }
        else
        {
        	try {
                TibrvProxy.open(2);
            }
        	catch (TibrvException te) {
                throw new ConsoleInitializationException("Unable to intialize TIB environment: " + te, te);
            }

            try
            {
                transport  = hawkTransport.getTibrvRvdTransport(service, network,daemon);
            }
            catch ( TibrvException e )
            {
                throw new ConsoleInitializationException( "Unable to create rvd transport: " + e, e );
            }
        }
    }

    /**
     * TibrvMsg.setStringEncoding is static, so it changes string conversion for every TibrvMsg in
     * the JVM; an unknown encoding throws UnsupportedEncodingException.
     */
    public void setEncoding( String encoding ) throws UnsupportedEncodingException
    {
        TibrvMsg.setStringEncoding( encoding );
    }

    public Object getNativeTransport()
    {
        return transport;
    }

    public void setFatalErrorCallBack( TransportFatalCallBack callback )
    {
        TibrvProxy.setFatalErrorCallBack( callback );
    }

    public void setRecoveryCallBack( TransportRecoveryCallBack callback )
    {
        TibrvProxy.setRecoveryCallBack( callback );
    }

    /**
     * Adapter passing transport warnings to the console's event monitor listener.
     */
    static class TransportEventListenerImpl implements TransportEventListener
    {
        AgentEventMonitorListener lsnr;
        public TransportEventListenerImpl(AgentEventMonitorListener lsnr)
        {
            this.lsnr = lsnr;
        }

        public void onInternalWarning(String msg)
        {
            lsnr.onInternalConsoleWarning(msg);
        }
    }

}
