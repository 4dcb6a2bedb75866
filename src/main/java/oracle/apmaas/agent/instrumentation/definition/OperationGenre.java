/*
 * Names of operation genres, passed to the InvocationInfo constructor as operationGenre. Each
 * value equals its constant's name.
 */
package oracle.apmaas.agent.instrumentation.definition;

public interface OperationGenre {
    String AKKA_HTTP = "AKKA_HTTP";
    String CUSTOM = "CUSTOM";
    String HTTP = "HTTP";
    String HTTP_CLIENT = "HTTP_CLIENT";
    String JAXRPC = "JAXRPC";
    String JAXRS = "JAXRS";
    String ORAWS = "ORAWS";
    String SERVLET = "SERVLET";
    String SOA_EDN = "SOA_EDN";
}
