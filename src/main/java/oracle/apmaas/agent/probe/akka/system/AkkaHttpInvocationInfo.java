/*
 * Carries the data of one Akka HTTP request on top of the servlet invocation info, and sets the
 * AKKA_HTTP operation genre when built.
 */
package oracle.apmaas.agent.probe.akka.system;

import java.util.Map;

import oracle.apmaas.agent.instrumentation.definition.OperationGenre;
import oracle.apmaas.agent.probe.servlet.system.ServletInvocationInfo;

public class AkkaHttpInvocationInfo extends ServletInvocationInfo {
    public boolean isHttpAkka = false;
    public Map<String, String[]> params;
    public Object headers;
    public String method;
    public String requestSchema;
    public String requestFullUrl;

    public AkkaHttpInvocationInfo() {
        super();
        operationGenre = OperationGenre.AKKA_HTTP;
    }
}
