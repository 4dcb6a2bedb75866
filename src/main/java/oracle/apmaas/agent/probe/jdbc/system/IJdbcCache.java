package oracle.apmaas.agent.probe.jdbc.system;

/**
 * Cache of normalized SQL text keyed by sql id, so a statement is normalized once.
 */
public interface IJdbcCache {

  /**
   * Get normalized SQL text from cache
   *
   * @param sqlId sql id
   */
  public Object getNormalizedSql(Integer sqlId);

  /**
   * Cache normalized sql.
   *
   * @param sqlId         sql id
   * @param normalizedSql Text for the normalized, hashed sql
   */
  public void cacheNormalizedSql(Integer sqlId, Object normalizedSql);
}
