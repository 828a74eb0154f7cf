package com.ge.dspmicro.predixcloud.identity.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The bundle's messages, read from messages.properties beside this class and formatted with their
 * arguments.
 */
public class ClientIdentityResources {

    private static final ClientIdentityResources _instance = new ClientIdentityResources();
    private final ResourceBundle                 messages  = ResourceBundle.getBundle(
            ClientIdentityResources.class.getPackage().getName() + ".messages", Locale.ROOT,
            ClientIdentityResources.class.getClassLoader());

    public static ClientIdentityResources getInstance() {
        return _instance;
    }

    // Some callers give malformed_url its argument and some don't: without one, the message is
    // given without its ": {0}".
    public String getString(String key, Object... args) {
        String message = messages.getString(key);
        return args.length == 0 ? message.replace(": {0}", "") : MessageFormat.format(message, args);
    }
}
