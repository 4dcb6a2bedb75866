/*
 * Reports container details for a daemon from only its name and the local host name; the remaining
 * optional details are null, -1 or false. DaemonAgentInstance.startup joins getBaseAddressLocation
 * and getFriendlyName to form the server name.
 */
package oracle.apmaas.agent.probe.daemon.system;

import java.util.List;

import oracle.apmaas.common.utility.container.ContainerInformation;

public class DaemonContainerInformation implements ContainerInformation {
    public static final String VERSION = "1.0";

    String m_name;

    public DaemonContainerInformation(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    public String getVendor() {
        return "Oracle";
    }

    public String getVersion() {
        return VERSION;
    }

    public String getFriendlyName() {
        // For name php this returns phpDaemon.
        return m_name + "Daemon";
    }

    public String getType() {
        // Fixed type string that does not depend on the name.
        return "omc_php";
    }

    public String getBaseAddressLocation() {
        // Resolved again on each call; falls back to localhost if the lookup fails.
        return DaemonGlobal.getHost();
    }

    public String getSslBaseAddressLocation() {
        return null;
    }

    public boolean isSSLEnabled() {
        return false;
    }

    public boolean isOnlySSLEnabled() {
        return false;
    }

    public List getAlternateAddresses() {
        return null;
    }

    public String getAdministratorUI() {
        return null;
    }

    public boolean isLogicalContainer() {
        return false;
    }

    public List<String> getListenAddressIps() {
        return null;
    }

    public List<String> getMacAddresses() {
        return null;
    }

    public boolean isWebLogic() {
        return false;
    }

    public String getPortsList() {
        return null;
    }

    public int getOpenPort() {
        return -1;
    }

    public int getSslPort() {
        return -1;
    }

    public String getAppServerDomainName() {
        return null;
    }

    public String getAdminServerHost() {
        return null;
    }

    public int getAdminServerPort() {
        return -1;
    }

    public String getPath() {
        return null;
    }

    public List<String> getListenAddresses() {
        return null;
    }

    public ContainerInformation.ContainerType getContainerType() {
        return null;
    }
}
