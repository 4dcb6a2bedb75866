/*
 * Direction of an operation as held in InvocationInfo.processingMode.
 */
package oracle.apmaas.agent.instrumentation.handlers;

public enum ProcessingMode {
    Inbound, Outbound
}
