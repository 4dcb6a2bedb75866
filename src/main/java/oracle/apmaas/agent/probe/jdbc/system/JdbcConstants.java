/*
 * Holds the shared values for the JDBC probe: a handler and a statement cache obtained through the
 * agent class loader, loggers, operation-name strings, size limits, and the regular expressions
 * that JdbcUtils compiles to normalize SQL text. Every field is public, static and final because
 * it is declared in an interface, and all of them are set when the interface is initialized.
 */
package oracle.apmaas.agent.probe.jdbc.system;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import oracle.apmaas.agent.instrumentation.GlobalDefinitions;
import oracle.apmaas.agent.instrumentation.Trace;
import oracle.apmaas.agent.instrumentation.handlers.InvocationHandler;
import oracle.apmaas.agent.instrumentation.loaders.AgentClassLoader;

public interface JdbcConstants {
  
  public static InvocationHandler HANDLER = 
        AgentClassLoader.getInvocationHandler("oracle.apmaas.agent.runtime.handler.BaseInvocationHandler");
  
  /**
   * The loaded object is cast to IJdbcCache once, while the interface is being initialized.
   */
  public static IJdbcCache STMT_CACHE = 
      (IJdbcCache)AgentClassLoader.getObjectInstance("oracle.apmaas.agent.probe.jdbc.cache.CacheHolder");
  
  //logger
  public static final Logger LOGGER  = Trace.getLogger(Trace.FunctionalArea.HANDLER, Trace.Technology.JDBC);
  public static final Logger OPS_LOGGER = Trace.getOperationsLogger();
  
  public static ThreadLocal invokedByNanoagent = new ThreadLocal();
  public static final String EXCLUSION_NAME = "JDBC_EXCLUSION";
  // JDBC Operation names
  public static final String EXECUTE = "execute";
  public static final String EXECUTE_QUERY = "executeQuery";
  public static final String EXECUTE_BATCH = "executeBatch";
  public static final String EXECUTE_PREP_STMT = "executePrepStmt";
  public static final String EXECUTE_PREP_STMT_BATCH = "executePrepStmtBatch";
  public static final String CREATE_CONNECTION = "createConnection";
  public static final String CLOSE_CONNECTION = "closeConnection";
  public static final String AQ_ENQUEUE = "enqueue";
  public static final String AQ_DEQUEUE = "dequeue";

  static final String DB_FETCH = "dbFetch";
  
  public static final String STATIC_FETCH_PREFIX = "STATIC";
  public static final String CURSOR_FETCH_PREFIX = "CURSOR";
  public static final String FETCH_PREFIX = "FETCH:";

  //maximum bytes the JDBC url to left and the SQL
  public static final int NUM_BYTES_TO_LEAVE = GlobalDefinitions.OPERATION_MAX_CHAR - GlobalDefinitions.OPERATION_MAX_CHAR/4;
  //number of bytes jdbc url to leave when compressing URL & SQL string
  public static final int NUM_BYTES_TO_LEAVE_JDBC_URL = 24;
  //used when url cannot be retrieved
  public static final String JDBC_NO_DEPLOYMENT = "(no deployment)";
  //Background JDBC activity
  public static final String BACKGROUND_JDBC = "Background JDBC";
  // max number of operation names generated per interval
  public static final int MAX_OPS_PER_INTERVAL = 500;
  
  public static final String EXCLUDED_OPEN_CLOSE = "excludingOpenCloseCall";
  
  /**
   * Group 1 is the ESCAPE keyword plus any whitespace, and group 2 is a quoted backslash such as
   * '\'; normalize replaces each match with group 1 alone, so the quotes around the escape
   * character are dropped.
   */
  public static final String ESCAPED_CHAR_REGEX = "(ESCAPE[\\s]*?)(['\"]\\\\['\"])";
  /**
   * Matches two literal backslashes in a row.
   */
  public static final String ESCAPED_BLACKSLASH_REGEX = "\\\\\\\\";
  public static final String ESCAPED_QUOTE_REGEX = "\\\\['\"]";
  /**
   * Matches a block comment, including one that spans lines, or a -- comment up to the end of its
   * line.
   */
  public static final String COMMENTS_REGEX = "\\/\\*[\\s\\S]*?\\*\\/|--.*";
  public static final String NEW_LINE_TAB_REGEX = "\r\n|\n|\t";
  /**
   * Matches quoted strings (including an unclosed quote that runs to the end of the input), signed
   * decimal or exponent numbers not preceded by a word character, and null unless it follows "is "
   * or "is not ".
   */
  public static final String PARAM_REGEX = "'(.*?)'|'(.*?)$|\"(.*?)\"|\"(.*?)$|(?<!\\w)[-+]?\\d*\\.?\\d+([eE][-+]?\\d+)?\\b|(?<!is |is not )null";
  /**
   * Any run of three or more digits; these become "*" when numeric-id masking is on.
   */
  public static final String NUMERIC_ID_REGEX = "\\d{3,}";
  
  /**
   * Each listed operation starts with its own AtomicBoolean set to true, and entries are filled in
   * by an instance initializer of an anonymous HashMap subclass.
   */
  public static final Map needLogSQLNullMap = new HashMap<String, AtomicBoolean>() {{
      put(EXECUTE_BATCH,     new AtomicBoolean(true));
      put(EXECUTE_PREP_STMT, new AtomicBoolean(true));
      put(EXECUTE_PREP_STMT_BATCH, new AtomicBoolean(true));
      put(EXECUTE_QUERY,     new AtomicBoolean(true));
      put(DB_FETCH,          new AtomicBoolean(true));
    }
  };

}
