// Stand-in for the device's start-up: starts Felix with the bundles in target/bundles, its state
// (configurations, the secret's key, machine/bin/vms) kept in predix.home.dir between runs, makes
// sure that the identity's configuration exists, does one command and stops.
package com.ge.dspmicro.stubs.launcher;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.util.tracker.ServiceTracker;

public class Launcher {

    public static final String IDENTITY_PID = "com.ge.dspmicro.predixcloud.identity";
    public static final String AGENT_PID    = "com.proximetry.osgiagent.impl.DevicesService";
    public static final String IDENTITY     = "com.ge.dspmicro.device.api.clientidentity.IClientIdentity";
    private static final String[] GETTERS   = { "isEnrolled", "getAuthorizeUrl", "getOAuthTokenURL", "getEnrollUrl",
            "getCloudUploadURL", "getYetiSignatureURL", "getDeviceId", "getClientId", "getClientSecret" };

    public static void main(String[] args) throws Exception {
        File home = new File(System.getProperty("predix.home.dir", "target/device"));
        Framework framework = start(home);
        try {
            String command = args.length == 0 ? "" : args[0];
            if (command.equals("enroll") && args.length == 5) {
                try {
                    call(service(framework, IDENTITY), "enroll", args[1], Collections.singletonMap("deviceId", args[2]), new URI(args[3]), new URL(args[4]));
                    System.out.println("Enrolled.");
                }
                catch (Exception e) {
                    System.out.println(e + (e.getCause() == null ? "" : "\n  caused by " + e.getCause()));
                }
            }
            else if (command.equals("set")) {
                Map<String, String> values = new HashMap<>();
                for (int i = 1; i < args.length; i++) {
                    String[] pair = args[i].split("=", 2);
                    values.put(pair[0], pair.length > 1 ? pair[1] : "");
                }
                update(framework, IDENTITY_PID, values);
                // SCR applies the update on ConfigurationAdmin's event thread: give it that time.
                Thread.sleep(1000);
            }
            else if (command.equals("show")) {
                Object identity = service(framework, IDENTITY);
                for (String getter : GETTERS) {
                    try {
                        Object value = call(identity, getter);
                        System.out.println(getter + ": " + (value instanceof char[] ? new String((char[]) value) : value));
                    }
                    catch (Exception e) {
                        System.out.println(getter + ": " + e);
                    }
                }
                System.out.println(IDENTITY_PID + ": " + call(configuration(framework, IDENTITY_PID), "getProperties"));
                System.out.println(AGENT_PID + ": " + call(configuration(framework, AGENT_PID), "getProperties"));
                for (String name : new String[] { "domain.crp", "domain.crp.old" }) {
                    File key = new File(home, "machine/bin/vms/" + name);
                    System.out.println(name + ": " + (key.exists() ? key.length() + " bytes" : "absent"));
                }
            }
            else {
                System.out.println("usage: enroll TOKEN DEVICE_ID UAA_BASE_URI ENROLL_URL | set KEY=VALUE... | show");
            }
        }
        finally {
            framework.stop();
            framework.waitForStop(0);
        }
    }

    /** Starts the framework with its bundles and makes sure that the identity's configuration exists. */
    public static Framework start(File home) throws Exception {
        new File(home, "machine/bin/vms").mkdirs();
        System.setProperty("predix.home.dir", home.getAbsolutePath());
        Map<String, String> props = new HashMap<>();
        props.put(Constants.FRAMEWORK_STORAGE, new File(home, "felix-cache").getPath());
        props.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        props.put("felix.cm.dir", new File(home, "config").getAbsolutePath());
        props.put("ds.loglevel", "warn");
        Framework framework = new FrameworkFactory().newFramework(props);
        framework.start();
        try {
            List<Bundle> bundles = new ArrayList<>();
            for (File jar : new File("target/bundles").listFiles()) {
                bundles.add(framework.getBundleContext().installBundle(jar.toURI().toString()));
            }
            for (Bundle bundle : bundles) {
                if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null) {
                    bundle.start();
                }
            }
            if (call(configuration(framework, IDENTITY_PID), "getProperties") == null) {
                Properties settings = new Properties();
                try (InputStream in = Launcher.class.getResourceAsStream("/" + IDENTITY_PID + ".cfg")) {
                    settings.load(in);
                }
                update(framework, IDENTITY_PID, new HashMap<>((Map) settings));
            }
        }
        catch (Exception e) {
            framework.stop();
            throw e;
        }
        return framework;
    }

    /** Puts the values into the stored configuration of the PID. */
    @SuppressWarnings("unchecked")
    public static void update(Framework framework, String pid, Map<String, String> values) throws Exception {
        Object config = configuration(framework, pid);
        Dictionary<String, Object> props = (Dictionary<String, Object>) call(config, "getProperties");
        if (props == null) {
            props = new Hashtable<>();
        }
        for (Map.Entry<String, String> value : values.entrySet()) {
            props.put(value.getKey(), value.getValue());
        }
        call(config, "update", props);
    }

    public static Object configuration(Framework framework, String pid) throws Exception {
        return call(service(framework, "org.osgi.service.cm.ConfigurationAdmin"), "getConfiguration", pid, null);
    }

    /** Waits for a service of the named type; its types belong to the framework's bundles. */
    public static Object service(Framework framework, String type) throws InterruptedException {
        ServiceTracker<Object, Object> tracker = new ServiceTracker<>(framework.getBundleContext(), type, null);
        tracker.open(true);
        Object service = tracker.waitForService(10000);
        if (service == null) {
            throw new IllegalStateException("No " + type + " service");
        }
        return service;
    }

    /** Calls the public method of that name and number of arguments, throwing what it throws. */
    public static Object call(Object target, String name, Object... args) throws Exception {
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                try {
                    return method.invoke(target, args);
                }
                catch (InvocationTargetException e) {
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                }
            }
        }
        throw new NoSuchMethodException(name);
    }
}
