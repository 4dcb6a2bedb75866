/*
 * Adds two URL string conversions to the servlet handler contract for the Akka HTTP probe.
 */
package oracle.apmaas.agent.probe.akka.system;

import oracle.apmaas.agent.probe.servlet.system.IServletHandler;

public interface IAkkaHttpHandler extends IServletHandler {
    String serializeRequestUrl(String url);
    String deserializeRequestUrl(String url);
}
