/*
 * Fills the deployment fields of an InvocationInfo in order of preference. It tries the servlet
 * context's name, then the last element of the context's real path, then the context path.
 * extractDeploymentInfo always ends in extractFromContextPath, which always calls
 * checkForEmptyValues. So after it, deploymentName, deploymentFileName and
 * additionalDeploymentInfo are all non-empty, with NO_DEPLOYMENT for anything still missing. A
 * request that is not an HttpServletRequest skips the servlet step.
 */
package oracle.apmaas.agent.probe.shared.runtime.extractor;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apmaas.agent.instrumentation.handlers.InvocationInfo;
import oracle.apmaas.agent.probe.servlet.system.ServletConstants;
import oracle.apmaas.agent.probe.servlet.system.ServletInvocationInfo;
import oracle.apmaas.agent.probe.shared.system.extractor.HttpExtractor;

/**
 * Reads deployment and operation data from a servlet request in any container.
 */
public class GenericHttpExtractor implements HttpExtractor {
    public void extractDeploymentInfo(Object request, String contextPath, InvocationInfo info) {
        if (request instanceof HttpServletRequest) {
            // getServletContext is the Servlet 3.0 request method.
            ServletContext context = ((HttpServletRequest) request).getServletContext();
            if (context != null) {
                info.deploymentName = context.getServletContextName();
                // getRealPath can return null when the path cannot be translated; parseFilePath
                // then leaves the file name unset.
                parseFilePath(info, context.getRealPath("/"));
            }
        }
        extractFromContextPath(contextPath, info);
    }

    public void extractOperationName(Object request, InvocationInfo info) {
        if (request instanceof HttpServletRequest) {
            // getRequestURI leaves out the query string.
            info.operationName = ((HttpServletRequest) request).getRequestURI();
        }
    }

    public int extractResponseStatusCode(ServletInvocationInfo info) {
        // Gives -1 when the stored response is not an HttpServletResponse.
        return info.servletResponse instanceof HttpServletResponse ? ((HttpServletResponse) info.servletResponse).getStatus() : -1;
    }

    public boolean extractServletFwk(ServletInvocationInfo info, String containerVersion) {
        // Looked up by servlet class name; a class not in the map leaves frameworkName unchanged
        // and gives false.
        String framework = ServletConstants.frameworkMap.get(info.servletClassName);
        if (framework != null) {
            info.frameworkName = framework;
        }
        return framework != null;
    }

    /**
     * The context path names the deployment when nothing else did, and is kept as its additional
     * information.
     */
    public void extractFromContextPath(String contextPath, InvocationInfo info) {
        // A null or empty context path sets nothing here, so checkForEmptyValues fills the gaps.
        if (contextPath != null && !contextPath.isEmpty()) {
            // For "/shop" the name is "shop", and additionalDeploymentInfo keeps "/shop".
            String name = contextPath.startsWith("/") ? contextPath.substring(1) : contextPath;
            if (isEmpty(info.deploymentName)) {
                info.deploymentName = name;
            }
            if (isEmpty(info.deploymentFileName)) {
                info.deploymentFileName = name;
            }
            // Overwrites any value set before, unlike the two names above.
            info.additionalDeploymentInfo = contextPath;
        }
        checkForEmptyValues(info);
    }

    public void checkForEmptyValues(InvocationInfo info) {
        if (isEmpty(info.deploymentName)) {
            info.deploymentName = ServletConstants.NO_DEPLOYMENT;
        }
        if (isEmpty(info.deploymentFileName)) {
            info.deploymentFileName = ServletConstants.NO_DEPLOYMENT;
        }
        if (isEmpty(info.additionalDeploymentInfo)) {
            info.additionalDeploymentInfo = ServletConstants.NO_DEPLOYMENT;
        }
    }

    /**
     * The last element of the path, so "/u01/apps/shop.war/" gives "shop.war".
     */
    public void parseFilePath(InvocationInfo info, String fileName) {
        if (fileName == null) {
            return;
        }
        // For "C:\apps\shop.war\" the separators become "/", the trailing slash is removed, and
        // the result is "shop.war".
        String path = fileName.replace('\\', '/');
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        // A path made only of slashes ends up empty and leaves the file name unchanged; a path
        // with no slash is used whole, since lastIndexOf gives -1.
        if (!path.isEmpty()) {
            info.deploymentFileName = path.substring(path.lastIndexOf('/') + 1);
        }
    }

    /**
     * Null and "" count as empty; a string of spaces does not.
     */
    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
