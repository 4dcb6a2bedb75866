/*
 * Holds the shared values for the JAX-WS probe: an invocation handler and a logger, both obtained
 * through agent helpers when the interface is initialized, a set of string keys and fixed strings,
 * and a per-thread slot for invocation info. Classes that implement or reference this interface
 * read these fields directly.
 */
package oracle.apmaas.agent.probe.jaxws.system;

import java.util.logging.Logger;

import oracle.apmaas.agent.instrumentation.Trace;
import oracle.apmaas.agent.instrumentation.handlers.InvocationHandler;
import oracle.apmaas.agent.instrumentation.handlers.InvocationInfo;
import oracle.apmaas.agent.instrumentation.loaders.AgentClassLoader;

public interface JaxWsConstants {
  /**
   * Interface fields are implicitly final, so this handler is looked up by class name only once,
   * when the interface is initialized.
   */
  public static InvocationHandler HANDLER = 
      AgentClassLoader.getInvocationHandler("oracle.apmaas.agent.runtime.handler.BaseInvocationHandler");
  
  public static final Logger LOGGER = Trace.getLogger(Trace.FunctionalArea.HANDLER, Trace.Technology.JAXWS);
  
  public static final String MESSAGE_CONTEXT_PROPERTY = "oracle.apmaas.jaxws.info";
  public static final String MESSAGE_CONTEXT = "MESSAGE_CONTEXT_JAXWS";
  public static final String SERVICE_NAME_UNDEFINED = "Undefined";
  public static final String OPERATION_NAME_SEPARATOR = ".";
  public static final String HTTP_REQUEST_METHOD_GET = "GET";
  public static final String URL_QUERY_STRING_IDENTIFIOR = "?";
  
  public static final String INTERNAL_METRIC_RECORD_KEY = "oracle.apmaas.jaxws.metric.record.key";
  
  /**
   * Each thread sees only the InvocationInfo it set itself, and a stored value stays on that
   * thread until it is replaced or removed.
   */
  public static final ThreadLocal<InvocationInfo> invocationInfoLocal = new ThreadLocal<InvocationInfo>();
}
