package oracle.apmaas.agent.probe.shared.runtime.extractor;

/**
 * The extractor ContainerHttpExtractor loads in WebLogic; it reads requests as the generic one does.
 */
public class WebLogicHttpExtractor extends GenericHttpExtractor {
}
