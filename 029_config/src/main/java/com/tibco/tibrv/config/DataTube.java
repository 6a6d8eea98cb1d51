package com.tibco.tibrv.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds named values read from a component page; subclasses fill the tube and read it back through
 * their getters. The map keeps the order in which the values were put.
 */
public class DataTube {

    protected Map tube = new LinkedHashMap();

    DataTube() {
    }

    /**
     * Returns a copy of the values, keyed by name, in the order they were stored.
     */
    public Map getAsMap() {
        // Shallow copy: callers cannot change the tube, but the values are shared.
        return new LinkedHashMap(tube);
    }
}
