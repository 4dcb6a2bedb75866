package oracle.apmaas.agent.probe.servlet.system;

import java.util.ArrayList;
import java.util.List;

import oracle.apmaas.agent.instrumentation.definition.OperationGenre;
import oracle.apmaas.agent.instrumentation.handlers.InvocationInfo;
import oracle.apmaas.common.agentToEngine.configuration.agent.servlet.IScopeConfiguration;

/**
 * Servlet invocation info class to store servlet invocation related data.
 * <p/>
 */
public class ServletInvocationInfo extends InvocationInfo {

   // Defines whether current invocation should be skipped
   public boolean shouldSkip = false;

   // Defines whether to get adf parameter value
   public boolean shouldGetUserActivityInfo = false;

   // Unhandled throwable reported by the adf framework; null by default
   public Throwable adfUnhandledThrowable = null;

   /**
    * Throwable not handled by the servlet itself, apart from the ADF one above.
    */
   public Throwable unhandledThrowable = null;

   // List of adf throwables present in the invocation.
   public List adfThrowablesList = new ArrayList();

   // Servlet request and response
   public Object servletRequest = null;

   /**
    * Kept as Object so the class does not depend on the servlet API types at load time.
    */
   public Object servletResponse = null;

   // The value of the adf parameter
   public String userActivityInfo = null;

   // Parsed form of the adf parameter value
   public Object parsedUserActivityInfo = null;

   // servlet instance object
   public Object servlet;

   // keeps track of scope configuration that is resolved on servlet invocation.
   public IScopeConfiguration scopeConfiguration = null;

   /**
    * Full class name of the servlet, used as the key into frameworkMap.
    */
   public String servletClassName = null;

   /**
    * Framework label from frameworkMap or set directly; null means no framework was detected.
    */
   public String frameworkName = null;

   // The url path to new created invocation; Used for umr transactions
   public String urlPath = null;

   // The Invalid-URL flag used for umr transactions
   public boolean invalidUrl = false;

   /**
    * Set once a propagation context has been taken for this invocation.
    */
   public boolean acquiredPropagationContext = false;

   // flag which indicates if ADF param is set
   public boolean adfParameterPresent = false;

   /**
    * Reads request and response data without holding servlet API types.
    */
   public IHttpObjectsAccessor httpObjectsAccessor;

   // Request data kept with the invocation
   public String contextPath = null;

   /**
    * Request data captured at invocation time, so it is read after the request object may have
    * changed.
    */
   public String requestURI = null;

   public String queryString = null;

   public String servletPath = null;

   public String pathInfo = null;

   public String httpMethod = null;

   /**
    * True only when the servlet is an HTTP servlet; the request fields above are left null
    * otherwise.
    */
   public boolean isHttpServlet = false;

   // The response object that has had it's headers/cookies set.
   public Object unwrappedResponse = null;

   /**
    * Every servlet invocation is created with the SERVLET genre; a framework genre comes from
    * frameworkToGenreMap.
    */
   public ServletInvocationInfo() {
      super(OperationGenre.SERVLET);
   }

   /**
    * Lists only the skip flags and the framework fields; request data is left out.
    */
   @Override
   public String toString() {
      return super.toString() + ", shouldSkip=" + shouldSkip + ", shouldGetUserActivityInfo=" +
             shouldGetUserActivityInfo + ", frameworkName=" + frameworkName + ", servletClassName=" + servletClassName;
   }

}
