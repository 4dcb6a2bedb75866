package oracle.apmaas.common.utility;

public class ObjectUtil {
    /**
     * The message of the throwable followed by the messages of its causes.
     */
    public static String getMessageWithCause(Throwable e) {
        StringBuilder sb = new StringBuilder(String.valueOf(e.getMessage()));
        // Ends at a null cause or at a throwable naming itself as its cause, which would otherwise
        // loop forever.
        for (Throwable cause = e.getCause(); cause != null && cause != e; e = cause, cause = cause.getCause()) {
            sb.append(" caused by ").append(cause.getMessage());
        }
        return sb.toString();
    }
}
