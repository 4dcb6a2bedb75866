/*
 * Checks at class initialization whether the Oracle AQ JMS classes and the WebLogic JMS client
 * classes can be loaded, and caches each answer in a constant.
 */
package oracle.apmaas.agent.probe.jms.system;

public class JmsEnvCheck {
  public static final boolean IS_AQ_AVAILABLE = checkAQ();
  public static final boolean IS_WEBLOGIC = checkWeblogic();

  /**
   * True only if both AQ classes load; any failure other than ThreadDeath yields false.
   */
  private static boolean checkAQ() {
    boolean ret = false;
    try {
      Class.forName("oracle.jms.AQjmsObject");
      Class.forName("oracle.jms.AQjmsDestination");
      ret = true;
    } catch (ThreadDeath td) {
      // ThreadDeath is rethrown so that a stop request is not swallowed as "not available".
      throw td;
    } catch (Throwable t) {
      ret = false;
    }
    return ret;
  }

  private static boolean checkWeblogic() {
    boolean ret = false;
    try {
      Class.forName("weblogic.jms.client.WLConsumerImpl");
      Class.forName("weblogic.jms.client.WLProducerImpl");
      Class.forName("weblogic.jms.common.DestinationImpl");
      ret = true;
    } catch (ThreadDeath td) {
      throw td;
    } catch (Throwable t) {
      ret = false;
    }
    return ret;
  }
}
