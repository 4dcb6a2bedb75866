/*
 * Agent facts needed for page injection: identity, version key, collector and base addresses,
 * initialization state, defined headers, and a per-request exclusion test.
 */
package oracle.apmaas.agent.probe.jsp.system;

import java.util.Map;
import java.util.Set;

public interface IJspHolder {
  public String getAgentId();

  public String getAgentVersionKey();

  public String getCollectorUrl();

  public String getBaseAddress();

  public boolean isExcluded(String input, String requestUrl, String queryString, String contextPath, Map<String, String> headers);

  public Set<String> getDefinedHeaders();

  public boolean isAgentInitialized();
}
