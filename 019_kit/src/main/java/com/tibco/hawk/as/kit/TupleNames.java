/*
 * Holds the field names used in the request envelope tuples that the service classes build and
 * read; the values are plain mutable statics.
 */
package com.tibco.hawk.as.kit;

/**
 * Tuple name definition class.
 */
public class TupleNames {

    public static String ID = "id";

    public static String REQUEST_TO = "requestTo";

    public static String SOURCE = "source";

    public static String PAYLOAD = "payload";

    public static String CONTEXT = "context";

    public static String FILTER = "filter";

    public static String APP_NAME = "appName";

}
