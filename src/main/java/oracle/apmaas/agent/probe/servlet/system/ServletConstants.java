/*
 * Constants shared by the servlet probe, all implicitly public static final and set once when the
 * interface is first initialized. Two maps chain together: frameworkMap turns an exact servlet
 * class name into a framework name, and frameworkToGenreMap turns that name into an operation
 * genre. The two ThreadLocals hold per-thread invocation state. excludedPackages and
 * excludedHeaders are fixed lists used for exclusion checks.
 */
package oracle.apmaas.agent.probe.servlet.system;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.apmaas.agent.instrumentation.Trace;
import oracle.apmaas.agent.instrumentation.loaders.AgentClassLoader;

/**
 * Constant values and utilities for Servlet probe.
 * <p/>
 */
public interface ServletConstants {

   /**
    * The handler is fetched once from AgentClassLoader by class name and cast to IServletHandler.
    * If the returned object does not implement that interface, the cast throws during interface
    * initialization, and every later access to these constants then fails with an initialization
    * error.
    */
   final IServletHandler HANDLER =
         (IServletHandler) AgentClassLoader.getInvocationHandler("oracle.apmaas.agent.probe.servlet.handlers.ServletHandler");

   /**
    * A single logger tagged with the handler area and servlet technology, shared by every class
    * that uses these constants.
    */
   final Logger LOGGER = Trace.getLogger(Trace.FunctionalArea.HANDLER, Trace.Technology.SERVLET);


   final String ORACLE_APM_SYNDYE = "oracle_apm_syndye";
   final String ORACLE_APM_TESTGUID = "oracle_apm_testguid";
   String PROBE_TYPE = "SERVLET";

   // Content type
   String UTF_8 = "UTF-8";

   // System exceptions names
   final String STRUTS_1_EXCEPTION_CLASS = "org.apache.struts.chain.commands.InvalidPathException";
   final String NOT_FOUND = "Not-Found";
   final String HTTP_PROTOCOL_LABEL = "HTTP";

   // Invalid url
   final String INVALID_URL = "Invalid-URL";

   // Adf parameter name
   final String UAI_PARAM_NAME = "oracle.adf.view.rich.monitoring.UserActivityInfo";

   // packages that are excluded
   final List<String> excludedPackages = Arrays.asList(
         "weblogic.wsee.server.servlet",
         "org.apache.axis.transport.http",
         "oracle.integration.platform.blocks.soap",
         "oracle.dms.wls",
         "oracle.security.jps.ee.http",
         "oracle.security.jps.wls",
         "oracle.security.wls.filter",
         "oracle.jbo.server.svc",
         "oracle.j2ee.ws.server.provider",
         "weblogic.jaxrs.server.portable.servlet",
         "weblogic.wsee.jaxws",
         "org.jboss.wsf.stack.cxf",
         "org.jboss.wsf.stack.jbws",
         // Apache CXF
         "org.apache.cxf.transport.servlet",
         "org.apache.axis.transport.http",
         "org.apache.axis2.transport.http",
         "org.apache.cxf.jaxrs.servlet",
         // Resteasy
         "org.jboss.resteasy.plugins.server.servlet",
         // Wink
         "org.apache.wink.server.internal.servlet",
         // Jboss
         "org.jboss.wsf.spi.deployment"
   );

   // Excluded servlet types
   final String WL_JSP_SERVLET = "weblogic.servlet.JSPServlet";
   final String TOMCAT_JSP_SERVLET = "org.apache.jasper.servlet.JspServlet";

   // Different types of frameworks
   final String JAX_RS_JERSEY_SERVLET = "com.sun.jersey.spi.container.servlet.ServletContainer";
   final String JAX_RS_JERSEY_2_SERVLET = "org.glassfish.jersey.servlet.ServletContainer";
   final String JAX_RS_JERSEY_SPRING_SERVLET = "com.sun.jersey.spi.spring.container.servlet.SpringServlet";
   final String JAX_RS_RESTEASY_SERVLET = "org.jboss.resteasy.plugins.server.servlet.HttpServletDispatcher";
   final String JAX_RS_JERSEY_1_8_CLASS = "com.sun.jersey.server.impl.monitoring.MonitoringProviderFactory";
   final String JAX_RS_WEBLOGIC_PACKAGE = "weblogic.jaxrs.server.portable.servlet";

   final String GWT = "GWT";
   final String GWT_SERVLET = "com.google.gwt.user.server.rpc.RemoteServiceServlet";

   final String JSF = "JSF";
   final String JSF_SERVLET = "javax.faces.webapp.FacesServlet";

   final String ADF_UI = "ADF_UI";
   final String ADF_UI_VERSION_STRING_HIDDEN = "oracle.adf.view.rich.versionString.HIDDEN";
   final String ADF_UI_ENABLE_ADF_EXECUTION_CONTEXT_PROVIDER = "oracle.adf.view.faces.context.ENABLE_ADF_EXECUTION_CONTEXT_PROVIDER";

   final String LIFERAY = "LIFERAY";
   /**
    * A package prefix rather than a full class name, so it matches any class under that package
    * and not one exact servlet.
    */
   final String LIFERAY_PACKAGE = "com.liferay.portal";

   final String WEBLOGIC_12 = "12.";

   // Apache CXF
   final String APACHE_CXF = "APACHE_CXF";
   /**
    * Only this CXF servlet is a key in frameworkMap. The CDI and transport servlet names below are
    * separate constants and are not keys there.
    */
   final String JAX_RS_CXF_SERVLET_CLASS = "org.apache.cxf.jaxrs.servlet.CXFNonSpringJaxrsServlet";
   final String JAX_RS_CXF_CDI_SERVLET_CLASS = "org.apache.cxf.cdi.CXFCdiServlet";
   final String JAX_RS_CXF_TRANSPORT_SERVLET_CLASS = "org.apache.cxf.transport.servlet.CXFServlet";
   /**
    * A filter class, not a servlet, so it cannot be a frameworkMap key, which holds servlet class
    * names.
    */
   final String JAX_RS_CXF_SERVLET_FILTER = "org.apache.tomee.webservices.CXFJAXRSFilter";

   //Frameworks - Map from servlet class name to framework name
   final Map<String, String> frameworkMap = new HashMap<String, String>() {{
      // Built through an anonymous HashMap subclass initializer. Lookups need the exact fully
      // qualified class name: "org.springframework.web.servlet.DispatcherServlet" yields
      // "SPRING_MVC", while a subclass of it yields null. The one map instance is shared by all
      // threads, so any put changes it for every caller.
      put("org.apache.struts.action.ActionServlet", "STRUTS1");
      put(JSF_SERVLET, JSF);
      put("org.springframework.web.servlet.DispatcherServlet", "SPRING_MVC");
      put(GWT_SERVLET, GWT);
      put(JAX_RS_JERSEY_SERVLET, "JERSEY");
      put(JAX_RS_CXF_SERVLET_CLASS, APACHE_CXF);
      put(JAX_RS_RESTEASY_SERVLET, "RESTEASY");
      put("org.apache.wink.server.internal.servlet.RestServlet", "APACHE_WINK");
      put("org.restlet.ext.servlet.ServerServlet", "RESTLET");
   }};

   //Frameworks without servlet
   final String STRUTS2 = "STRUTS2";

   // Struts2 filter - servlet is not always present
   final String STRUTS2_FILTER = "org.apache.struts2.dispatcher.ng.filter.StrutsPrepareAndExecuteFilter";

   // Map from framework name to operation genre name
   final Map<String, String> frameworkToGenreMap = new HashMap<String, String>() {{
      // The second step of the chain: DispatcherServlet gives "SPRING_MVC", which gives
      // "SERVLET_SPRING_MVC". LIFERAY, ADF_UI and STRUTS2 have genres here but are not values in
      // frameworkMap, so they cannot be reached through that map.
      put("STRUTS1", "SERVLET_STRUTS1");
      put(JSF, "SERVLET_JSF");
      put("SPRING_MVC", "SERVLET_SPRING_MVC");
      put(GWT, "SERVLET_GWT");
      put("JERSEY", "SERVLET_JERSEY");
      put(APACHE_CXF, "SERVLET_APACHE_CXF");
      put("RESTEASY", "SERVLET_RESTEASY");
      put("APACHE_WINK", "SERVLET_APACHE_WINK");
      put("RESTLET", "SERVLET_RESTLET");
      put(LIFERAY, "SERVLET_LIFERAY");
      put(ADF_UI, "SERVLET_ADF_UI");
      put(STRUTS2, "SERVLET_STRUTS2");
   }};

   /**
    * Each thread sees only its own ServletInvocationInfo. A value stays on a pooled thread until
    * it is replaced or removed, so the next request on that thread can still read it.
    */
   final ThreadLocal<ServletInvocationInfo> invocationInfoLocal = new ThreadLocal<ServletInvocationInfo>();

   /**
    * Holds the saved request and response for the current thread only, with the same lifetime rule
    * as invocationInfoLocal.
    */
   final ThreadLocal<ServletSavedInfo> servletSavedInfoLocal = new ThreadLocal<ServletSavedInfo>();

   /**
    * Text used in place of a deployment name.
    */
   final String NO_DEPLOYMENT = "(no deployment)";

   /**
    * Entries are lowercased when the interface initializes, and List.contains is case-sensitive. A
    * header name must therefore be lowercased before checking: "Set-Cookie" matches only after it
    * becomes "set-cookie".
    */
   final List<String> excludedHeaders = Arrays.asList("Cookie".toLowerCase(),
                                                      "Authorization".toLowerCase(),
                                                      "Proxy-Authorization".toLowerCase(),
                                                      "From".toLowerCase(),
                                                      "Proxy-Authenticate".toLowerCase(),
                                                      "Set-Cookie".toLowerCase(),
                                                      "X-Forwarded-For".toLowerCase(),
                                                      "X-ORACLE-APMCS-REQUEST-ID".toLowerCase(),
                                                      "X-ORACLE-APMAAS-OUTBOUND-CONTEXT".toLowerCase(),
                                                      "X-ORACLE-APMAAS-AGENT-CONTEXT".toLowerCase(),
                                                      "X-ORACLE-APMAAS-AGENT-RESPONSE-CONTEXT".toLowerCase(),
                                                      "X-ORACLE-APMAAS-JAXRS-CONTEXT".toLowerCase(),
                                                      "X-ORACLE-APMAAS-JAXRS-RESPONSE-CONTEXT".toLowerCase(),
                                                      "X-USER-IDENTITY-DOMAIN-NAME".toLowerCase());

}
