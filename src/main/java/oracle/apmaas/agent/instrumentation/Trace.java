/*
 * Builds java.util.logging logger names from a fixed prefix and lower-cased enum names. For
 * example, area HANDLER with technology JDBC gives "oracle.apmaas.agent.handler.jdbc". Locale.ROOT
 * keeps the lower-casing the same under any default locale.
 */
package oracle.apmaas.agent.instrumentation;

import java.util.Locale;
import java.util.logging.Logger;

/**
 * The agent's loggers, named after the functional area and the technology they serve.
 */
public class Trace {
    public enum FunctionalArea {
        ACTION, COMMON_HANDLER, HANDLER
    }

    public enum Technology {
        AKKA, CUSTOM, EJB, HTTP, JAXRS, JAXWS, JDBC, JMS, JSP, ORAWS, OSB, SERVLET, SOA, SPRING
    }

    private static final String PREFIX = "oracle.apmaas.agent.";

    public static Logger getLogger(FunctionalArea area) {
        return Logger.getLogger(PREFIX + area.name().toLowerCase(Locale.ROOT));
    }

    public static Logger getLogger(FunctionalArea area, Technology technology) {
        return Logger.getLogger(PREFIX + area.name().toLowerCase(Locale.ROOT) + "." + technology.name().toLowerCase(Locale.ROOT));
    }

    public static Logger getOperationsLogger() {
        return Logger.getLogger(PREFIX + "operations");
    }
}
