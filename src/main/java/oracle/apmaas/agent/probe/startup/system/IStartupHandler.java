package oracle.apmaas.agent.probe.startup.system;

/**
 * This is a generic interface for the handlers of the startup info for the app
 * servers. It requires a method to set the info for the app server.
 * 
 */
public interface IStartupHandler {

	/**
	 * Sets the info for the app server of this instance of the startup handler.
	 * 
	 * @param info
	 *            startup info for this app server
	 */
	void setAppServerInfo(IAppServerStartupInfo info);

}
