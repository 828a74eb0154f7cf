/*
 * Provides the device's client identity as an OSGi service: it enrolls the device with an
 * enrollment service and keeps the resulting endpoints and credentials in its Configuration Admin
 * configuration. activate binds that configuration, runs modified to validate it into URL fields
 * and the enrolled flag, then builds the HTTP client that fetchCredentials uses. enroll fetches
 * credentials, writes them into this configuration and the device service configuration, then
 * installs any returned license key. The enrolled flag ties these together: it follows the
 * configured client ID, each change posts an event, and the client ID and secret getters throw
 * until it is set.
 */
package com.ge.dspmicro.predixcloud.identity.impl;

import aQute.bnd.annotation.component.Activate;
import aQute.bnd.annotation.component.Component;
import aQute.bnd.annotation.component.ConfigurationPolicy;
import aQute.bnd.annotation.component.Deactivate;
import aQute.bnd.annotation.component.Modified;
import aQute.bnd.annotation.component.Reference;
import aQute.bnd.annotation.metatype.Meta;

import com.ge.dspmicro.device.api.clientidentity.IClientIdentity;
import com.ge.dspmicro.device.api.clientidentity.PredixCloudIdentityException;
import com.ge.dspmicro.predixcloud.identity.util.ClientIdentityResources;
import com.ge.dspmicro.security.admin.api.ISecurityUtils;
import com.ge.dspmicro.security.metatype.MetaConfigurable;
import com.ge.dspmicro.security.sslcontext.api.ISSLContextFactoryService;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.osgi.services.HttpClientBuilderFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.cm.ConfigurationException;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration is required, so the component is only activated once a configuration for
 * SERVICE_PID exists; immediate activation means validation and client setup happen at start
 * rather than on first use.
 */
@Component(name = ClientIdentityImpl.SERVICE_PID, designate = ClientIdentityImpl.Config.class, configurationPolicy = ConfigurationPolicy.require, immediate = true, provide = { IClientIdentity.class })
public class ClientIdentityImpl implements IClientIdentity {

    private static final ObjectMapper       _mapper                              = new ObjectMapper();
    private static final String             OAUTH_TOKEN_ENDPOINT                 = "/oauth/token";
    private static final String             OAUTH_AUTHORIZE_ENDPOINT             = "/oauth/authorize";
    public static final String              SERVICE_PID                          = "com.ge.dspmicro.predixcloud.identity";
    private static Logger                   _logger                              = LoggerFactory.getLogger(ClientIdentityImpl.class);
    private static final ClientIdentityResources           _resources                           = ClientIdentityResources.getInstance();
    // Device IDs are 3 to 64 characters: a lowercase letter or digit, then 2 to 62 lowercase
    // letters, digits, underscores or hyphens. For example "gw-01" matches, while "Gw1"
    // (uppercase) and "a_" (only one character after the first) do not.
    private static final String             DEVICE_ID_REGEX                      = "^[a-z0-9][a-z0-9_-]{2,62}$";
    // PID and property keys of the device service configuration, which enroll fills with the
    // bootstrap info and device ID.
    public static final String              PROXIMETRY_PID                       = "com.proximetry.osgiagent.impl.DevicesService";
    public static final String              BOOTSTRAP_INFO                       = "agent.bootstrap.info";
    public static final String              AGENT_DEVICE_ID                      = "agent.device_id";

    // Form parameter name whose value enroll copies into both configurations as the device ID.
    private static final String             DEVICE_ID_KEY                        = "deviceId";

    // Property keys shared by the Config metatype, modified and enroll; each is SERVICE_PID plus a
    // suffix, e.g. TOKEN_URL is SERVICE_PID followed by ".uaa.token.url".
    public static final String              AUTHORIZE_URL                        = SERVICE_PID + ".oauth.authorize.url";
    public static final String              ENROLL_URL                           = SERVICE_PID + ".uaa.enroll.url";
    public static final String              TOKEN_URL                            = SERVICE_PID + ".uaa.token.url";
    public static final String              DEVICE_ID                            = SERVICE_PID + ".deviceid";
    public static final String              CLIENT_ID                            = SERVICE_PID + ".uaa.clientid";
    public static final String              CLIENT_SECRET                        = SERVICE_PID + ".uaa.clientsecret";
    public static final String              UPLOAD_URL                           = SERVICE_PID + ".cloud.upload.url";
    public static final String              SIGNATURE_URL                        = SERVICE_PID + ".yeti.signature.url";

    private ISecurityUtils                  securityUtils;

    private ClientIdentityImpl.Config       config;
    // Each URL field is null when its property is blank; modified resets them from configuration
    // and enroll overwrites them directly.
    private URL                             authorizeURL;
    private URL                             tokenAuthURL;
    private URL                             enrollURL;
    private URL                             cloudUploadURL;
    private URL                             yetiSignatureURL;
    // Built in activate and closed in deactivate; fetchCredentials sends every enrollment request
    // through it.
    private HttpClient                      httpClient;
    private ConfigurationAdmin              configAdmin;
    private HttpClientBuilderFactory        clientBuilderFactory;
    // Tracks whether a client ID is configured; it is changed only through setEnrolledTrue and
    // setEnrolledFalse, and an event is posted only on an actual change.
    private boolean                         enrolled                             = false;

    private EventAdmin                      eventAdmin;
    // Created from the factory when the reference is bound and read by createHttpClient, so it
    // must be set before activate runs.
    private SSLContext                      sslContext;

    // License key location: the predix.home.dir system property if set, else user.dir, followed by
    // machine/bin/vms/domain.crp; e.g. with predix.home.dir=/opt/p on a Unix system the file is
    // /opt/p/machine/bin/vms/domain.crp.
    private static String KEY_FILE = (System.getProperty("predix.home.dir") == null ? System.getProperty("user.dir")
            : System.getProperty("predix.home.dir")) + File.separator + "machine" + File.separator + "bin"
            + File.separator + "vms" + File.separator + "domain.crp";
    // Backup path for the previous key file: the same path with ".old" appended.
    private static String OLD_KEY_FILE = KEY_FILE + ".old";

    @Activate
    public void activate(ComponentContext ctx) throws ConfigurationException {
        // Done before modified, which is the first code to read or rewrite this configuration.
        securityUtils.bindConfigurationToBundle(SERVICE_PID, ctx.getBundleContext().getBundle().getLocation());
        // A ConfigurationException from modified propagates out of activate and fails activation,
        // so an invalid configuration never reaches createHttpClient.
        modified(ctx);
        // Built after the references are bound, since it needs clientBuilderFactory and
        // sslContext.
        httpClient = createHttpClient();

        if (_logger.isDebugEnabled()) {
            _logger.debug("WebSocket Server Started");
        }
    }

    @Modified
    public void modified(ComponentContext ctx) throws ConfigurationException {
        // encrypt the client secret property and update configuration
        securityUtils.encryptConfigProperty(SERVICE_PID, CLIENT_SECRET);

        // Rebuilt on every call, so the getters always read the latest properties.
        this.config = MetaConfigurable.createConfigurable(ClientIdentityImpl.Config.class, ctx.getProperties(), true);
        try {
            String authorizeURLStr = this.config.getAuthorizeUrl();
            this.authorizeURL = null;
            // A blank or whitespace-only value leaves the field null rather than failing; any
            // other value is trimmed before parsing, so surrounding spaces are ignored.
            if (authorizeURLStr != null && !authorizeURLStr.trim().isEmpty())
                this.authorizeURL = new URL(authorizeURLStr.trim());

        }
        catch (MalformedURLException e) {
            throw new ConfigurationException(AUTHORIZE_URL, _resources.getString("ClientEnrollmentImpl.malformed_url", e));
        }
        // An empty or absent device ID is allowed; any other value must match DEVICE_ID_REGEX or
        // the configuration is rejected.
        String deviceId = this.config.getDeviceId();
        if (deviceId != null && !deviceId.isEmpty() &&
                !Pattern.matches(DEVICE_ID_REGEX, deviceId)) {
            throw new ConfigurationException(DEVICE_ID, _resources.getString("ClientEnrollmentImpl.invalid_device_id_format"));
        }
        try {
            String tokenAuthURLStr = this.config.getTokenAuthUrl();
            this.tokenAuthURL = null;
            if (tokenAuthURLStr != null && !tokenAuthURLStr.trim().isEmpty())
                this.tokenAuthURL = new URL(tokenAuthURLStr.trim());
        }
        catch (MalformedURLException e) {
            throw new ConfigurationException(TOKEN_URL, _resources.getString("ClientEnrollmentImpl.malformed_url", e));
        }
        try {
            String enrollURLStr = this.config.getEnrollUrl();
            this.enrollURL = null;
            if (enrollURLStr != null && !enrollURLStr.trim().isEmpty())
                this.enrollURL = new URL(enrollURLStr.trim());
        }
        catch (Exception e) {
            throw new ConfigurationException(ENROLL_URL, _resources.getString("ClientEnrollmentImpl.malformed_url"));
        }
        try {
            String cloudUploadURLStr = this.config.getCloudUploadURL();
            this.cloudUploadURL = null;
            if (cloudUploadURLStr != null && !cloudUploadURLStr.trim().isEmpty())
                this.cloudUploadURL = new URL(cloudUploadURLStr.trim());
        }
        catch (Exception e) {
            throw new ConfigurationException(UPLOAD_URL, _resources.getString("ClientEnrollmentImpl.malformed_url"));
        }
        try {
            String yetiSignatureURLStr = this.config.getYetiSignatureURL();
            this.yetiSignatureURL = null;
            if (yetiSignatureURLStr != null && !yetiSignatureURLStr.trim().isEmpty())
                this.yetiSignatureURL = new URL(yetiSignatureURLStr.trim());
        }
        catch (Exception e) {
            throw new ConfigurationException(SIGNATURE_URL, _resources.getString("ClientEnrollmentImpl.malformed_url"));
        }
        // A non-empty client ID is what marks the device as enrolled; clearing it through
        // configuration un-enrolls the device and posts the matching event.
        if (this.config.getClientId() != null &&
                !this.config.getClientId().isEmpty())
        {
            setEnrolledTrue();
        } else {
        	setEnrolledFalse();
        }
    }

    // ENROLLED is posted only on a false-to-true change, so repeated calls from modified and
    // enroll yield one event; postEvent delivers asynchronously, so listeners run after this
    // returns.
    private void setEnrolledTrue() {
    	if(!enrolled) {
    		Event enrolledEvent = new Event("com/ge/dspmicro/device/ClientIdentity/ENROLLED", Collections.emptyMap());
    		eventAdmin.postEvent(enrolledEvent);
    	}
    	enrolled = true;
    }

    // Mirror of setEnrolledTrue: UNENROLLED is posted only when the device was enrolled before.
    private void setEnrolledFalse() {
    	if(enrolled) {
    		Event unenrolledEvent = new Event("com/ge/dspmicro/device/ClientIdentity/UNENROLLED", Collections.emptyMap());
    		eventAdmin.postEvent(unenrolledEvent);
    	}
    	enrolled = false;
    }

    @Deactivate
    public void deactivate(ComponentContext ctx) {
        // The client built in activate is closed here, and activate builds a new one.
        if (httpClient instanceof Closeable)
            IOUtils.closeQuietly((Closeable) httpClient);
        if (_logger.isDebugEnabled()) {
            _logger.debug("Service Stopped");
        }
    }

    @Reference
    public void setSecurityUtils(ISecurityUtils utils) {
        securityUtils = utils;
    }

    @Reference
    public void setConfigAdmin(ConfigurationAdmin configurationAdmin) {
    	this.configAdmin = configurationAdmin;
    }

    @Reference
    public void setHttpClientBuilderFactory(HttpClientBuilderFactory clientBuilderFactory) {
        this.clientBuilderFactory = clientBuilderFactory;
    }

    // Once cleared, createHttpClient cannot build a client until a factory is bound again.
    public void unsetHttpClientBuilderFactory(HttpClientBuilderFactory clientBuilderFactory_notUsed) {
        this.clientBuilderFactory = null;
    }

    @Reference
    public void setEventAdmin(EventAdmin eventAdminService) {
        this.eventAdmin = eventAdminService;
    }

    public void unsetEventAdmin(EventAdmin eventAdminService) {
        this.eventAdmin = null;
    }

    @Reference
    public void setSslContextFactory(ISSLContextFactoryService sslCtxFactory) {
        // The SSL context is created once at bind time; a client built later uses whichever
        // context was current then.
        this.sslContext = sslCtxFactory.createClientSSLContext();
    }

    public void unsetSslContextFactory(ISSLContextFactoryService sslCtxFactory) {
        this.sslContext = null;
    }

    // Runs three steps in order and stops at the first failure, leaving earlier steps applied:
    // update this component's configuration and URL fields, update the device service
    // configuration and mark the device enrolled, then replace the license key file if one was
    // returned. fetchCredentials throws before any of these if the request or response fails.
    @Override
    public void enroll(String accessToken, Map<String, String> enrollParams, URI baseUaaUri, URL newEnrollUrl) throws PredixCloudIdentityException {
        // Use the enrollment service to get required information/credentials
        ClientCredentials creds = fetchCredentials(accessToken, enrollParams, newEnrollUrl);
        // An absent map or device id becomes "", which modified allows.
        String deviceId = enrollParams != null && enrollParams.get(DEVICE_ID_KEY) != null ? enrollParams.get(DEVICE_ID_KEY) : "";
        try {
            // Missing URLs in the response are stored as empty strings, which modified treats as
            // unset.
            String yetiSignatureURLStr = creds.getVerificationUrl() != null ? creds.getVerificationUrl() : "";
            String cloudUploadURLStr = creds.getRepositoryUrl() != null ? creds.getRepositoryUrl() : "";

            // Update this service
            final Configuration identityConfig = configAdmin.getConfiguration(SERVICE_PID);
            Dictionary<String,Object> props = identityConfig.getProperties();
            // The endpoint paths are appended as text, so a base URI ending in "/uaa" gives
            // ".../uaa/oauth/token" and ".../uaa/oauth/authorize".
            props.put(TOKEN_URL, baseUaaUri.toString() + OAUTH_TOKEN_ENDPOINT);
            props.put(AUTHORIZE_URL, baseUaaUri.toString() + OAUTH_AUTHORIZE_ENDPOINT);
            props.put(ENROLL_URL, newEnrollUrl.toString());
            props.put(UPLOAD_URL, cloudUploadURLStr);
            props.put(SIGNATURE_URL, yetiSignatureURLStr);
            props.put(DEVICE_ID, deviceId);
            props.put(CLIENT_ID, creds.getClientId());
            // The secret is written as plain text here; the first step of modified passes this
            // property to encryptConfigProperty on its next call.
            props.put(CLIENT_SECRET, new String(creds.getClientSecret()));
            // Configuration Admin delivers this update to the component, which runs modified
            // against the new values.
            identityConfig.update(props);

            // Update service variables
            this.authorizeURL = new URL(baseUaaUri.toString() + OAUTH_AUTHORIZE_ENDPOINT);
            this.tokenAuthURL = new URL(baseUaaUri.toString() + OAUTH_TOKEN_ENDPOINT);
            this.enrollURL = newEnrollUrl;
            // An empty upload or signature URL keeps the current field value here.
            if (!cloudUploadURLStr.isEmpty())
                this.cloudUploadURL = new URL(cloudUploadURLStr);
            if (!yetiSignatureURLStr.isEmpty())
                this.yetiSignatureURL = new URL(yetiSignatureURLStr);
        }
        catch (IOException e) {
            throw new PredixCloudIdentityException(_resources.getString("ClientEnrollmentImpl.update_config_error"));
        }

        // Update AirSync service
        try {
            final Configuration deviceServiceConfig = configAdmin.getConfiguration(PROXIMETRY_PID);
            Dictionary<String,Object> deviceServiceProps = deviceServiceConfig.getProperties();
            // A configuration not created yet has no properties.
            if (deviceServiceProps == null)
                deviceServiceProps = new Hashtable<String,Object>();
            deviceServiceProps.put(BOOTSTRAP_INFO, creds.getBootstrapInfo());
            deviceServiceProps.put(AGENT_DEVICE_ID, deviceId);
            deviceServiceConfig.update(deviceServiceProps);
            // Posts ENROLLED unless modified has already set the flag from the new client ID.
            setEnrolledTrue();
        }
        catch (IOException e) {
            throw new PredixCloudIdentityException(_resources.getString("ClientEnrollmentImpl.update_airsync_config_error"));
        }

        // Update license key, if included
        try {
            // A null or empty key skips this step and leaves any existing key file untouched.
            if (creds.getLicenseKey() != null && creds.getLicenseKey().length > 0) {
                Path keyFile = Paths.get(KEY_FILE);
                // Rename
                if (keyFile.toFile().exists()) {
                    Path oldKey = Paths.get(OLD_KEY_FILE);
                    oldKey.toFile().delete();
                    Files.move(keyFile, oldKey);
                }
                // Files.write with no options creates the file or truncates an existing one.
                Files.write(keyFile, creds.getLicenseKey());
                if (_logger.isDebugEnabled()) {
                    _logger.debug("A new license key was installed.");
                }
            }
        } catch (IOException e) { // The enrollment is successful but the license key write fails.
            throw new PredixCloudIdentityException(_resources.getString("ClientEnrollmentImpl.license_error"), e);
        }
    }

    // Sends a POST to newEnrollUrl with the bearer token and the form-encoded parameters, and
    // returns the parsed credentials on HTTP 200. Any other status reads the error body, parses it
    // as JSON for a message and throws; request, URI and parse failures all become
    // PredixCloudIdentityException.
    private ClientCredentials fetchCredentials(String bearerToken, Map<String, String> enrollParams, URL newEnrollUrl) throws PredixCloudIdentityException {
        HttpResponse response = null;
        try {
            // Thrown from inside the try but not caught there, since only IOException and
            // URISyntaxException are handled.
            if (newEnrollUrl == null)
                throw new PredixCloudIdentityException(_resources.getString("ClientEnrollmentImpl.enroll_url_property_not_set"));
            HttpPost enrollRequest = new HttpPost(newEnrollUrl.toURI());
            enrollRequest.addHeader("Authorization", "Bearer " + bearerToken);
            // Each map entry becomes one name=value pair; with a null or empty map the POST has no
            // body.
            if (enrollParams != null && !enrollParams.isEmpty()) {
                List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
                for (String key : enrollParams.keySet()) {
                    paramsList.add(new BasicNameValuePair(key, enrollParams.get(key)));
                }
                enrollRequest.setEntity(new UrlEncodedFormEntity(paramsList));
            }
            response = httpClient.execute(enrollRequest);
        }
        catch (IOException | URISyntaxException e) {
            throw new PredixCloudIdentityException(_resources.getString("ClientEnrollmentImpl.http_request_error"), e);
        }

        // Only 200 counts as success, so for example a 201 response is handled as a failure.
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            String responseStr = "";
            // The error body is read in 512-byte chunks, each decoded with the platform default
            // charset and appended.
            try (BufferedInputStream bis = new BufferedInputStream(response.getEntity().getContent())) {
                byte[] buff = new byte[512];
                int bytes;
                while ((bytes=bis.read(buff)) > 0) {
                    responseStr += new String(buff, 0, bytes);
                }
            }
            catch (IOException e) {
                _logger.error(_resources.getString("ClientEnrollmentImpl.could_not_read_error_response"));
                throw new PredixCloudIdentityException(_resources.getString("ClientEnrollmentImpl.could_not_read_error_response"));
            }
            _logger.error(_resources.getString("ClientEnrollmentImpl.enrollment_failed", responseStr));
            CloudException exc = new CloudException();
            try {
                // A body that is not JSON fitting CloudException fails here and gives the generic
                // could-not-read error instead of the server's message.
                exc = _mapper.readValue(responseStr, CloudException.class);
            }
            catch (IOException e) {
                _logger.error(_resources.getString("ClientEnrollmentImpl.could_not_read_error_response"));
                throw new PredixCloudIdentityException(_resources.getString("ClientEnrollmentImpl.could_not_read_error_response"));
            }
            throw new PredixCloudIdentityException(_resources.getString("ClientEnrollmentImpl.enrollment_failed_message", (exc.getMessage() == null ? "" : exc.getMessage())));
        }

        try {
            return this.parseResponseBody(response.getEntity());
        }
        catch (IOException e) {
            throw new PredixCloudIdentityException(_resources.getString("ClientEnrollmentImpl.content_invalid"));
        }
    }

    // setMaxConnTotal(1) caps the pool at one connection, so requests through this client run one
    // at a time; the default hostname verifier checks the server certificate against the host
    // name.
    HttpClient createHttpClient() {
        return clientBuilderFactory.newBuilder()
                .setSslcontext(this.sslContext)
                .setSSLHostnameVerifier(SSLConnectionSocketFactory.getDefaultHostnameVerifier())
                .setMaxConnTotal(1)
                .build();
    }

    // The whole body is copied into a string before Jackson maps it. JSON property names must
    // match ClientCredentials' bean properties, and with Jackson's default settings an unknown
    // property fails the mapping, which fetchCredentials reports as invalid content.
    private ClientCredentials parseResponseBody(HttpEntity response) throws JsonParseException, JsonMappingException, IOException {
        InputStream contentStream = response.getContent();
        @SuppressWarnings("resource")
        StringWriter writer = new StringWriter();
        IOUtils.copy(contentStream, writer);
        contentStream.close();
        return _mapper.readValue(writer.toString(), ClientCredentials.class);
    }

    @Override
    public URL getAuthorizeUrl() {
        return this.authorizeURL;
    }

    @Override
    public URL getOAuthTokenURL() {
        return this.tokenAuthURL;
    }

    @Override
    public String getDeviceId() {
        // Read from configuration, so it is available whether or not the device is enrolled.
        return this.config.getDeviceId();
    }

    @Override
    public String getClientId() {
        // Throws ClientIdentityServiceException before enrollment rather than returning an empty
        // ID.
        this.checkEnrolledState();

        return this.config.getClientId();
    }

    @Override
    public char[] getClientSecret() {
        this.checkEnrolledState();

        // Read decrypted through securityUtils from the stored property, not from
        // config.getClientSecret().
        return securityUtils.getDecryptedConfigProperty(SERVICE_PID, CLIENT_SECRET);
    }

    private void checkEnrolledState() {
        if (!this.enrolled) {
            throw new ClientIdentityServiceException(_resources.getString("ClientEnrollmentImpl.client_not_enrolled"));
        }
    }

    @Override
    public boolean isEnrolled() {
        return enrolled;
    }

    @Override
    public URL getEnrollUrl() {
        return this.enrollURL;
    }

    @Override
    public URL getCloudUploadURL() {
        return this.cloudUploadURL;
    }

    @Override
    public URL getYetiSignatureURL() {
        return this.yetiSignatureURL;
    }

    // Metatype description of the properties: each attribute id is one of the key constants, all
    // are optional and default to "", and names are resolved from the OSGI-INF/l10n/bundle
    // localization.
    @Meta.OCD(name = "%component.name", localization = "OSGI-INF/l10n/bundle")
    interface Config {
        @Meta.AD(name = "%authorizationURL.name", description = "%authorizationURL.description", id = AUTHORIZE_URL, required = false, deflt = "")
        public String getAuthorizeUrl();

        @Meta.AD(name = "%enrollmentURL.name", description = "%enrollmentURL.description", id = ENROLL_URL, required = false, deflt = "")
        public String getEnrollUrl();

        @Meta.AD(name = "%tokenURL.name", description = "%tokenURL.description", id = TOKEN_URL, required = false, deflt = "")
        public String getTokenAuthUrl();

        @Meta.AD(name = "%deviceId.name", description = "%deviceId.description", id = DEVICE_ID, required = false, deflt = "")
        public String getDeviceId();

        @Meta.AD(name = "%clientId.name", description = "%clientId.description", id = CLIENT_ID, required = false, deflt = "")
        public String getClientId();

        @Meta.AD(name = "%clientSecret.name", description = "%clientSecret.description", id = CLIENT_SECRET, required = false, deflt = "")
        public String getClientSecret();

        @Meta.AD(name = "%cloudUploadURL.name", description = "%cloudUploadURL.description", id = UPLOAD_URL, required = false, deflt = "")
        public String getCloudUploadURL();

        @Meta.AD(name = "%yetiSignatureURL.name", description = "%yetiSignatureURL.description", id = SIGNATURE_URL, required = false, deflt = "")
        public String getYetiSignatureURL();
    }

}
