/*
 * Plain value holder describing a neighbor link that may be configured, with local and remote
 * endpoints, a cost and transport flags. toString prints every field in declaration order, for
 * example "PotentialNeighbor(type=1,localHost=h,...)".
 */
package com.tibco.tibrv.config.tools;

class PotentialNeighbor {

    int type;
    String localHost;
    int localPort;
    String neighborName;
    String remoteHost;
    int remotePort;
    int cost;
    boolean encrypted;
    /**
     * Boxed so that it can be null, which toString prints as "null", unlike the primitive
     * encrypted.
     */
    Boolean compressed;
    String peerCertificate;
    
    /**
     * The argument order puts compressed before encrypted, the reverse of the field order.
     */
    PotentialNeighbor(int _type, String _localHost, int _localPort, String _neighborName, String _remoteHost, int _remotePort, int _cost, Boolean _compressed, boolean _encrypted, String _peerCertificate) {
        type = _type;
        localHost = _localHost;
        localPort = _localPort;
        neighborName = _neighborName;
        remoteHost = _remoteHost;
        remotePort = _remotePort;
        cost = _cost;
        compressed = _compressed;
        encrypted = _encrypted;
        peerCertificate = _peerCertificate;
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("PotentialNeighbor(");
        sb.append("type=").append(type).append(",");
        sb.append("localHost=").append(localHost).append(",");
        sb.append("localPort=").append(localPort).append(",");
        sb.append("neighborName=").append(neighborName).append(",");
        sb.append("remoteHost=").append(remoteHost).append(",");
        sb.append("remotePort=").append(remotePort).append(",");
        sb.append("cost=").append(cost).append(",");
        sb.append("compressed=").append(compressed).append(",");
        sb.append("encrypted=").append(encrypted).append(",");
        sb.append("peerCertificate=").append(peerCertificate).append(")");
        return sb.toString();
    }
}
