package oracle.apmaas.agent.probe.jsp.system;

public enum InjectionLocation {
  unknown,
  after_tag,
  before_script,
  /**
   * Never searched for; it only enables appending at end of output.
   */
  EOF, // we append at the end of output stream
  }
