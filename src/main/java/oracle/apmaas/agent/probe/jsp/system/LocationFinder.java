/*
 * Scans markup one character at a time to find where a script can be injected, either right after
 * a closing tag such as "</head>" or right before an opening "<script" tag.
 */
package oracle.apmaas.agent.probe.jsp.system;

class LocationFinder {
    private int state = -1;
    private char[] tag;
    private int shift;
    private InjectionLocation location = InjectionLocation.unknown;

    /**
     * An "after_" prefix and any unrecognised definition both search for a closing tag, so
     * "after_head" and "head" each give "/head"; only "before_script" searches for the opening
     * "script".
     */
    public LocationFinder(String tagDef) {
        if (tagDef.startsWith("after_")) {
            tag = ("/" + tagDef.substring("after_".length())).toCharArray();
            location = InjectionLocation.after_tag;
        } else if (tagDef.equals(InjectionLocation.before_script.name())) {
            tag = "script".toCharArray();
            location = InjectionLocation.before_script;
        } else { //consider as after tag
            tag = ("/" + tagDef).toCharArray();
            location = InjectionLocation.after_tag;
        }
    }

    public void recycle() {
        state = -1;
    }

    public int getShift() {
        return shift;
    }

    public InjectionLocation getLocation() {
        return location;
    }

    /**
     * For "</head>", '<' sets state 0, then '/', 'h', 'e', 'a' and 'd' advance it to 5, the tag
     * length, and '>' returns true with shift 1. Matching is case-sensitive, and any mismatch
     * drops back to waiting for '<'.
     */
    public boolean matchChar(char c) {
        if (tag == null) return false;
        if (state == -1) {
            if (c == '<') state = 0;
        } else if (state == tag.length) {
            // "<script" may be followed by whitespace or '>' because it can carry attributes; a
            // closing tag must end with '>'. Either way the search starts again at the next '<'.
            state = -1;
            if (location == InjectionLocation.before_script && (c == ' ' || c == '>' || c == '\t' || c == '\r' || c == '\n')) {
                shift = 0;
                return true;
            } else if (c == '>') {
                shift = 1;
                return true;
            }
        } else {
            if (c == tag[state]) {
                state = state + 1;
            } else {
                state = -1;
            }
        }
        return false;
    }

}
