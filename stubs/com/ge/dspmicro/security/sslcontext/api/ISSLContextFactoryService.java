// Stand-in for the device's SSL context API: the member that the identity bundle calls.
package com.ge.dspmicro.security.sslcontext.api;

import javax.net.ssl.SSLContext;

public interface ISSLContextFactoryService {

    SSLContext createClientSSLContext();
}
