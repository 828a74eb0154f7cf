/*
 * Starts Felix in a fresh temporary home before each test through Launcher.start, so no
 * configuration, framework cache or secret key survives from one test to the next, and stops it
 * afterwards. The identity service and ConfigurationAdmin are found by type name through service
 * trackers and called by reflection with Launcher.call, because their classes are loaded by the
 * framework's bundles. Events are observed in standard output, which is captured for the whole
 * test: the event printer writes "Event: " and the topic there. Configuration updates and events
 * reach the component asynchronously, so what follows them is polled with await rather than
 * asserted at once.
 */
package com.ge.dspmicro.predixcloud.identity;

import static com.ge.dspmicro.predixcloud.identity.impl.ClientIdentityImpl.*;
import static com.ge.dspmicro.stubs.launcher.Launcher.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;

import com.ge.dspmicro.predixcloud.identity.util.ClientIdentityResources;
import com.ge.dspmicro.stubs.launcher.EnrollmentServer;
import com.ge.dspmicro.stubs.launcher.Launcher;
import com.sun.net.httpserver.HttpServer;

/** Runs the built bundles in Felix as the launcher does. */
public class ClientIdentityIT {

    /**
     * Base URI passed to enroll; the enroll test expects the stored token and authorize URLs to be
     * this URI with /oauth/token and /oauth/authorize appended.
     */
    private static final URI        UAA    = URI.create("http://127.0.0.1:9/uaa");
    @Rule
    public TemporaryFolder          home   = new TemporaryFolder();
    /**
     * The real standard output, put back in stop, which then replays the captured output on it so
     * a run's log still shows it.
     */
    private final PrintStream       stdout = System.out;
    /**
     * Collects everything printed during a test; the event tests search it for topic lines.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Framework               framework;
    private Object                  identity;

    @Before
    public void start() throws Exception {
        // Autoflush is on, so each println reaches the buffer at once and an await on its contents
        // can see it.
        System.setOut(new PrintStream(output, true));
        // A new temporary root for each test, under which Launcher keeps configurations, the cache
        // and machine/bin/vms.
        framework = Launcher.start(home.getRoot());
        // Waits up to 10 s for the service; a test that restarts the bundle must fetch it again,
        // as startEncryptsTheSecretAndComesUpEnrolled does.
        identity = service(framework, IDENTITY);
    }

    @After
    public void stop() throws Exception {
        // Stopped and waited for, with no timeout, before System.out is restored, so output
        // printed while the bundles stop is still captured.
        framework.stop();
        framework.waitForStop(0);
        System.setOut(stdout);
        stdout.print(output);
    }

    @Test
    public void startEncryptsTheSecretAndComesUpEnrolled() throws Exception {
        Bundle bundle = bundle("com.ge.dspmicro.predixcloud-identity");
        // Stopped while the plain values are written, so the component takes them when it starts
        // again rather than through a reconfiguration of a running component.
        bundle.stop();
        update(framework, IDENTITY_PID, values(CLIENT_ID, "client-1", CLIENT_SECRET, "s3cret"));
        bundle.start();
        identity = service(framework, IDENTITY);
        assertEquals(true, call(identity, "isEnrolled"));
        // The stored secret must differ from the plaintext while the getter still returns the
        // plaintext: it was encrypted in the configuration and is decrypted on read.
        assertNotEquals("s3cret", stored(IDENTITY_PID).get(CLIENT_SECRET));
        assertEquals("s3cret", new String((char[]) call(identity, "getClientSecret")));
        // Event delivery is asynchronous, so the printed topic is polled for.
        await(() -> output.toString().contains("Event: com/ge/dspmicro/device/ClientIdentity/ENROLLED"));
    }

    @Test
    public void reconfigureTakesNewValuesAndPostsEachChangeOfState() throws Exception {
        // Applied while the component runs; both the new URL and the ENROLLED event arrive later,
        // hence the awaits.
        update(framework, IDENTITY_PID, values(UPLOAD_URL, "http://127.0.0.1:9/upload", CLIENT_ID, "client-1"));
        await(() -> new URL("http://127.0.0.1:9/upload").equals(call(identity, "getCloudUploadURL")));
        await(() -> output.toString().contains("ClientIdentity/ENROLLED"));
        // An empty client id takes the identity back to unenrolled, which must post UNENROLLED and
        // make getClientId throw.
        update(framework, IDENTITY_PID, values(CLIENT_ID, ""));
        await(() -> output.toString().contains("ClientIdentity/UNENROLLED"));
        // Compared by simple name: the exception's class comes from the bundle's class loader, so
        // a class literal from the test's classpath need not be the same class.
        assertEquals("ClientIdentityServiceException", thrown("getClientId").getClass().getSimpleName());
    }

    @Test
    public void readTheIdentity() throws Exception {
        // Before any client id is set, both credential getters throw with the client_not_enrolled
        // text, looked up as the bundle looks it up.
        assertEquals(message("client_not_enrolled"), thrown("getClientId").getMessage());
        assertEquals(message("client_not_enrolled"), thrown("getClientSecret").getMessage());
        // Eight properties, one for each getter checked below; isEnrolled is awaited before
        // reading because the update reaches the component asynchronously.
        update(framework, IDENTITY_PID, values(AUTHORIZE_URL, "http://127.0.0.1:9/a", TOKEN_URL, "http://127.0.0.1:9/t",
                ENROLL_URL, "http://127.0.0.1:9/e", UPLOAD_URL, "http://127.0.0.1:9/u", SIGNATURE_URL, "http://127.0.0.1:9/s",
                DEVICE_ID, "dev-01", CLIENT_ID, "client-1", CLIENT_SECRET, "s3cret"));
        await(() -> (Boolean) call(identity, "isEnrolled"));
        assertEquals("s3cret", new String((char[]) call(identity, "getClientSecret")));
        assertEquals(new URL("http://127.0.0.1:9/a"), call(identity, "getAuthorizeUrl"));
        assertEquals(new URL("http://127.0.0.1:9/t"), call(identity, "getOAuthTokenURL"));
        assertEquals(new URL("http://127.0.0.1:9/e"), call(identity, "getEnrollUrl"));
        assertEquals(new URL("http://127.0.0.1:9/u"), call(identity, "getCloudUploadURL"));
        assertEquals(new URL("http://127.0.0.1:9/s"), call(identity, "getYetiSignatureURL"));
        assertEquals("dev-01", call(identity, "getDeviceId"));
        assertEquals("client-1", call(identity, "getClientId"));
    }

    @Test
    public void enrollWritesBothConfigurationsTheEventAndTheKeyFile() throws Exception {
        // Port 0 gives the server a free port; it accepts only the bearer token "token-1" and
        // returns the license bytes Base64-encoded.
        EnrollmentServer server = new EnrollmentServer(0, "token-1", "license-1".getBytes());
        try {
            File vms = new File(home.getRoot(), "machine/bin/vms");
            // An existing key file, which enroll must keep as domain.crp.old before writing the
            // new license key as domain.crp.
            Files.write(new File(vms, "domain.crp").toPath(), "older".getBytes());
            // With deviceId dev-01 the server issues client id device-dev-01 and records its
            // secret in server.clients, which the assertions below compare against.
            call(identity, "enroll", "token-1", Collections.singletonMap("deviceId", "dev-01"), UAA, new URL(server.url("/enroll")));
            Dictionary<?, ?> props = stored(IDENTITY_PID);
            // Token and authorize URLs are derived from the UAA base, while upload and signature
            // URLs come from the server's repositoryUrl and verificationUrl.
            assertEquals(UAA + "/oauth/token", props.get(TOKEN_URL));
            assertEquals(UAA + "/oauth/authorize", props.get(AUTHORIZE_URL));
            assertEquals(server.url("/enroll"), props.get(ENROLL_URL));
            assertEquals(server.url("/repository"), props.get(UPLOAD_URL));
            assertEquals(server.url("/verification"), props.get(SIGNATURE_URL));
            assertEquals("dev-01", props.get(DEVICE_ID));
            assertEquals("device-dev-01", props.get(CLIENT_ID));
            // The plaintext secret the server issued for this client id.
            String secret = server.clients.get("device-dev-01");
            // Polled until the stored secret no longer equals that plaintext, that is until it has
            // been encrypted.
            await(() -> !secret.equals(stored(IDENTITY_PID).get(CLIENT_SECRET)));
            assertEquals(secret, new String((char[]) call(identity, "getClientSecret")));
            // Enroll also writes the agent's configuration: the bootstrap URL issued for this
            // client id and the device id.
            Dictionary<?, ?> agent = stored(AGENT_PID);
            assertEquals(server.url("/bootstrap/device-dev-01"), agent.get(BOOTSTRAP_INFO));
            assertEquals("dev-01", agent.get(AGENT_DEVICE_ID));
            await(() -> output.toString().contains("ClientIdentity/ENROLLED"));
            assertEquals("license-1", new String(Files.readAllBytes(new File(vms, "domain.crp").toPath())));
            assertEquals("older", new String(Files.readAllBytes(new File(vms, "domain.crp.old").toPath())));
            // A second enroll with null parameters sends no device id; the server then makes a
            // random client id, and both configurations must hold an empty device id instead of
            // dev-01.
            call(identity, "enroll", "token-1", null, UAA, new URL(server.url("/enroll")));
            assertEquals("", stored(IDENTITY_PID).get(DEVICE_ID));
            assertEquals("", stored(AGENT_PID).get(AGENT_DEVICE_ID));
        }
        finally {
            // Stopped in finally so a failed assertion does not leave the server listening.
            server.server.stop(0);
        }
    }

    @Test
    public void enrollRefusedWritesNothing() throws Exception {
        // Only the wrong-token case reaches it, which it answers with 401 and a JSON message.
        EnrollmentServer server = new EnrollmentServer(0, "token-1", null);
        // Answers every path with a body that is not JSON: 200 for /ok and 500 for any other path,
        // to reach the two parse failures.
        HttpServer own = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        own.createContext("/", exchange -> {
            byte[] body = "not json".getBytes();
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        own.start();
        int closedPort;
        // Binds a free loopback port and closes it at once, so the request to it below is expected
        // to fail to connect.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        try {
            // Text snapshot of the identity configuration, which every refusal must leave
            // unchanged.
            String before = stored(IDENTITY_PID).toString();
            String ownUrl = "http://127.0.0.1:" + own.getAddress().getPort();
            // Wrong token: the server's JSON message is put into the enrollment_failed_message
            // text.
            assertEquals(message("enrollment_failed_message", "The access token is not valid."), refusal("wrong", new URL(server.url("/enroll"))));
            // A 500 reply whose body cannot be read as the error JSON.
            assertEquals(message("could_not_read_error_response"), refusal("token-1", new URL(ownUrl + "/error")));
            // A 200 reply whose body is not valid enrollment content.
            assertEquals(message("content_invalid"), refusal("token-1", new URL(ownUrl + "/ok")));
            // A null enroll URL is refused with its own message.
            assertEquals(message("enroll_url_property_not_set"), refusal("token-1", null));
            // A connection failure gives the http_request_error text.
            assertEquals(message("http_request_error"), refusal("token-1", new URL("http://127.0.0.1:" + closedPort + "/enroll")));
            assertEquals(before, stored(IDENTITY_PID).toString());
            // getProperties gives null for a configuration that was never updated, so no agent
            // configuration was written.
            assertNull(stored(AGENT_PID));
            // Also rules out UNENROLLED, whose topic contains ENROLLED, so no identity event was
            // printed at all.
            assertFalse(output.toString().contains("ENROLLED"));
        }
        finally {
            server.server.stop(0);
            own.stop(0);
        }
    }

    @Test
    public void metaTypeDescribesTheEightProperties() throws Exception {
        // Reads the bundle's metadata through MetaTypeService by reflection; a null locale asks
        // for the default one.
        Object info = call(service(framework, "org.osgi.service.metatype.MetaTypeService"), "getMetaTypeInformation",
                bundle("com.ge.dspmicro.predixcloud-identity"));
        Object ocd = call(info, "getObjectClassDefinition", IDENTITY_PID, null);
        Properties l10n = new Properties();
        // The localization file from the test's classpath, used as the expected names and
        // descriptions.
        l10n.load(getClass().getResourceAsStream("/OSGI-INF/l10n/bundle.properties"));
        assertEquals(l10n.get("component.name"), call(ocd, "getName"));
        Map<Object, Object> described = new HashMap<>();
        // -1 is ObjectClassDefinition.ALL, so required and optional attributes are both listed,
        // keyed by their localized name.
        for (Object attribute : (Object[]) call(ocd, "getAttributeDefinitions", -1)) {
            described.put(call(attribute, "getName"), call(attribute, "getDescription"));
        }
        assertEquals(8, described.size());
        for (String key : l10n.stringPropertyNames()) {
            // Each key such as foo.name, other than component.name, names an attribute: if
            // foo.name is "Foo", described.get("Foo") must equal the value of foo.description.
            if (key.endsWith(".name") && !key.equals("component.name")) {
                String property = key.substring(0, key.length() - ".name".length());
                assertEquals(l10n.get(property + ".description"), described.get(l10n.get(key)));
            }
        }
    }

    /**
     * Linear search by symbolic name; an absent bundle fails the test with its name.
     */
    private Bundle bundle(String symbolicName) {
        for (Bundle bundle : framework.getBundleContext().getBundles()) {
            if (symbolicName.equals(bundle.getSymbolicName())) {
                return bundle;
            }
        }
        throw new AssertionError(symbolicName);
    }

    /**
     * The currently stored properties, or null for a PID never updated, as ConfigurationAdmin
     * gives for a new configuration.
     */
    private Dictionary<?, ?> stored(String pid) throws Exception {
        return (Dictionary<?, ?>) call(configuration(framework, pid), "getProperties");
    }

    /**
     * Launcher.call unwraps InvocationTargetException, so this returns the getter's own exception;
     * a getter that returns normally fails the test.
     */
    private Throwable thrown(String getter) {
        try {
            call(identity, getter);
        }
        catch (Throwable e) {
            return e;
        }
        throw new AssertionError(getter + " threw nothing");
    }

    /**
     * Enrolls dev-01 and returns the message of the PredixCloudIdentityException it must throw,
     * matched by simple name for the same class-loader reason; any other exception fails the
     * assertion and a successful enroll fails the test.
     */
    private String refusal(String token, URL enrollUrl) {
        try {
            call(identity, "enroll", token, Collections.singletonMap("deviceId", "dev-01"), UAA, enrollUrl);
        }
        catch (Throwable e) {
            assertEquals("PredixCloudIdentityException", e.getClass().getSimpleName());
            return e.getMessage();
        }
        throw new AssertionError("enroll was not refused");
    }

    /**
     * Uses the bundle's message class under the ClientEnrollmentImpl. prefix, e.g.
     * message("content_invalid") reads ClientEnrollmentImpl.content_invalid; with no arguments ":
     * {0}" is dropped from the text.
     */
    private static String message(String key, Object... args) {
        return ClientIdentityResources.getInstance().getString("ClientEnrollmentImpl." + key, args);
    }

    /**
     * Alternating keys and values, e.g. values(CLIENT_ID, "") gives {CLIENT_ID=""}; an odd count
     * throws ArrayIndexOutOfBoundsException and a repeated key keeps its last value.
     */
    private static Map<String, String> values(String... keysAndValues) {
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return values;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Checks first, so a condition that already holds returns at once; otherwise it polls
        // every 50 ms and fails with "timed out" after about 10 s. An exception from the condition
        // ends the wait.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }
}
