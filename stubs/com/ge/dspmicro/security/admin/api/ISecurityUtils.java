// Stand-in for the device's security admin API: the members that the identity bundle calls.
package com.ge.dspmicro.security.admin.api;

public interface ISecurityUtils {

    void bindConfigurationToBundle(String pid, String bundleLocation);

    void encryptConfigProperty(String pid, String property);

    char[] getDecryptedConfigProperty(String pid, String property);
}
