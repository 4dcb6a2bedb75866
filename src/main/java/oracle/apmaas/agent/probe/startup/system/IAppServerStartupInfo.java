package oracle.apmaas.agent.probe.startup.system;

import java.util.Map;

import oracle.apmaas.agent.probe.shared.system.extractor.HttpExtractor;

/**
 * This interface provides methods that are used by the startup handler to obtain
 * the startup info for the app server.
 */
public interface IAppServerStartupInfo {

	/**
	 * Get the HTTP port of the app server.
	 * 
	 * @see IStartupHandler
	 * 
	 * @return HTTP port
	 */
	int getOpenPort();

	/**
	 * Get the SSL port of the app server.
	 * 
	 * @see IStartupHandler
	 * 
	 * @return SSL port
	 */
	int getSslPort();

	/**
	 * Get the AJP port of the app server.
	 * 
	 * @see IStartupHandler
	 * 
	 * @return AJP port
	 */
	int getAjpPort();

	/**
	 * Get the path/deployment location of the app server.
	 * 
	 * @see IStartupHandler
	 * 
	 * @return path of deployment
	 */
	String getPath();

	/**
	 * Get the SSL ports, each paired with an optional name.
	 * 
	 * @return map of SSL ports
	 */
	Map<Integer, String> getSslPorts();

	/**
	 * Get the open ports, each paired with an optional name.
	 * 
	 * @return map of open ports
	 */
	Map<Integer, String> getOpenPorts();

	/**
	 * Get the AJP ports, each paired with an optional name.
	 * 
	 * @return map of AJP ports
	 */
	Map<Integer, String> getAjpPorts();

	/**
	 * get the version of the specified app server
	 * 
	 * @return version as a string
	 */
	String getVersion();

	/**
	 * Gets the extractor used to parse requests for this specific app server.
	 * 
	 * @see IStartupHandler
	 * 
	 * @return instance of appserver-specific HttpExtractor
	 */
	HttpExtractor getHttpExtractor();
}
