/* Stand-in for the old JSSE provider class com.sun.net.ssl.internal.ssl.Provider, gone from the JDK:
   only the member this project calls (the constructor). It carries the name of the JDK's own TLS
   provider, so Security.addProvider keeps the JDK's provider registered under that name, which does
   the TLS work. */
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider {

    private static final long serialVersionUID = 1L;

    public Provider() {
        // Unlike the JDK 8 class of this name, this one registers no algorithms of its own.
        super("SunJSSE", Runtime.version().feature(), "TLS through the JDK's own provider");
    }
}
