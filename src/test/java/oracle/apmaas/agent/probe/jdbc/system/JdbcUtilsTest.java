/*
 * Exercises the JDBC probe's SQL handling: two normalizers that replace literals with ? and drop
 * comments, byte-limited truncation and SQL ids. It also covers URL and fetch-prefix trimming,
 * prepared-statement parameter tracking, the statement cache, and reading the URL from a live
 * in-memory H2 connection.
 */
package oracle.apmaas.agent.probe.jdbc.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import oracle.apmaas.agent.instrumentation.GlobalDefinitions;
import oracle.apmaas.agent.instrumentation.actions.APMActionState;
import oracle.apmaas.repackaged.com.oracle.diagnostics.instrumentor.instrumentation.LocalHolder;

public class JdbcUtilsTest {
    @Test
    public void normalizeDropsEscapesLiteralsCommentsAndLineBreaks() {
        // Quoted and numeric literals, including -2.5e3, each become ?; the block comment, the tab
        // and the line break are dropped.
        assertEquals("select * from t where a=? and b in (?, ?)/",
            JdbcUtils.normalize("select * from t where a='x'\n and b in (1, -2.5e3)/* c */\t/"));
        // The ESCAPE literal vanishes, leaving two spaces, and = null becomes ? while is null
        // stays.
        assertEquals("select * from t where n like ? ESCAPE  and x is null and y = ?",
            JdbcUtils.normalize("select * from t where n like 'a\\_%' ESCAPE '\\' and x is null and y = null"));
        // Digits after t_ become *, and a trailing -- comment is dropped while the space before it
        // is kept.
        assertEquals("select * from t_* where id = ? ", JdbcUtils.normalize("select * from t_12345 where id = 7 -- note"));
        // A -- comment ends at the line break, so the text after it is kept.
        assertEquals("select a from t where x = ?", JdbcUtils.normalize("select a -- first\nfrom t where x = 1"));
    }

    @Test
    public void getNormalizedQueryTokenizesTheStatement() {
        // Unlike normalize, an IN list of literals collapses to one ? and a doubled quote stays
        // inside one literal. IS NOT NULL is kept while d = NULL becomes ?, and a list holding a
        // column name keeps that name.
        assertEquals("SELECT a, b FROM orders_* WHERE id IN (?) AND note = ? AND c IS NOT NULL AND d = ? AND e = ? AND f = ? and g in (h, ?)",
            JdbcUtils.getNormalizedQuery("SELECT a, b FROM orders_2024 WHERE id IN (1, 2, 'x') AND note = 'it''s' -- trailing\n"
                + " AND c IS NOT NULL AND d = NULL AND e = -5 AND f = 1.5e-3 and g in (h, 1)", "jdbc:h2:mem:x", "executeQuery"));
        // A backslash-escaped quote stays inside the literal, and double-quoted text is left as it
        // is.
        assertEquals("update t set a = a - ?, b = ? where c in (select d from e) and f = \"Q\"",
            JdbcUtils.getNormalizedQuery("update t /* why */ set a = a - 1, b = 'it\\'s'\nwhere c in (select d from e) and f = \"Q\"", null, null));
        // Here the ESCAPE literal becomes ?, instead of vanishing as it does in normalize.
        assertEquals("select * from t where name like ? ESCAPE ? and x = ?",
            JdbcUtils.getNormalizedQuery("select * from t where name like 'a\\_%' ESCAPE '\\' and x = 1", null, null));
        // An escaped backslash ends the literal before the closing quote.
        assertEquals("select * from t where p = ? and b = ?", JdbcUtils.getNormalizedQuery("select * from t where p = 'C:\\\\' and b = 2", null, null));
        assertEquals("select * from t where id in (?)", JdbcUtils.getNormalizedQuery("select * from t where id in (-1, 2)", null, null));
        // The identifier after SAVEPOINT is replaced as well.
        assertEquals("SAVEPOINT ?", JdbcUtils.getNormalizedQuery("SAVEPOINT sp_12", null, null));
        assertEquals("", JdbcUtils.getNormalizedQuery(null, null, null));
    }

    @Test
    public void truncationKeepsWholeCharactersWithinTheBudget() throws Exception {
        // 600 copies of a two-byte UTF-8 character, 1200 bytes in all.
        String sql = "\u00e9".repeat(600);
        String truncated = JdbcUtils.truncateJdbcString(sql, "jdbc:x", "op");
        int bytes = truncated.getBytes(StandardCharsets.UTF_8).length;
        // The byte budget is OPERATION_MAX_CHAR less the URL and operation lengths and 2 more.
        assertTrue(bytes + " bytes", bytes <= GlobalDefinitions.OPERATION_MAX_CHAR - "jdbc:x".length() - "op".length() - 2);
        String kept = truncated.substring(0, truncated.indexOf("..."));
        assertTrue(kept.matches("\u00e9+"));
        // The suffix reports the bytes cut and the hash of the full text; for example, 100 kept
        // characters give ...1000 bytes followed by the hash.
        assertEquals("..." + (1200 - kept.length() * 2) + " bytes " + sql.hashCode(), truncated.substring(kept.length()));
        // With 0 as the second argument, the short string comes back unchanged.
        assertEquals("short", JdbcUtils.truncateJdbcString("short", 0));
        // A URL longer than the budget leaves no room, so the result is empty.
        assertEquals("", JdbcUtils.truncateJdbcString(sql, "jdbc:" + "x".repeat(2000), "op"));
    }

    @Test
    public void sqlIdsUrlsFetchesAndQueryLists() {
        assertEquals("a5ks9fhw2v9s1", JdbcUtils.calculateSqlID("select * from dual"));
        // A padded single word yields the id 0.
        assertEquals("0", JdbcUtils.calculateSqlID(" x "));
        // Everything from the first ? on is dropped, but a string starting with ? is returned as
        // it is.
        assertEquals("jdbc:mysql://h:3306/db", JdbcUtils.removeJdbcUrlParams("jdbc:mysql://h:3306/db?user=a&p=b"));
        assertEquals("?a", JdbcUtils.removeJdbcUrlParams("?a"));
        // The lowercase fetch: and cursorfetch: prefixes are stripped; uppercase FETCH: is not.
        assertEquals("select 1", JdbcUtils.stripInnerFetch("fetch:select 1"));
        assertEquals("select 1", JdbcUtils.stripInnerFetch("cursorfetch:select 1"));
        assertEquals("FETCH:select 1", JdbcUtils.stripInnerFetch("FETCH:select 1"));
        // One query comes back bare and several are each bracketed; none gives an empty string and
        // null gives null.
        assertEquals("q", JdbcUtils.getQueries(Collections.singleton("q")));
        assertEquals("[a][b]", JdbcUtils.getQueries(Arrays.asList("a", "b")));
        assertEquals("", JdbcUtils.getQueries(Collections.emptyList()));
        assertNull(JdbcUtils.getQueries(null));
    }

    @Test
    public void preparedStatementParametersAndBatches() {
        PreparedStatementMetadata metadata = new PreparedStatementMetadata("insert into t values (?, ?, ?)");
        // Parameters use 1-based indexes, and unset positions print as null.
        metadata.addValue(3, "c");
        metadata.addValue(1, 1);
        assertEquals("[1,null,c]", metadata.paramsToString());
        // After a new batch, the current values print first, followed by the earlier batches.
        metadata.addNewBatch();
        metadata.addValue(1, 2);
        assertEquals("[2][1,null,c]", metadata.paramsToString());
        PreparedStatementMetadata copy = new PreparedStatementMetadata(metadata);
        copy.addMetaData(metadata);
        // After copying, merging the same metadata and clearing the current values, two copies of
        // the first batch remain and equals still holds.
        copy.clearValues();
        assertEquals("[1,null,c][1,null,c]", copy.paramsToString());
        assertEquals(metadata, copy);
        metadata.resetAllValues();
        assertEquals("", metadata.paramsToString());
    }

    @Test
    public void theStatementCacheStoresByIdAndTheUrlComesFromTheConnection() throws Exception {
        // The cache is keyed by an int id; an id never stored reads as null.
        JdbcConstants.STMT_CACHE.cacheNormalizedSql(7, "select ?");
        assertEquals("select ?", JdbcConstants.STMT_CACHE.getNormalizedSql(7));
        assertNull(JdbcConstants.STMT_CACHE.getNormalizedSql(8));

        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:jdbcutils"); Statement statement = connection.createStatement()) {
            assertEquals("jdbc:h2:mem:jdbcutils", JdbcUtils.getUrl(connection));
            LocalHolder holder = new LocalHolder(statement, Statement.class, statement.getClass(), Statement.class.getMethod("execute", String.class), "select 1");
            // The URL is read through the statement held by LocalHolder, and once that statement
            // is closed it comes back null.
            assertEquals("jdbc:h2:mem:jdbcutils", JdbcUtils.getUrlInternalImpl(holder, new APMActionState()));
            statement.close();
            assertNull(JdbcUtils.getUrlInternalImpl(holder, new APMActionState()));
        }
    }
}
