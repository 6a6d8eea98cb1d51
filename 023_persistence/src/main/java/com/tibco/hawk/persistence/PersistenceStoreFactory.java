/*
 * Process-wide singleton that chooses a PersistenceStore by the "store.type" entry of its config,
 * either "database" or "file". It loads the matching class by name, initializes it with the whole
 * config and caches it per type. The first getInstance(Map) call fixes the config for good, and
 * later calls with other maps get the same factory. getInstance() with no argument only returns a
 * factory that already exists.
 */
package com.tibco.hawk.persistence;

import java.util.HashMap;
import java.util.Map;

public class PersistenceStoreFactory {

    private static PersistenceStoreFactory instance = null;

    /**
     * One initialized store per type; a failed creation is never put here, so the next call tries
     * again.
     */
    private Map<String, PersistenceStore> stores = new HashMap<String, PersistenceStore>();

    private Map<String, Object> config;

    public static final String PERSISTENCE_STORE_TYPE = "store.type";

    public static final String PERSISTENCE_DB_STORE = "database";
    public static final String PERSISTENCE_FILE_STORE = "file";

    /**
     * The argument is ignored once an instance exists.
     */
    public synchronized static PersistenceStoreFactory getInstance(Map<String, Object> config) {
        if (instance == null) {
            instance = new PersistenceStoreFactory(config);
        }
        return instance;
    }

    public synchronized static PersistenceStoreFactory getInstance() throws Exception {
        if (instance == null) {
            throw new Exception("PersistenceStoreFactory not yet initialized");
        }
        return instance;
    }

    public PersistenceStore getPersistenceStore() throws Exception {

        // The value must be a String; any other type fails the cast with ClassCastException.
        String storeType = (String) config.get(PERSISTENCE_STORE_TYPE);

        if (storeType == null) {
            // no configuration
            System.out.println();
            System.out.println("persistence store type is NULL");
            throw new RuntimeException("No persistence store type defined!");
        }
        // verify the content of persistence store type
        if (!(storeType.equals(PERSISTENCE_DB_STORE)) && !(storeType.equals(PERSISTENCE_FILE_STORE))) {
            System.out.println("Invalid persistence store type, type : " + storeType);
            throw new RuntimeException("Invalid persistence store type, type : " + storeType);
        }
        // search for persistence store from map
        PersistenceStore store = stores.get(storeType);

        // Later calls for the same type return the cached store without calling init again.
        if (store == null) {
            // instantiate the store class by name and cache it
            try {
				Class<?> clz;
                if (storeType.equals(PERSISTENCE_DB_STORE)) {
                    clz = Class.forName("com.tibco.hawk.persistence.db.DatabasePersistenceStore");				
                } else if (storeType.equals(PERSISTENCE_FILE_STORE)){
                    clz = Class.forName("com.tibco.hawk.persistence.file.FilePersistenceStore");
				} else{
                	System.out.println("No persistence store to initialize!");
                	throw new Exception("No persistence store to initialize!");
				}
				// The class needs a public no-argument constructor. A failure here or in init is
				// wrapped in a checked Exception.
				store = (PersistenceStore) clz.newInstance();
                store.init(this.config);
				stores.put(storeType, store);
            } catch (Exception e) {
                System.out.println("An error occurred, while instantiating persistence store.");
                throw new Exception("An error occurred, while instantiating persistence store.", e);
            }
        }
        return store;
    }

    private PersistenceStoreFactory(Map<String, Object> config) {
        this.config = config;
    }
}
