/*
 * Invocation record extended with the JMS message, destination, operation and file labels, and a
 * queue flag.
 */
package oracle.apmaas.agent.probe.jms.system;

import javax.jms.Destination;
import javax.jms.Message;

import oracle.apmaas.agent.instrumentation.handlers.InvocationInfo;

public class JmsInvocationInfo extends InvocationInfo {
  public Message jmsMessage;
  public Destination jmsDestination;
  public String jmsMethodName;
  public String jmsFileName;
  public boolean isQueue;

  public JmsInvocationInfo(String operationGenre) {
    super(operationGenre);
  }

}
