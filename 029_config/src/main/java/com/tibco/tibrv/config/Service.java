package com.tibco.tibrv.config;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class represents a service of a daemon.
 */
public class Service
{
  /**
   * portNumber, network, hostCount and clientCount are fixed at construction. Nothing here ties
   * hostCount or clientCount to the sizes of the hosts or clientTransports lists.
   */
  private int                portNumber ;
  private String             network ;
  private int                hostCount ;
  private int                clientCount ;
  /**
   * All five maps hold String values under the fixed key names written by the set methods. They
   * start empty, so a getter returns an empty map until the matching setter has run.
   */
  private Map                details ;
  private Map                inboundRates ;
  private Map                outboundRates ;
  private Map                inboundTotals ;
  private Map                outboundTotals ;
  /**
   * Package code fills these lists through the get...List() accessors. Public callers only see
   * array snapshots.
   */
  private LinkedList         clientTransports ;
  private LinkedList         hosts ;
  private LinkedList         subscriptions ;

  /**
   * Constructs a fully formed instance of the Service class.  Since
   * this type of object is a collection of objects, most of the
   * class methods should not need to be used by the source code
   * that uses this library.
   */
  Service( int portNumber, String network, int hostCount, int clientCount )
  {
    this.portNumber = portNumber ;
    this.network = network ;
    this.hostCount = hostCount ;
    this.clientCount = clientCount ;
    this.details = new HashMap() ;
    this.inboundRates = new HashMap() ;
    this.outboundRates = new HashMap() ;
    this.inboundTotals = new HashMap() ;
    this.outboundTotals = new HashMap() ;
    this.clientTransports = new LinkedList() ;
    this.hosts = new LinkedList() ;
    this.subscriptions = new LinkedList() ;
  }

  /**
   * Returns the port on which the service is provided
   */
  public int getPortNumber()
  {
    return portNumber ;
  }

  /**
   * Returns the network on which the service is provided
   */
  public String getNetwork()
  {
    return network ;
  }

  /**
   * Returns the number of host daemons associated to the service
   */
  public int getHostCount()
  {
    return hostCount ;
  }

  /**
   * Returns the number of clients of the service
   */
  public int getClientCount()
  {
    return clientCount ;
  }

  /**
   * Returns the details of the service
   */
  public Map getDetails()
  {
    // Returns the live map, not a copy, as do the other map getters. Changes made by the caller
    // show up in this service.
    return details ;
  }

  /**
   * Returns the inbound traffic rates for the service
   */
  public Map getInboundRates()
  {
    return inboundRates ;
  }

  /**
   * Returns the outbound traffic rates for the service
   */
  public Map getOutboundRates()
  {
    return outboundRates ;
  }

  /**
   * Returns the total cumulative inbound traffic of the service
   */
  public Map getInboundTotals()
  {
    return inboundTotals ;
  }

  /**
   * Returns the total cumulative outbound traffic of the service
   */
  public Map getOutboundTotals()
  {
    return outboundTotals ;
  }

  /**
   * Returns the client transports in the service
   */
  public ClientTransport[] getClientTransports()
  {
    // toArray builds a new array on each call, so changing it leaves the internal list untouched.
    // An empty list gives a zero-length array, never null.
    return (ClientTransport[])clientTransports.toArray( new ClientTransport[0] ) ;
  }

  /**
   * Returns the hosts in the service
   */
  public Host[] getHosts()
  {
    return (Host[])hosts.toArray( new Host[0] ) ;
  }

  /**
   * Returns the subscriptions in the service
   */
  public String[] getSubscriptions()
  {
    return (String[])subscriptions.toArray( new String[0] ) ;
  }

  /**
   * Returns the internal list used for the service clientTransports
   */
  List getClientTransportList()
  {
    // Returns the live list so package code can add entries to it. The public getters return
    // copies instead.
    return clientTransports ;
  }

  /**
   * Returns the internal list used for the service hosts
   */
  List getHostList()
  {
    return hosts ;
  }

  /**
   * Returns the internal list used for the service subscriptions
   */
  List getSubscriptionList()
  {
    return subscriptions ;
  }

  /**
   * Sets details for this service
   * Internal use only, should not be used.
   */
  Service setDetails( String service, String network, String reliability, String creation, String clients, String hosts, String subscriptions, String commId )
  {
    // Every call overwrites all eight keys. commId is the only value that gets a default.
    this.details.put( "service", service ) ;
    this.details.put( "network", network ) ;
    this.details.put( "reliability", reliability ) ;
    this.details.put( "creation", creation ) ;
    this.details.put( "clients", clients ) ;
    this.details.put( "hosts", hosts ) ;
    this.details.put( "subscriptions", subscriptions ) ;
    // A null commId is stored as "N/A", so the key is always present with a non-null value.
    if( commId != null )
    {
      this.details.put( "commId", commId ) ;
    }
    else
    {
      this.details.put( "commId", "N/A" ) ;
    }
    return this ;
  }

  /**
   * Sets the inbound rates for this service
   * Internal use only, should not be used.
   */
  Service setInboundRates( String msgs, String bytes, String packets )
  {
    // Values are kept as the strings received and nothing is parsed as a number. The packets value
    // is stored under the key "pkts".
    this.inboundRates.put( "msgs", msgs ) ;
    this.inboundRates.put( "bytes", bytes ) ;
    this.inboundRates.put( "pkts", packets ) ;
    return this ;
  }

  /**
   * Sets the outbound rates for this service
   * Internal use only, should not be used.
   */
  Service setOutboundRates( String msgs, String bytes, String packets )
  {
    this.outboundRates.put( "msgs", msgs ) ;
    this.outboundRates.put( "bytes", bytes ) ;
    this.outboundRates.put( "pkts", packets ) ;
    return this ;
  }

  /**
   * Sets the total cumulative inbound traffic for this service
   * Internal use only, should not be used.
   */
  Service setInboundTotals(
    String msgs, String bytes, String packets, String missed, String lostMC, String lostPTP, String suppressedMC, String badPkts )
  {
    this.inboundTotals.put( "msgs", msgs ) ;
    this.inboundTotals.put( "bytes", bytes ) ;
    this.inboundTotals.put( "pkts", packets ) ;
    this.inboundTotals.put( "missed", missed ) ;
    this.inboundTotals.put( "lostMC", lostMC ) ;
    this.inboundTotals.put( "lostPTP", lostPTP ) ;
    // The last two counters default to "0" when null. The other values are stored as given, null
    // included.
    this.inboundTotals.put( "suppressedMC", ( suppressedMC != null ) ? suppressedMC : "0" ) ;
    this.inboundTotals.put( "badPkts", ( badPkts != null ) ? badPkts : "0" ) ;
    return this ;
  }

  /**
   * Sets the total cumulative outbound traffic for this service
   * Internal use only, should not be used.
   */
  Service setOutboundTotals(
    String msgs, String bytes, String packets, String restrans, String lostMC, String lostPTP, String shedMC, String badRetReqs )
  {
    this.outboundTotals.put( "msgs", msgs ) ;
    this.outboundTotals.put( "bytes", bytes ) ;
    this.outboundTotals.put( "pkts", packets ) ;
    this.outboundTotals.put( "restrans", restrans ) ;
    this.outboundTotals.put( "lostMC", lostMC ) ;
    this.outboundTotals.put( "lostPTP", lostPTP ) ;
    // Same defaulting as the inbound totals: only shedMC and badRetReqs fall back to "0".
    this.outboundTotals.put( "shedMC", ( shedMC != null ) ? shedMC : "0" ) ;
    this.outboundTotals.put( "badRetReqs", ( badRetReqs != null ) ? badRetReqs : "0" ) ;
    return this ;
  }

  /**
   * Returns an XML dump of the object (currently empty)
   */
  public String toXml()
  {
    StringBuffer         ret = new StringBuffer() ;

    return ret.toString() ;
  }
}
