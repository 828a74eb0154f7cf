/*
 * Holds the credentials and endpoints returned by enrollment. ClientIdentityImpl's
 * parseResponseBody maps the JSON response body onto it through the bean setters, and enroll then
 * reads each getter to fill configuration and the key file. setClientId and setClientSecret return
 * the instance so their calls can be chained.
 */
package com.ge.dspmicro.predixcloud.identity.impl;

import java.util.Arrays;

public class ClientCredentials {

    private String    clientId;
    private char[]    clientSecret;
    private String    bootstrapInfo;
    private String    repositoryUrl;
    private String    verificationUrl;
    private byte[]    licenseKey;

    public String getBootstrapInfo() {
        return this.bootstrapInfo;
    }

    public void setBootstrapInfo(String bootstrapInfo) {
        this.bootstrapInfo = bootstrapInfo;
    }

    public String getClientId() {
        return this.clientId;
    }

    public ClientCredentials setClientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public char[] getClientSecret() {
        return this.clientSecret;
    }

    public ClientCredentials setClientSecret(char[] clientSecret) {
        // The caller's array must not be null, since its length is read first; a non-empty secret
        // is stored as a fresh copy, so later changes to the caller's array do not reach it.
        this.clientSecret = clientSecret.length == 0 ? new char[0] : Arrays.copyOf(clientSecret, clientSecret.length);
        return this;
    }

    public String getRepositoryUrl() {
        return this.repositoryUrl;
    }
    public void setRepositoryUrl(String repositoryUrl) {
        this.repositoryUrl = repositoryUrl;
    }

    public String getVerificationUrl() {
        return this.verificationUrl;
    }
    public void setVerificationUrl(String verificationUrl) {
        this.verificationUrl = verificationUrl;
    }

    public byte[] getLicenseKey() {
        return this.licenseKey;
    }

    public void setLicenseKey(byte[] licenseKey) {
        this.licenseKey = licenseKey;
    }
}
