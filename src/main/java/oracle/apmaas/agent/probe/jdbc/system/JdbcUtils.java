package oracle.apmaas.agent.probe.jdbc.system;

import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.apmaas.agent.instrumentation.GlobalDefinitions;
import oracle.apmaas.agent.instrumentation.actions.APMActionState;
import oracle.apmaas.agent.instrumentation.actions.APMAroundAction;
import oracle.apmaas.agent.probe.jdbc.utils.sql.normalizer.SqlNormalizer;
import oracle.apmaas.repackaged.com.oracle.diagnostics.instrumentor.instrumentation.LocalHolder;

/**
 * Static helpers for the JDBC probe: URL lookup, SQL normalization, byte-limited truncation, SQL
 * ids and per-thread statement maps.
 */
public class JdbcUtils implements JdbcConstants {

    // Digits of the base 32 representation used for SQL ids
    private static String alphabet = "0123456789abcdfghjkmnpqrstuvwxyz";
    /**
     * Each thread gets its own weak-keyed map, so entries go away once the statement object is
     * collected and no locking is needed.
     */
    private static ThreadLocal<WeakHashMap> s_preparedStatements = new ThreadLocal<WeakHashMap>() {
        protected WeakHashMap initialValue() { return new WeakHashMap(); }
    };
    private static ThreadLocal<WeakHashMap> s_batchPreparedStatements = new ThreadLocal<WeakHashMap>() {
        protected WeakHashMap initialValue() { return new WeakHashMap(); }
    };
    private static ThreadLocal<WeakHashMap> s_batchStatements = new ThreadLocal<WeakHashMap>() {
        protected WeakHashMap initialValue() { return new WeakHashMap(); }
    };
    private static ThreadLocal<WeakHashMap> s_MySqlStatements = new ThreadLocal<WeakHashMap>() {
        protected WeakHashMap initialValue() { return new WeakHashMap(); }
    };
    private static ThreadLocal<WeakHashMap> s_MySqlJdbcUrls = new ThreadLocal<WeakHashMap>() {
        protected WeakHashMap initialValue() { return new WeakHashMap(); }
    };
    private static Pattern escapeNumericIdPattern = Pattern.compile(NUMERIC_ID_REGEX);
    private static Pattern escapeCharPattern = Pattern.compile(ESCAPED_CHAR_REGEX, Pattern.CASE_INSENSITIVE);
    private static Pattern[] escapedPatterns = new Pattern[] {
        Pattern.compile(ESCAPED_BLACKSLASH_REGEX),
        Pattern.compile(ESCAPED_QUOTE_REGEX),
    };
    private static Pattern[] normalizerPatterns = new Pattern[] {
        Pattern.compile(PARAM_REGEX),
        Pattern.compile(COMMENTS_REGEX),
        Pattern.compile(NEW_LINE_TAB_REGEX),
    };
    /**
     * On by default; when on, runs of three or more digits in normalized SQL become "*".
     */
    private static boolean maskNumericIds = GlobalDefinitions.getBoolean("oracle.apmaas.agent.maskNumericIds", true);
    /**
     * Room reserved for the "..." marker; the digit counts are added to it later in
     * truncateJdbcString.
     */
    private static final int FILLER_LENGTH = 10; //Used for "..." and digit counts.

    /**
     * Returns JDBC url from Connection
     *
     * @throws SQLException upon connection error
     */
    public static String getUrl(Connection connection) throws SQLException {

        String url = null;
        try {
            DatabaseMetaData dbmd = connection.getMetaData();
            url = dbmd.getURL();
            if (null == url) {
                // It's unlikely that the URL will be null if we've been able
                // to retrieve a connection.
                url = connection.getCatalog();
            }
        } catch (SQLException e) {
            // SQLException and ThreadDeath are rethrown; any other failure is logged and returns
            // null.
            throw e;
        } catch (ThreadDeath td) {
            throw td;
        } catch (Throwable e) {
            LOGGER.log(Level.FINE, "Getting database connection string failed.", e);
        }
        return url;
    }

    /**
     * Returns null when the statement cannot give its connection or URL; the SQLException is only
     * logged.
     */
    public static String getUrlInternalImpl(LocalHolder holder, APMActionState state) {
        Statement statement = null;
        Connection connection = null;
        String url = null;

        try {
            statement = (Statement) APMAroundAction.getThis(holder, state);

            connection = statement.getConnection();
            url = getUrl(connection);

        } catch (SQLException e) {
            LOGGER.log(Level.FINE, "error retrieving url", e);
        }

        return url;
    }

    /**
     * A single query is returned bare; two or more are each wrapped, as "[a][b]". An empty
     * collection gives "", null gives null.
     */
    public static String getQueries(Collection queries) {
        StringBuilder sb = new StringBuilder();
        if (queries == null) return null;
        if (queries.size() == 1) {
            sb.append(queries.iterator().next());
        } else {

            for (Object item : queries) {
                if (queries.size() > 1) sb.append("[");
                sb.append(item);
                if (queries.size() > 1) sb.append("]");
            }
        }

        return sb.toString();
    }

    /**
     * On any failure returns "" rather than null, so callers always get a string.
     */
    public static String getNormalizedQuery(String query, String jdbcUrl, String jdbcOp) {

        SqlNormalizer normalizer = new SqlNormalizer();
        String parsedQuery = null;

        try {
            parsedQuery = normalizer.normalize(query);
            if (maskNumericIds && parsedQuery != null) parsedQuery = escapeNumericIdPattern.matcher(parsedQuery).replaceAll("*");
            return truncateJdbcString(parsedQuery, jdbcUrl, jdbcOp);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to get parsed query from raw SQL text.", e);
        }

        return "";

    }

    /**
     * Walks back from truncMark to find the last byte that ends a whole UTF-8 character, so the
     * cut never splits a multi-byte sequence. Returns -1 if none is found; index 0 is never
     * examined.
     */
    private static int lastValidChar(byte[] theBytes, int truncMark) {
        int lastValidChar = -1;
        //LAST_VALID_CHAR is the index in theBytes of the last valid character left in the string. At most, this will be truncMark.
        for (int i = truncMark;
             ((lastValidChar == -1) && (i > 0));
             i--) {
            if ((theBytes[i] & 0b10000000) == 0) {
                //If high bit is 0, valid single-byte value.
                lastValidChar = i;
            }
            else if ((theBytes[i] & 0b11000000) == 0b10000000) {
                //If first two bits are 10, this is a non-leading byte.
                if ((i == theBytes.length-1) || (((theBytes[i+1] & 0b11000000) == 0b11000000)) || ((theBytes[i+1] & 0b10000000) == 0)) {
                    //If at end of string, or the next character is a valid character start, then this is the end.
                    lastValidChar = i;
                }
                //Otherwise, keep looping until we find a valid start point.
            }
            else if ((theBytes[i] & 0b11000000) == 0b11000000) {
                //If first two bits are 11, valid multi-byte character start.
                //If we get here, we found a multi-byte character at the truncation mark, so we chop off the whole thing.
                lastValidChar = i-1;
            }
        }
        return lastValidChar;
    }

    public static String truncateJdbcString(String parsedQuery, String jdbcUrl, String jdbcOp) {
        try {
            if (jdbcUrl != null && jdbcOp != null) {
                // The non-SQL part is the op name, the URL's UTF-8 byte length, and 2 separator
                // characters.
                parsedQuery = truncateJdbcString(parsedQuery,
                        jdbcOp.length() + jdbcUrl.getBytes("UTF-8").length + 2);
            } else {
                parsedQuery = truncateJdbcString(parsedQuery, 0);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to truncate query from normalized SQL text.", e);
        }
        return parsedQuery;
    }

    /**
     * Limit query length so that query and non-SQL part fit into OPERATION_MAX_CHAR bytes.
     */
    public static String truncateJdbcString(String query, int nonSqlLength) {
        int leftOver;
        try {
            byte[] theBytes = query.getBytes("UTF-8");
            // The budget is in UTF-8 bytes, not chars, because OPERATION_MAX_CHAR limits bytes.
            int maxSqlLength = GlobalDefinitions.OPERATION_MAX_CHAR - (FILLER_LENGTH + nonSqlLength);
            // This is the length of the string to truncate. As of now, the filler looks like "...<size> bytes <hashcode>"
            leftOver = theBytes.length - maxSqlLength;
            if (leftOver <= 0) return query;

            //To prevent off-by-one errors, we check all possible log10 values of the length. We also must consider the sign of the hashcode.
            int hashCode = query.hashCode();
            // Digits of the hash plus one for a minus sign; for example 12345 gives 5 and -12345
            // gives 6.
            int hashDigits = ((hashCode != 0) ? (int)Math.log10(Math.abs(hashCode)) : 0) + ((hashCode < 0) ? 2 : 1); //Number of digits in hash code plus if there is a negative sign

            //Numdigits represents the possible number of characters in the filler. This is used to adjust the truncation length accordingly.
            int numDigits = (int)Math.log10(leftOver + (int)Math.log10(leftOver) + 1 + hashDigits)+1;
            int extraDigits = numDigits+hashDigits;
            maxSqlLength -= extraDigits;
            leftOver += extraDigits;

            // The URL and filler use up the whole budget, so no SQL is kept.
            if (maxSqlLength <= 0) return ""; //We encounter this if using an extremely long JDBC URL. The filler is more important, so return nothing.
            int lastValidChar = lastValidChar(theBytes, maxSqlLength-1);
            // Adds back the bytes dropped to land on a character boundary.
            leftOver += (maxSqlLength - 1 - lastValidChar); // This is how many characters were truncated from the string.

            String filler = "..." + leftOver + " bytes ";
            if (lastValidChar == -1)
                return filler + hashCode;
            return new String(Arrays.copyOfRange(theBytes, 0, lastValidChar+1), "UTF-8") + filler + hashCode; //Add "..." to indicate that it is truncated and append hash code.
        } catch (Exception e) {
            if(LOGGER.isLoggable(Level.FINEST))
                LOGGER.log(Level.FINEST, "Unable to get truncated, parsed query from raw SQL text.  Parsed SQL is:"+query, e);

            // Fallback cut by chars: a quarter of the byte budget, since a char can need up to 4
            // UTF-8 bytes.
            return query.substring(0,
                    Math.min(query.length(),
                            Math.max((GlobalDefinitions.OPERATION_MAX_CHAR - nonSqlLength) / 4,
                                    0)));

        }
    }

    /**
     * Calculate SQL ID from the given SQL text
     *
     * @param stmt SQL text
     * @return sql id
     */
    private static String sqlText2sqlId(String stmt) throws Exception {

        // Null, blank or one-character text gives "0".
        if (stmt == null || "".equals(stmt.trim()) || stmt.trim().length() <= 1) return "0";
        // A trailing NUL is part of the hashed input, so ids only match other ids computed the
        // same way.
        stmt = stmt + '\0';

        // get SQL Statement"
        byte[] bytesOfMessage = stmt.getBytes("utf8");
        // generate md5 for it
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] b = md.digest(bytesOfMessage);

        // Calculate SQLID
        long val_msb = 0;
        long val_lsb = 0;
        // 3 digest bytes (24 bits) make the high part and 5 bytes (40 bits) the low part.
        val_msb = val_msb * 256 + (b[11] & 0xFF);
        val_msb = val_msb * 256 + (b[10] & 0xFF);
        val_msb = val_msb * 256 + (b[9] & 0xFF);
        val_lsb = val_lsb * 256 + (b[8] & 0xFF);
        val_lsb = val_lsb * 256 + (b[15] & 0xFF);
        val_lsb = val_lsb * 256 + (b[14] & 0xFF);
        val_lsb = val_lsb * 256 + (b[13] & 0xFF);
        val_lsb = val_lsb * 256 + (b[12] & 0xFF);

        // convert to 13 digit base 32 number
        String result = "";
        // least significant part
        for (int i = 1; i <= 8; i++) {
            result = alphabet.substring((int) (val_lsb % 32), (int) (val_lsb % 32) + 1) + result;
            val_lsb = val_lsb / 32;
        }
        // most significant part
        for (int i = 9; i <= 13; i++) {
            result = alphabet.substring((int) (val_msb % 32), (int) (val_msb % 32) + 1) + result;
            val_msb = val_msb / 32;
        }
        return result;
    }

    /**
     * Calculate SQL ID from the given SQL text
     *
     * @param sqlText SQL text
     * @return sql id
     */
    public static String calculateSqlID(String sqlText) {

        String sqlID = null;
        try {
            sqlID = sqlText2sqlId(sqlText);
        } catch (Exception e) {
           LOGGER.log(Level.FINE, "cannot calculate SQL ID from statement object provided:" + e.getMessage());
        }

        return sqlID;
    }

    /**
     * Removes Jdbc parameters from Jdbc string (everything after the "?").
     *
     * @param jdbcUrl Jdbc url
     * @return String with all Jdbc params removed from the supplied Jdbc url.
     */
    public static String removeJdbcUrlParams(String jdbcUrl) {

        String simpleUrl = jdbcUrl;
        // Remove any Jdbc url parameters from Jdbc string (everything after"?")
        if (jdbcUrl.indexOf("?") > 0) {
            simpleUrl = jdbcUrl.substring(0, jdbcUrl.lastIndexOf("?"));
        }
        return simpleUrl;
    }

    //take Fetch:xxx sql, change it to xxx sql which is original
    public static String stripInnerFetch(String fetchSQL) {
        String result = fetchSQL;
        // Only lower-case prefixes match, since the text is compared as is.
        String[] prefixArr = {FETCH_PREFIX.toLowerCase(), (STATIC_FETCH_PREFIX.concat(FETCH_PREFIX)).toLowerCase(), (CURSOR_FETCH_PREFIX.concat(FETCH_PREFIX)).toLowerCase()};
        for (String prefix : prefixArr) {
            if (fetchSQL.startsWith(prefix)) {
                result = fetchSQL.substring(prefix.length());
                break;
            }
        }
        return result;
    }

    /**
     * Normalizes SQL text: removes escapes, replaces literals with "?",
     * removes line breaks, tabs and comments, and masks numeric ids if enabled.
     *
     * @param originalSql SQL text
     * @return normalized SQL text
     */
    public static String normalize(String originalSql) {
        String normalizedSql = originalSql;
        Matcher matcher = escapeCharPattern.matcher(normalizedSql);
        // Replaces one match at a time and rescans, since each replacement changes the text under
        // the matcher.
        while (matcher.find()) {
            normalizedSql = matcher.replaceFirst(matcher.group(1));
            matcher.reset(normalizedSql);
        }
        for (int i = 0; i < escapedPatterns.length; i++) {
            normalizedSql = escapedPatterns[i].matcher(normalizedSql).replaceAll(" ");
        }

        for (int i = 0; i < normalizerPatterns.length; i++) {
            // Only the first pattern (literals) becomes "?"; comments, then line breaks and tabs,
            // are dropped. Literals go first so comment marks inside quotes are not treated as
            // comments, and comments before line breaks so a "--" comment ends at its line.
            normalizedSql = normalizerPatterns[i].matcher(normalizedSql).replaceAll((i == 0) ? "?" : "");
        }

        if (maskNumericIds && normalizedSql != null) normalizedSql = escapeNumericIdPattern.matcher(normalizedSql).replaceAll("*");
        return normalizedSql;
    }

    public static Map getPreparedStatements() { return s_preparedStatements.get(); }
    public static Map getBatchPreparedStatements() { return s_batchPreparedStatements.get(); }
    public static Map getBatchStatements() { return s_batchStatements.get(); }
    public static Map getMySqlStatements() { return s_MySqlStatements.get(); }
    public static Map getMySqlJdbcUrls() { return s_MySqlJdbcUrls.get(); }

}
