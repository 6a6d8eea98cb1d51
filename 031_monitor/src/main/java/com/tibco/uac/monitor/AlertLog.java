package com.tibco.uac.monitor;

/** A log whose rows are alerts. */
public interface AlertLog extends Log {
}
