/*
 * Answers the browser-script injection's questions from two sources. Ids and status come from the
 * agent instance cache that SingletonManager gives for the current context, which is the one
 * startAgentInstance filled. The URLs come from agent properties read through GlobalDefinitions.
 * Without an instance cache the ids are null; if the cache exists but a key is unset,
 * String.valueOf gives "null".
 */
package oracle.apmaas.agent.probe.jsp.handlers;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import oracle.apmaas.agent.instrumentation.AgentSignalSender;
import oracle.apmaas.agent.instrumentation.GlobalDefinitions;
import oracle.apmaas.agent.probe.jsp.system.IJspHolder;
import oracle.apmaas.agent.probe.jsp.system.JspConstants;
import oracle.apmaas.agent.runtime.context.SingletonManager;
import oracle.apmaas.agent.runtime.context.StartupStatus;

/**
 * What the browser-script injection needs of the started agent instance and its settings.
 */
public class JspHolder implements IJspHolder {
    /**
     * A singleton set that cannot be changed, shared by every caller.
     */
    private static final Set<String> DEFINED_HEADERS = Collections.singleton(JspConstants.AJAX_LIBRARY_HEADER_NAME);

    public String getAgentId() {
        SingletonManager.PerInstanceCache cache = SingletonManager.getInstanceCache();
        // Reads the cache on each call, so the result can change once startup fills it in.
        return cache != null ? String.valueOf(cache.agentIdKey) : null;
    }

    public String getAgentVersionKey() {
        SingletonManager.PerInstanceCache cache = SingletonManager.getInstanceCache();
        return cache != null ? String.valueOf(cache.asVersionKey) : null;
    }

    public String getCollectorUrl() {
        // The same key and default that startAgentInstance passes to the Sender.
        return GlobalDefinitions.getProperty(AgentSignalSender.COLLECTOR_URL, AgentSignalSender.DEFAULT_COLLECTOR_URL);
    }

    public String getBaseAddress() {
        return GlobalDefinitions.getProperty("oracle.apmaas.agent.baseAddress");
    }

    /**
     * Requests made by a script (the AJAX header) and requests for the browser script itself get
     * no injection.
     */
    public boolean isExcluded(String input, String requestUrl, String queryString, String contextPath, Map<String, String> headers) {
        // The header is looked up under its exact name in the given map, and its value is compared
        // ignoring case.
        if (headers != null && JspConstants.AJAX_LIBRARY_HEADER_VALUE.equalsIgnoreCase(headers.get(JspConstants.AJAX_LIBRARY_HEADER_NAME))) {
            return true;
        }
        // Compares only the end of the URL, so a matching path under any context path is excluded.
        return requestUrl != null && requestUrl.endsWith(JspConstants.JS_URL_PATH);
    }

    public Set<String> getDefinedHeaders() {
        return DEFINED_HEADERS;
    }

    public boolean isAgentInitialized() {
        SingletonManager.PerInstanceCache cache = SingletonManager.getInstanceCache();
        // A null status means startup has not finished; TransportWarnings still counts as
        // initialized.
        return cache != null && cache.startupStatus != null && cache.startupStatus != StartupStatus.Failed;
    }
}
