/*
 * Holds a host's name, address, release, serial number and uptime. The second constructor also
 * derives an HTTP address, either from a link string or, failing that, from the address and admin
 * port.
 */
package com.tibco.tibrv.config;

public class Host {
    private String hostname;

    private String ipAddress;

    private String version;

    private String serial;

    private String uptime;

    private String httpAddress;

    Host(String host, String address, String release, String sn, String upt) {
        hostname = host;
        ipAddress = address;
        version = release;
        serial = sn;
        uptime = upt;
    }

    Host(String webAddress, String host, String address, String adminPort, String release, String sn, String upt) {
        String hPrefix = "href=";
        int i = webAddress.indexOf(hPrefix);
        if (i != -1) {
            webAddress = webAddress.substring(i + hPrefix.length());
            i = webAddress.lastIndexOf('/');
            httpAddress = webAddress.substring(0, i);
        } else {
            if (host != null && host.equals("[unresolved]") && address != null && address.length() > 0 && adminPort != null
                    && adminPort.length() > 0) {
                httpAddress = "http://" + address + ":" + adminPort;
            } else {
                httpAddress = null;
            }
        }
        hostname = host;
        ipAddress = address;
        version = release;
        serial = sn;
        uptime = upt;
    }

    public String getHostname() {
        return hostname;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getVersion() {
        return version;
    }

    public String getSerial() {
        return serial;
    }

    public String getUptime() {
        return uptime;
    }

    public String getHttpAddress() {
        return httpAddress;
    }

    public String toXml() {
        StringBuffer sb = new StringBuffer();

        return sb.toString();
    }
}
