/*
 * Picks one HttpExtractor for the host container when the class is first initialized, and every
 * static method then forwards to it. The static block checks the container flags in a fixed order:
 * Tomcat, WebSphere, JBoss, Jetty, WebLogic, then a generic default. The first flag that is true
 * wins, so a process with both the Tomcat and WebLogic flags set gets the Tomcat extractor. If no
 * extractor can be loaded, the field stays null and every forwarder does nothing or returns a
 * neutral value.
 */
package oracle.apmaas.agent.probe.shared.system.extractor;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.apmaas.agent.instrumentation.Trace;
import oracle.apmaas.agent.instrumentation.handlers.InvocationInfo;
import oracle.apmaas.agent.instrumentation.loaders.AgentClassLoader;
import oracle.apmaas.agent.instrumentation.util.PropertiesUtil;
import oracle.apmaas.agent.probe.servlet.system.ServletInvocationInfo;

public final class ContainerHttpExtractor {

    private static Logger logger = Trace.getLogger(Trace.FunctionalArea.ACTION);
    private static final String WEBLOGIC_EXTRACTOR_CLASS_NAME =
        "oracle.apmaas.agent.probe.shared.runtime.extractor.WebLogicHttpExtractor";
    private static final String TOMCAT_EXTRACTOR_CLASS_NAME =
        "oracle.apmaas.agent.probe.shared.runtime.extractor.TomcatHttpExtractor";
    private static final String WAS_EXTRACTOR_CLASS_NAME =
        "oracle.apmaas.agent.probe.shared.runtime.extractor.WasHttpExtractor";
    private static final String GENERIC_EXTRACTOR_CLASS_NAME =
        "oracle.apmaas.agent.probe.shared.runtime.extractor.GenericHttpExtractor";
    private static final String JBOSS_EXTRACTOR_CLASS_NAME =
        "oracle.apmaas.agent.probe.shared.runtime.extractor.JbossHttpExtractor";

    /**
     * Package-private and not final. The static block sets it at most once, and it is null when
     * both loading paths fail.
     */
    static HttpExtractor extractor;

    static {
        String className = null;

        // Each branch except Jetty only picks a class name. The instance is created reflectively
        // below through AgentClassLoader.
        if (PropertiesUtil.isTomcat) {
            className = TOMCAT_EXTRACTOR_CLASS_NAME;
        } else if (PropertiesUtil.isWebsphere) {
            className = WAS_EXTRACTOR_CLASS_NAME;
        } else if (PropertiesUtil.isJboss) {
            // JBoss is mapped to the generic extractor class name, the same one the final else
            // branch uses.
            className = GENERIC_EXTRACTOR_CLASS_NAME;
        } else if (PropertiesUtil.isJetty) {
            // Jetty gets its instance straight from the class loader and leaves className null. If
            // this returns null there is no reflective fallback, and only the warning below is
            // logged.
            extractor = (HttpExtractor) AgentClassLoader.getExtractor();

        } else if (PropertiesUtil.isWeblogic) {
            className = WEBLOGIC_EXTRACTOR_CLASS_NAME;

        } else {
            className = GENERIC_EXTRACTOR_CLASS_NAME;
        }

        // The null check skips reflective loading when the Jetty branch has already set an
        // extractor.
        if (extractor == null && className != null) {
            try {
                extractor = (HttpExtractor) AgentClassLoader.getObjectInstance(className);
            } catch (Exception e) {
                logger.log(Level.WARNING, "Could not determine deployment extractor", e);
            }
        }

        if (extractor == null) {
            logger.log(Level.WARNING, "Could not load deployment extractor.  Extractor is null.");
        }
    }

    /**
     * A null extractor makes each call a silent no-op, with -1 as the status and no framework.
     */
    public static void extractDeploymentInfo(Object request, String contextPath, InvocationInfo info) {
        if (extractor != null) {
            extractor.extractDeploymentInfo(request, contextPath, info);
        }
    }

    public static void extractOperationName(Object request, InvocationInfo info) {
        if (extractor != null) {
            extractor.extractOperationName(request, info);
        }
    }

    public static int extractResponseStatusCode(ServletInvocationInfo info) {
        return extractor != null ? extractor.extractResponseStatusCode(info) : -1;
    }

    public static boolean extractServletFwk(ServletInvocationInfo info, String containerVersion) {
        return extractor != null && extractor.extractServletFwk(info, containerVersion);
    }

    public static void extractFromContextPath(String contextPath, InvocationInfo info) {
        if (extractor != null) {
            extractor.extractFromContextPath(contextPath, info);
        }
    }

    /**
     * The caller's contextPath is passed into the interface parameter named fileName.
     */
    public static void parseFilePath(InvocationInfo info, String contextPath) {
        if (extractor != null) {
            extractor.parseFilePath(info, contextPath);
        }
    }

}
