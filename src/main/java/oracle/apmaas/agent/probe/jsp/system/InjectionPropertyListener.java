/*
 * Callback with a no-op default, run when a watched property changes.
 */
package oracle.apmaas.agent.probe.jsp.system;

public class InjectionPropertyListener<E> {
  public void update(String key, E value) {
  }
}
