package com.tibco.hawk.as.kit.ft;

import COM.TIBCO.hawk.util.ft.FTEventListener;
import COM.TIBCO.hawk.util.ft.FTProvider;
import COM.TIBCO.hawk.util.ft.FTProviderFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * A fault tolerant member in its own process, as the event service starts one: args domain,
 * discovery url, weight. Prints each FT callback.
 */
public class FtMember implements FTEventListener {

  public static void main(String[] args) throws Exception {
    Map<String, Object> config = new HashMap<String, Object>();
    // Transport setting given to the factory together with the rest of the config.
    config.put("hawk_transport", "tibas");
    config.put("hawk_domain", args[0]);
    config.put("as_discover_url", args[1]);
    FTProvider provider = FTProviderFactory.getInstance().newProvider(config);
    // Every member uses the same service name, so all members of a domain share one FT space.
    provider.initializeFT(config, "HawkEventService", Integer.parseInt(args[2]), args[0], new FtMember());
    // Keeps the process alive to receive callbacks until the test stops it.
    Thread.sleep(Long.MAX_VALUE);
  }

  public void prepareToActivate() {
    System.out.println("FT prepareToActivate");
  }

  public void activate() {
    System.out.println("FT activate");
  }

  public void deActivate() {
    System.out.println("FT deActivate");
  }
}
