package com.tibco.tibrv.config;

/**
 * Raised when the package or the component answer cannot be used at all, so that the operation
 * cannot go on.
 */
public class FatalConfigurationException extends ConfigurationException {

    public FatalConfigurationException(String message) {
        super(message);
    }

    /**
     * Package-private: only this package gives a separate external message.
     */
    FatalConfigurationException(String externalMessage, String message) {
        super(externalMessage, message);
    }
}
