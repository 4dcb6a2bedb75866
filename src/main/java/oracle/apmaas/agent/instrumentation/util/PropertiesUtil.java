package oracle.apmaas.agent.instrumentation.util;

/**
 * Which container the agent runs in, told by the system properties each container sets.
 */
public class PropertiesUtil {
    /**
     * Read once when the class loads. Properties set later do not change these flags.
     */
    public static final boolean isWeblogic = System.getProperty("weblogic.Name") != null;

    public static final boolean isTomcat = System.getProperty("catalina.home") != null;

    public static final boolean isWebsphere = System.getProperty("was.install.root") != null;

    public static final boolean isJboss = System.getProperty("jboss.home.dir") != null;

    public static final boolean isJetty = System.getProperty("jetty.home") != null;
}
