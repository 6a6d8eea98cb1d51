package com.tibco.tibems.tibemsd.security;

import java.net.InetAddress;
import java.security.Principal;

/**
 * this provides access to the attributes associated with
 * a connection.
 *
 */
public interface ConnectionAttributes extends Principal
{
    /**
     * This enum describes the types of connections possible.
     */
    public enum Type
    {
    	/** A client connection */
    	CLIENT,
    	/** An administration connection */
    	ADMIN,
    	/** A fault-tolerant connection */
    	FT,
    	/** A route connection */
    	ROUTE
    }
    
    /**
     * This method obtains the inet address associated with
     * this connection attempt.
     * @return inet address of the client attempting the connection
     */    
    public abstract InetAddress getInetAddress();
    
    /**
     * @return boolean indicating whether connection is over SSL
     */    
    public abstract boolean isSSL();

    /**
     * If the connection is from a client or an administrator over SSL
     * the X509Certificate data will be available.
     * @return certificate data of an SSL based connection
     */
    public byte[] getX509Data();
    
    /**
     * This method obtains the type of connection:  CLIENT, ADMIN, FT or ROUTE
     * @return the type of connection
     */
    public Type getType();
}
