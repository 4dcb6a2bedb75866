/*
 * Gathers the shared values for injecting a browser monitoring script into HTML responses: system
 * property names and the injection types they accept, the script's resource and URL paths, a
 * correlation cookie name, and the header names and content types used to inspect requests and
 * responses. HOLDER is the one non-constant field, created when the interface is initialized;
 * reading only a String constant here does not trigger that, since Java inlines compile-time
 * String constants at each use.
 */
package oracle.apmaas.agent.probe.jsp.system;

import oracle.apmaas.agent.instrumentation.loaders.AgentClassLoader;

public interface JspConstants {

    /**
     * Looked up by class name through the agent class loader and cast to IJspHolder; the cast
     * throws ClassCastException if the returned object does not implement that interface.
     */
    IJspHolder HOLDER = (IJspHolder) AgentClassLoader.getObjectInstance("oracle.apmaas.agent.probe.jsp.handlers.JspHolder");
    String TENANT_EMPTY = "TENANT_EMPTY";
    String CORRELATION_COOKIE = "apmCorrPage";
    String BROWSER_JS_FILE = "oracle/apmaas/agent/probe/jsp/system/apmeum.js";

    String JS_URL_PATH = "/staticlib/apmeum.js";

    String SYSPROP_TENANT = "oracle.apmaas.agent.tenant";
    String SYSPROP_JS_LOCATION = "oracle.apmaas.agent.jsLibraryUrl";
    String SYSPROP_INJECTION_TYPE = "oracle.apmaas.agent.browser.injectionType";
    String SYSPROP_CORRELATION_INJECTION_TYPE = "correlation";
    String SYSPROP_FULL_INJECTION_TYPE = "full";
    String SYSPROP_REFERENCE_INJECTION_TYPE = "reference";
    String SYSPROP_NONE_INJECTION_TYPE = "none";

    @Deprecated
    String SYSPROP_ENABLE_BROWSER_AGENT = "oracle.apmaas.agent.enableBrowserAgent";

    String SYSPROP_DISABLE_PROCESSING = "oracle.apmaas.agent.browser.disableProcessing";
    String SYSPROP_BROWSER_SETTING = "oracle.apmaas.agent.browser.setting";
    String SYSPROP_BROWSER_COPYBUFFER = "oracle.apmaas.agent.browser.copyBuffer";
    String SYSPROP_BROWSER_REWRITERULES = "oracle.apmaas.agent.browser.rewriteRules";
    String SYSPROP_ENABLE_BROWSER_AGENT_FILTER = "oracle.apmaas.agent.enableBrowserAgentFilter";

    String APM_ADDRESS_HOLDER = "apm-address-holder";

    enum Status {OFF, ERROR, SUCCESS}

    String SYSPROP_INJECTION_LOCATION = "oracle.apmaas.agent.browser.injectionLocation";
    /**
     * Both comma-separated entries have a form that the LocationFinder constructor handles.
     */
    String DEFAULT_INJECTION_LOCATION = "after_head,before_script";
    String AJAX_LIBRARY_HEADER_NAME = "X-Requested-With";
    String AJAX_LIBRARY_HEADER_VALUE = "XMLHttpRequest";
    String HTTP_ACCEPT_HEADER_NAME = "Accept";
    String XHTML_CONTENT = "application/xhtml";
    String HTML_CONTENT = "text/html";
    String CONTENT_LENGTH = "Content-Length";

    String CLIENT_IP_HEADER = "Client-ip";
    String X_FORWARDED_FOR_HEADER = "X-Forwarded-For";

}
