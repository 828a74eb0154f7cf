// Stand-in for the device's client identity API: the members that the identity bundle implements.
package com.ge.dspmicro.device.api.clientidentity;

import java.net.URI;
import java.net.URL;
import java.util.Map;

public interface IClientIdentity {

    void enroll(String accessToken, Map<String, String> enrollParams, URI baseUaaUri, URL enrollUrl)
            throws PredixCloudIdentityException;

    URL getAuthorizeUrl();

    URL getOAuthTokenURL();

    String getDeviceId();

    String getClientId();

    char[] getClientSecret();

    boolean isEnrolled();

    URL getEnrollUrl();

    URL getCloudUploadURL();

    URL getYetiSignatureURL();
}
