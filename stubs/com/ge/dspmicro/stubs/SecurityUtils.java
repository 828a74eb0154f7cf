// Stand-in for the device's security admin bundle: binds configurations to bundles and keeps a
// property encrypted with AES under a key that it makes once, in predix.home.dir, and keeps.
package com.ge.dspmicro.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Dictionary;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import org.osgi.framework.BundleContext;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;

import aQute.bnd.annotation.component.Activate;
import aQute.bnd.annotation.component.Component;
import aQute.bnd.annotation.component.Reference;

import com.ge.dspmicro.security.admin.api.ISecurityUtils;

@Component
public class SecurityUtils implements ISecurityUtils {

    // Marks a value that is encrypted already, so that a second call leaves it.
    private static final String ENCRYPTED = "{aes}";

    private ConfigurationAdmin  configAdmin;
    private SecretKeySpec       key;

    @Activate
    public void activate(BundleContext ctx) throws IOException, GeneralSecurityException {
        File keyFile = new File(ctx.getProperty("predix.home.dir"), "security.key");
        if (!keyFile.exists()) {
            Files.write(keyFile.toPath(), KeyGenerator.getInstance("AES").generateKey().getEncoded());
        }
        key = new SecretKeySpec(Files.readAllBytes(keyFile.toPath()), "AES");
    }

    @Reference
    public void setConfigAdmin(ConfigurationAdmin configAdmin) {
        this.configAdmin = configAdmin;
    }

    @Override
    public void bindConfigurationToBundle(String pid, String bundleLocation) {
        try {
            configAdmin.getConfiguration(pid, null).setBundleLocation(bundleLocation);
        }
        catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void encryptConfigProperty(String pid, String property) {
        try {
            Configuration config = configAdmin.getConfiguration(pid, null);
            Dictionary<String, Object> props = config.getProperties();
            Object value = props == null ? null : props.get(property);
            if (value instanceof String && !((String) value).isEmpty() && !((String) value).startsWith(ENCRYPTED)) {
                byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(((String) value).getBytes(StandardCharsets.UTF_8));
                props.put(property, ENCRYPTED + Base64.getEncoder().encodeToString(encrypted));
                config.update(props);
            }
        }
        catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public char[] getDecryptedConfigProperty(String pid, String property) {
        try {
            Dictionary<String, Object> props = configAdmin.getConfiguration(pid, null).getProperties();
            String value = props == null ? null : (String) props.get(property);
            if (value == null || !value.startsWith(ENCRYPTED)) {
                return value == null ? null : value.toCharArray();
            }
            byte[] encrypted = Base64.getDecoder().decode(value.substring(ENCRYPTED.length()));
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(encrypted), StandardCharsets.UTF_8).toCharArray();
        }
        catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(mode, key);
        return cipher;
    }
}
