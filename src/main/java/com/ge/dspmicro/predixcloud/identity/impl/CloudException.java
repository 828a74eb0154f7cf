package com.ge.dspmicro.predixcloud.identity.impl;

/**
 * The error body that the enrollment service sends with a failed request: {"message": "..."}.
 */
public class CloudException {

    private String message;

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
