package oracle.apmaas.agent.probe.shared.runtime.extractor;

/**
 * The extractor ContainerHttpExtractor loads in WebSphere; it reads requests as the generic one does.
 */
public class WasHttpExtractor extends GenericHttpExtractor {
}
