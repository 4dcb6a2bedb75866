/*
 * Declares the per-container operations that pull deployment details, operation names, response
 * status and servlet framework data out of a raw request object and into an InvocationInfo.
 */
package oracle.apmaas.agent.probe.shared.system.extractor;

import oracle.apmaas.agent.instrumentation.handlers.InvocationInfo;
import oracle.apmaas.agent.probe.servlet.system.ServletInvocationInfo;

public interface HttpExtractor {

    public abstract void extractDeploymentInfo(Object request, String contextPath, InvocationInfo info);

    public abstract void extractOperationName(Object request, InvocationInfo info);

    public abstract int extractResponseStatusCode(ServletInvocationInfo info);

    public abstract boolean extractServletFwk(ServletInvocationInfo info, String containerVersion);

    public abstract void extractFromContextPath(String contextPath, InvocationInfo info);

    /**
     * The ContainerHttpExtractor facade has no forwarder for this method, so callers must reach it
     * through an extractor instance.
     */
    public abstract void checkForEmptyValues(InvocationInfo info);

    public abstract void parseFilePath(InvocationInfo info, String fileName);

}
