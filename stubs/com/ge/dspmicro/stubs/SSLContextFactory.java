// Stand-in for the device's SSL context bundle: a client context with the JVM's default trust.
package com.ge.dspmicro.stubs;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import aQute.bnd.annotation.component.Component;

import com.ge.dspmicro.security.sslcontext.api.ISSLContextFactoryService;

@Component
public class SSLContextFactory implements ISSLContextFactoryService {

    @Override
    public SSLContext createClientSSLContext() {
        try {
            return SSLContext.getDefault();
        }
        catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
