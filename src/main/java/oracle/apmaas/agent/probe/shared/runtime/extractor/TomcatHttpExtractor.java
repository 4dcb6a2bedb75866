package oracle.apmaas.agent.probe.shared.runtime.extractor;

/**
 * The extractor ContainerHttpExtractor loads in Tomcat; it reads requests as the generic one does.
 */
public class TomcatHttpExtractor extends GenericHttpExtractor {
}
