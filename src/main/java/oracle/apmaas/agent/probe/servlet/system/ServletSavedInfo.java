package oracle.apmaas.agent.probe.servlet.system;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stores an original servlet request and response.
 * <p/>
 */
public class ServletSavedInfo {

   /**
    * Original request and response, kept before any wrapping so they can be restored or read
    * later.
    */
   public HttpServletRequest servletRequest = null;
   public HttpServletResponse servletResponse = null;

}
