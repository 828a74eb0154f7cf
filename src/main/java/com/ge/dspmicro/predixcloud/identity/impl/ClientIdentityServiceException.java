package com.ge.dspmicro.predixcloud.identity.impl;

/**
 * Thrown by the identity getters that need an enrolled device.
 */
public class ClientIdentityServiceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ClientIdentityServiceException(String message) {
        super(message);
    }
}
