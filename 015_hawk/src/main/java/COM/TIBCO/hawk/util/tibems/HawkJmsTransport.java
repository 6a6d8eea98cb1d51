package COM.TIBCO.hawk.util.tibems;

import com.tibco.tibrv.TibrvTransport;

import java.util.Hashtable;

/**
 * Exposes TibrvTransport object to receive and send
 * messages from EMS server.
 */
public class HawkJmsTransport {

    /*
    * Creates a new <code>TibrvTransport</code> object.
    * @param  rvjmsTransportArgs  Transport arguments whose format
    *         is: <code>serverurl[,userName,password]</code>.
    * @param environment Arguments specific to the TIBCO JMS product. Use
    *         this hashtable to specify SSL parameters, etc.
    * @throws Exception Unable to create the transport
    * */

    public TibrvTransport getTibrvJMSTransport(String rvjmsTransportArgs[],
                                               Hashtable environment) throws Exception{
        // The default requests reconnect emulation.
        return getTibrvJMSTransport(rvjmsTransportArgs, environment, true);
    }

    /**
    * Creates a new <code>TibrvTransport</code> object.
    * @param  rvjmsTransportArgs  Transport arguments whose format
    *         is: <code>serverurl[,userName,userPass]</code>.
    *         Any other number of arguments creates no transport.
    * @param environment Arguments specific to the TIBCO JMS product. Use
    *         this hashtable to specify SSL parameters, etc.
    * @param emulateReconnect not used; the created transport always emulates reconnect
    * @throws Exception Unable to create the transport
    * */

    public TibrvTransport getTibrvJMSTransport(String rvjmsTransportArgs[],
                                               Hashtable environment,
                                               boolean emulateReconnect) throws Exception {
        TibrvTransport rvjmsTransport = null;

        // One element is taken as the URL alone. Three elements are URL, user and password, and no
        // clientId is ever passed. Any other length returns null instead of throwing, so callers
        // must check the result.
        if (rvjmsTransportArgs.length == 1)
            rvjmsTransport = getTibrvJMSTransport(rvjmsTransportArgs[0], null, null, null, environment);
        else
        if (rvjmsTransportArgs.length == 3)
            rvjmsTransport = getTibrvJMSTransport(
                    rvjmsTransportArgs[0], null,
                    rvjmsTransportArgs[1], rvjmsTransportArgs[2], environment);

        return rvjmsTransport;
    }

    /**
    * Creates a new <code>TibrvTransport</code> object.
    *
    * @param serverURL url of JMS server.
    * @param clientId to be used when establishing a connection to the server. For
    *                 shared connections, specify the same clientId for both shared
    *                 connections. Pass null for non shared connections.
    * @param userName name of user to connect to the server.
    * @param password password of user to connect to the server.
    * @param sslParameters arguments to be used for the secure connection.
    * @throws Exception Unable to create the transport.
    * */
    public TibrvTransport getTibrvJMSTransport(String serverURL,
                                               String clientId, String userName,
                                               String password, Hashtable sslParameters)
            throws Exception {
        // Reconnect emulation is always requested on this path.
        return getTibrvJMSTransport(serverURL,
                clientId, userName, password, sslParameters, true);
    }

    /**
    * Creates a new <code>TibrvTransport</code> object.
    *
    * @param serverURL url of JMS server.
    * @param clientId to be used when establishing a connection to the server. For
    *                 shared connections, specify the same clientId for both shared
    *                 connections. Pass null for non shared connections.
    * @param userName name of user to connect to the server.
    * @param password password of user to connect to the server.
    * @param sslParameters arguments to be used for the secure connection.
    * @param emulateReconnect reconnect flag handed to the transport factory
    * @throws Exception Unable to create the transport.
    * */
    public TibrvTransport getTibrvJMSTransport(String serverURL,
                                               String clientId, String userName,
                                               String password, Hashtable sslParameters,
                                               boolean emulateReconnect) throws Exception {
        // The password reaches the factory unchanged, and the factory decrypts it before
        // connecting.
        return TransportFactory.
                createTibrvJMSTransport(serverURL, clientId, userName, password,
                        sslParameters, emulateReconnect);
    }

    /**
    * Returns interval between the reconnection attempts.
    */
    public int getReconnectInterval() {
        // These values are fixed when TransportFactory loads, so later property changes have no
        // effect.
        return TransportFactory.getReconnectInterval();
    }

    /**
    * Returns number of times transport has to be reconnected.
    */
    public int getReconnectCount() {
        return TransportFactory.getReconnectCount();
    }
}
