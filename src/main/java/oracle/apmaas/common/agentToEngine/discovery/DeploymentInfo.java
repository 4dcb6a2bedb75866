package oracle.apmaas.common.agentToEngine.discovery;

import oracle.apmaas.common.agentToEngine.base.ObjectId;

/**
 * A deployment on an application server. Its identity key names the deployment on that server;
 * its version key also covers the server's version.
 */
public class DeploymentInfo {
    private final ObjectId m_identityKey;

    private final ObjectId m_versionKey;

    public DeploymentInfo(ObjectId asIdKey, ObjectId asVersionKey, String name, DeploymentTypeEnum type, String additionalInfo) {
        // For example, name "shop", type UNKNOWN and no additional info give "shop|UNKNOWN|null".
        String deployment = name + "|" + type + "|" + additionalInfo;
        m_identityKey = ObjectId.getObjectId(asIdKey + "|" + deployment);
        // The identity key stays the same across server versions; the version key changes with
        // them.
        m_versionKey = ObjectId.getObjectId(asVersionKey + "|" + deployment);
    }

    public ObjectId getIdentityKey() {
        return m_identityKey;
    }

    public ObjectId getVersionKey() {
        return m_versionKey;
    }
}
