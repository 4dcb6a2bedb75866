package oracle.apmaas.common.utility.container;

/**
 * What the agent knows of the container it runs in.
 */
public interface ContainerInformation {
    enum ContainerType {
        WEBLOGIC, TOMCAT, WEBSPHERE, JBOSS, JETTY, STANDALONE
    }

    String getName();

    String getVersion();

    String getFriendlyName();

    String getType();

    String getBaseAddressLocation();

    ContainerType getContainerType();
}
