package oracle.apmaas.agent.probe.servlet.system;

import java.util.Enumeration;
import java.util.Map;

/**
 * This interface defines a basic set of methods used by agent related classes
 * <p/>
 */
public interface IHttpObjectsAccessor {


   /**
    * Returns the HTTP status-code.
    *
    * @return The HTTP status-code.
    */
   int responseGetStatus();

   /**
    * Returns an initial parameter with a given name.
    *
    * @param name
    *         The name of the initial parameter.
    * @return The value of the initial parameter or <code>null</code>.
    */
   String requestGetInitParameter(String name);

   /**
    * Returns the request parameters.
    * @return Map of request parameters.
    */
   Map requestGetParameterMap();

   /**
    * Returns a value of a header with a given name.
    *
    * @param name
    *         The name of the header.
    * @return The value of the header or <code>null</code>.
    */
   String requestGetHeader(String name);

   /**
    * Returns a list of values of headers with a given name.
    *
    * @param name
    *         The name of the headers.
    * @return The list of values of the headers or empty list.
    */
   Enumeration requestGetHeaders(String name);

   /**
    * Get deployment file name for this class loader.
    * @return File name as string.
    */
   String getDeploymentFileName();

   /**
    * Returns whether servlet packaging is 3.0.
    * @return Returns true if servlet version is 3.0.
    */
   boolean isServlet30();


}
