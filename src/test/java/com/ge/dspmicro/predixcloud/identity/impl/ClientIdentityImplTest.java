/*
 * Calls ClientIdentityImpl.modified directly, with no framework, to check how it refuses bad
 * values, clears URLs and posts events. Its security utils and event admin are dynamic proxies:
 * the first answers every call with null, and the second records each posted topic in topics,
 * which the event test compares. Each modified call gets a context holding one property.
 */
package com.ge.dspmicro.predixcloud.identity.impl;

import static com.ge.dspmicro.predixcloud.identity.impl.ClientIdentityImpl.*;
import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.osgi.service.cm.ConfigurationException;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

import com.ge.dspmicro.security.admin.api.ISecurityUtils;

/** The rules that modified applies, with the component's services replaced by proxies. */
public class ClientIdentityImplTest {

    private final ClientIdentityImpl identity = new ClientIdentityImpl();
    private final List<String>       topics   = new ArrayList<>();

    @Before
    public void bind() {
        identity.setSecurityUtils(proxy(ISecurityUtils.class, null));
        identity.setEventAdmin(proxy(EventAdmin.class, topics));
    }

    @Test
    public void refusesABadDeviceIdOrURLNamingItsProperty() {
        // Each refused value must raise a ConfigurationException whose property is the key that
        // was given.
        assertEquals(DEVICE_ID, refused(DEVICE_ID, "Dev1"));
        assertEquals(AUTHORIZE_URL, refused(AUTHORIZE_URL, "nonsense"));
    }

    @Test
    public void aBlankURLClearsTheOneSetBefore() throws Exception {
        // A blank value, here one space, clears the URL set by the earlier call instead of being
        // refused.
        identity.modified(context(AUTHORIZE_URL, "http://127.0.0.1:9/a"));
        assertEquals(new URL("http://127.0.0.1:9/a"), identity.getAuthorizeUrl());
        identity.modified(context(AUTHORIZE_URL, " "));
        assertNull(identity.getAuthorizeUrl());
    }

    @Test
    public void postsAnEventOnlyOnAChangeOfState() throws Exception {
        // Four updates but two changes of state: repeating the same client id, or the same empty
        // one, must post nothing further.
        identity.modified(context(CLIENT_ID, "client-1"));
        identity.modified(context(CLIENT_ID, "client-1"));
        identity.modified(context(CLIENT_ID, ""));
        identity.modified(context(CLIENT_ID, ""));
        assertEquals(Arrays.asList("com/ge/dspmicro/device/ClientIdentity/ENROLLED",
                "com/ge/dspmicro/device/ClientIdentity/UNENROLLED"), topics);
    }

    private String refused(String key, String value) {
        try {
            identity.modified(context(key, value));
        }
        catch (ConfigurationException e) {
            return e.getProperty();
        }
        throw new AssertionError(key + "=" + value + " was not refused");
    }

    /**
     * Every method of the context returns this Hashtable, which is what getProperties has to give.
     */
    private static ComponentContext context(String key, String value) {
        Hashtable<String, Object> properties = new Hashtable<>();
        properties.put(key, value);
        return proxy(ComponentContext.class, properties);
    }

    /** A proxy that answers every call with the value, except postEvent, which adds the topic to it. */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Object value) {
        // The value must fit the return type of each method the code under test calls: null for a
        // primitive return gives a NullPointerException, another type a ClassCastException.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            if (method.getName().equals("postEvent")) {
                ((List<String>) value).add(((Event) args[0]).getTopic());
                return null;
            }
            return value;
        });
    }
}
