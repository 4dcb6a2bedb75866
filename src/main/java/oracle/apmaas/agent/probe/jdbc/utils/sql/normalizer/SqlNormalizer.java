/*
 * Works in two passes. tokenize scans the text left to right through next(). next() picks a token
 * kind from the current character and, for signs, NULL and lists after IN, from the last
 * significant token already scanned. normalize then skips white space and comment tokens and joins
 * the rest with spacing rules; an IN list made only of values becomes "(?)". The scan state
 * (m_sql, m_pos, m_tokens) belongs to the instance and is reset by each tokenize call. An instance
 * therefore serves one call at a time, and the returned list is overwritten by the next call.
 */
package oracle.apmaas.agent.probe.jdbc.utils.sql.normalizer;

import java.util.ArrayList;
import java.util.List;

/**
 * Tokenizes a SQL statement into the kinds of SqlNormalizerConstants and writes it back with its
 * literal values as "?", its comments dropped and its white space collapsed; keywords and
 * identifiers are kept as written.
 */
public class SqlNormalizer implements SqlNormalizerConstants {
    /**
     * scanWord returns SELECT + i for entry i, and signsNumber treats the kinds from SELECT to
     * VALUES as keywords, so this order must match those constants.
     */
    private static final String[] KEYWORDS = { "select", "from", "where", "update", "insert", "delete", "set", "values" };

    /**
     * Tokens of kind IGNORE_WHITE_SPACE_SYMBOL; normalize adds no space after "(" or "." and none
     * before ")" or ".".
     */
    private static final String IGNORE_WHITE_SPACE_SYMBOLS = "().";

    /**
     * Tokens of kind WHITE_SPACE_SYMBOL_R: no space before them and one after, so "a , b" becomes
     * "a, b".
     */
    private static final String WHITE_SPACE_SYMBOLS_R = ",;";

    /**
     * The first prefix that matches wins, so two-character operators come before their
     * one-character starts; "<=" must be tried before "<".
     */
    private static final String[] WHITE_SPACE_SYMBOLS = { "<>", "!=", "<=", ">=", "||", "=", "<", ">", "+", "-", "*", "/" };

    /**
     * kind is a SqlNormalizerConstants value; image is the exact source text, except for
     * SAVEPOINT, whose name is replaced.
     */
    static final class Token {
        final int kind;

        final String image;

        Token(int kind, String image) {
            this.kind = kind;
            this.image = image;
        }
    }

    private String m_sql;

    private int m_pos;

    /**
     * Also read by next() through lastSignificant, so tokens scanned earlier decide how later ones
     * are classified.
     */
    private final List<Token> m_tokens = new ArrayList<Token>();

    public String normalize(String sql) {
        StringBuilder out = new StringBuilder(sql.length());
        // True when white space or a comment was skipped since the last token written.
        boolean spaced = false;
        // An EOF sentinel, so the first token's checks against previous need no null test.
        Token previous = new Token(EOF, "");
        for (Token token : tokenize(sql)) {
            if (token.kind == WHITE_SPACE || token.kind == LINE_COMMENT || token.kind == BLOCK_COMMENT) {
                spaced = true;
                continue;
            }
            // No space after "(" or ".", nor before ")", ".", "," or ";"; one around operators.
            boolean noSpace = (token.kind == IGNORE_WHITE_SPACE_SYMBOL && !token.image.equals("(")) || token.kind == WHITE_SPACE_SYMBOL_R
                || (previous.kind == IGNORE_WHITE_SPACE_SYMBOL && !previous.image.equals(")"));
            // For "a=b": "=" is a WHITE_SPACE_SYMBOL, so it gets a space before it, and "b"
            // follows one, so it gets a space too, which gives "a = b".
            boolean space = spaced || token.kind == WHITE_SPACE_SYMBOL || previous.kind == WHITE_SPACE_SYMBOL || previous.kind == WHITE_SPACE_SYMBOL_R;
            // The length check keeps the output from starting with a space. noSpace wins over
            // space, so "count ( * )" gives "count (*)".
            if (out.length() > 0 && space && !noSpace) {
                out.append(' ');
            }
            // The list's own image is dropped, so "IN (1, 2, 3)" and "IN (4)" both give "IN (?)";
            // "x = 'a'" gives "x = ?".
            out.append(isValue(token.kind) ? "?" : token.kind == IN_LITERAL_LIST ? "(?)" : token.image);
            previous = token;
            // Reset after each written token, so only gaps since the last written token count.
            spaced = false;
        }
        return out.toString();
    }

    private static boolean isValue(int kind) {
        // SPECIAL_NULL is not a value, so "IS NULL" keeps its NULL while "= NULL" becomes "= ?".
        return kind == LITERAL || kind == DIGIT || kind == EXPONENT || kind == NULL;
    }

    List<Token> tokenize(String sql) {
        // All three fields are reset first, because next() reads m_tokens for tokens from this
        // text only.
        m_sql = sql;
        m_pos = 0;
        m_tokens.clear();
        // Every branch of next() moves m_pos forward by at least one character, so the loop ends.
        while (m_pos < m_sql.length()) {
            m_tokens.add(next());
        }
        return m_tokens;
    }

    private Token next() {
        int start = m_pos;
        char c = m_sql.charAt(m_pos);
        if (Character.isWhitespace(c)) {
            // A run of white space becomes a single token.
            while (m_pos < m_sql.length() && Character.isWhitespace(m_sql.charAt(m_pos))) {
                m_pos++;
            }
            return token(WHITE_SPACE, start);
        }
        if (m_sql.startsWith("--", m_pos)) {
            // The comment ends before the newline, which becomes the next white space token;
            // without a newline it runs to the end of the text.
            m_pos = end(m_sql.indexOf('\n', m_pos), 0);
            return token(LINE_COMMENT, start);
        }
        if (m_sql.startsWith("/*", m_pos)) {
            m_pos = end(m_sql.indexOf("*/", m_pos + 2), 2);
            return token(BLOCK_COMMENT, start);
        }
        if (c == '\'') {
            // After ESCAPE the literal is the escape character itself, as in ESCAPE '\', and
            // reading its backslash as an escape would swallow the closing quote.
            scanQuoted('\'', !endsWithKeyword("escape"));
            return token(LITERAL, start);
        }
        if (c == '"') {
            // A double-quoted name is kept as written, since WEIRD_ID is not a value kind.
            scanQuoted('"', !endsWithKeyword("escape"));
            return token(WEIRD_ID, start);
        }
        // A number starts with a digit, with "." before a digit as in ".5", or with a sign before
        // a digit where signsNumber allows it.
        if (Character.isDigit(c) || (c == '.' && isDigitAt(m_pos + 1)) || ((c == '-' || c == '+') && signsNumber())) {
            return scanNumber(start);
        }
        if (Character.isLetter(c) || c == '_') {
            return scanWord(start);
        }
        // scanLiteralList returns either the whole list as one token or just the "(".
        if (c == '(' && endsWithKeyword("in")) {
            Token list = scanLiteralList(start);
            if (list != null) {
                return list;
            }
        }
        for (String symbol : WHITE_SPACE_SYMBOLS) {
            if (m_sql.startsWith(symbol, m_pos)) {
                m_pos += symbol.length();
                return token(WHITE_SPACE_SYMBOL, start);
            }
        }
        // Any other single character is consumed here; characters such as "@" or "?" end up as
        // SYMBOL.
        m_pos++;
        if (IGNORE_WHITE_SPACE_SYMBOLS.indexOf(c) >= 0) {
            return token(IGNORE_WHITE_SPACE_SYMBOL, start);
        }
        if (WHITE_SPACE_SYMBOLS_R.indexOf(c) >= 0) {
            return token(WHITE_SPACE_SYMBOL_R, start);
        }
        return token(Character.isLetterOrDigit(c) ? ANYTHING_ELSE : SYMBOL, start);
    }

    private Token token(int kind, int start) {
        // The image is the exact source text from start up to the current position.
        return new Token(kind, m_sql.substring(start, m_pos));
    }

    private int end(int found, int length) {
        // A negative position means the closing text was not found and gives the end of the text;
        // otherwise it gives the position just past the closing text of the given length.
        return found < 0 ? m_sql.length() : found + length;
    }

    private boolean isDigitAt(int index) {
        return index < m_sql.length() && Character.isDigit(m_sql.charAt(index));
    }

    /**
     * A sign belongs to the number after it unless it follows a value, as in "a - 1".
     */
    private boolean signsNumber() {
        // For "a - 1" the last token is the id a, so "-" stays an operator and the output is "a -
        // ?". For "a = -1" the "=" makes "-1" one number, which gives "a = ?".
        if (!isDigitAt(m_pos + 1)) {
            return false;
        }
        Token last = lastSignificant();
        return last == null || last.kind == WHITE_SPACE_SYMBOL || last.kind == WHITE_SPACE_SYMBOL_R
            || (last.kind == IGNORE_WHITE_SPACE_SYMBOL && last.image.equals("(")) || (last.kind >= SELECT && last.kind <= VALUES);
    }

    /**
     * A quoted text, where a doubled quote is an escaped quote and, unless it is the escape
     * character after ESCAPE, a backslash escapes the one character after it.
     */
    private void scanQuoted(char quote, boolean backslashEscapes) {
        // Skips the opening quote.
        m_pos++;
        while (m_pos < m_sql.length()) {
            char c = m_sql.charAt(m_pos);
            // Both escapes consume two characters, so "'it''s'" stays one literal; a pair needs a
            // next character, so a backslash at the very end is consumed alone.
            if (m_pos + 1 < m_sql.length() && ((c == '\\' && backslashEscapes) || (c == quote && m_sql.charAt(m_pos + 1) == quote))) {
                m_pos += 2;
            } else {
                m_pos++;
                // An unclosed quote runs to the end of the text.
                if (c == quote) {
                    return;
                }
            }
        }
    }

    private Token scanNumber(int start) {
        // Consumes the first character, which is a digit, a "." or a sign.
        m_pos++;
        // A dot is taken only before a digit, so "1.5" is one number while "1." gives the number
        // "1" and a separate ".".
        while (isDigitAt(m_pos) || (m_pos < m_sql.length() && m_sql.charAt(m_pos) == '.' && isDigitAt(m_pos + 1))) {
            m_pos++;
        }
        int mantissaEnd = m_pos;
        if (m_pos < m_sql.length() && Character.toLowerCase(m_sql.charAt(m_pos)) == 'e') {
            int exponent = m_pos + 1;
            if (exponent < m_sql.length() && (m_sql.charAt(exponent) == '-' || m_sql.charAt(exponent) == '+')) {
                exponent++;
            }
            if (isDigitAt(exponent)) {
                m_pos = exponent;
                while (isDigitAt(m_pos)) {
                    m_pos++;
                }
                return token(EXPONENT, start);
            }
        }
        // Restores the end of the mantissa when "e" has no digits after it, so "1e" gives the
        // number "1" and a word starting at "e".
        m_pos = mantissaEnd;
        return token(DIGIT, start);
    }

    private Token scanWord(int start) {
        // Words take letters, digits, "_", "$" and "#", so "t$1#x" is one identifier.
        while (m_pos < m_sql.length() && (Character.isLetterOrDigit(m_sql.charAt(m_pos)) || "_$#".indexOf(m_sql.charAt(m_pos)) >= 0)) {
            m_pos++;
        }
        String word = m_sql.substring(start, m_pos).toLowerCase();
        for (int i = 0; i < KEYWORDS.length; i++) {
            if (KEYWORDS[i].equals(word)) {
                return token(SELECT + i, start);
            }
        }
        if (word.equals("null")) {
            // "is" and "not" are not in KEYWORDS, so they are scanned as ID tokens and
            // endsWithKeyword finds them; NULL after them is kept.
            return token(endsWithKeyword("is") || endsWithKeyword("not") ? SPECIAL_NULL : NULL, start);
        }
        // "SAVEPOINT sp_1" becomes one token whose image is "SAVEPOINT ?", keeping the keyword's
        // case; without a name after it, the word falls through to an ID.
        if (word.equals("savepoint")) {
            int nameStart = m_pos;
            while (nameStart < m_sql.length() && Character.isWhitespace(m_sql.charAt(nameStart))) {
                nameStart++;
            }
            int nameEnd = nameStart;
            while (nameEnd < m_sql.length() && (Character.isLetterOrDigit(m_sql.charAt(nameEnd)) || m_sql.charAt(nameEnd) == '_')) {
                nameEnd++;
            }
            if (nameEnd > nameStart) {
                m_pos = nameEnd;
                return new Token(SAVEPOINT, m_sql.substring(start, start + word.length()) + " ?");
            }
        }
        return token(ID, start);
    }

    /**
     * "(1, 'a', null)" after IN, when it holds nothing but values.
     */
    private Token scanLiteralList(int start) {
        // The list size is remembered so the tokens scanned on trial can be removed whichever way
        // the attempt ends.
        int tokens = m_tokens.size();
        m_pos++;
        // The opening parenthesis, so that a sign right after it belongs to the number.
        m_tokens.add(token(IGNORE_WHITE_SPACE_SYMBOL, start));
        boolean value = false;
        while (m_pos < m_sql.length()) {
            // next() reads the trial tokens, so a sign after "(" or "," is scanned as part of a
            // number.
            Token token = next();
            m_tokens.add(token);
            // A ")" counts only after at least one value, so "IN ()" and "IN (,)" are not lists.
            if (token.image.equals(")") && value) {
                m_tokens.subList(tokens, m_tokens.size()).clear();
                return token(IN_LITERAL_LIST, start);
            }
            if (isValue(token.kind)) {
                value = true;
            } else if (token.kind != WHITE_SPACE && !token.image.equals(",")) {
                break;
            }
        }
        m_tokens.subList(tokens, m_tokens.size()).clear();
        // Scanning restarts just after the "(", and only the "(" is returned, so the contents are
        // tokenized as usual.
        m_pos = start + 1;
        return token(IGNORE_WHITE_SPACE_SYMBOL, start);
    }

    private Token lastSignificant() {
        // Walks backward past white space and comments, so "x -- note" followed by a newline still
        // sees x.
        for (int i = m_tokens.size() - 1; i >= 0; i--) {
            Token token = m_tokens.get(i);
            if (token.kind != WHITE_SPACE && token.kind != LINE_COMMENT && token.kind != BLOCK_COMMENT) {
                return token;
            }
        }
        return null;
    }

    private boolean endsWithKeyword(String keyword) {
        Token last = lastSignificant();
        // Only ID tokens match, ignoring case, so "In" and "IN" both count.
        return last != null && last.kind == ID && last.image.equalsIgnoreCase(keyword);
    }
}
