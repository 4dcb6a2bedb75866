/*
 * Stands in for a JVM context so the agent runtime can start, run and stop on behalf of one
 * daemon. startup fills a property map with names derived from the daemon and host, signals the
 * agent to start, waits on a barrier, then marks itself initialized unless startup failed.
 * computeKeys afterwards copies deployment, server, tenant and agent keys from the per-instance
 * cache into public fields. startup, shutdown, isReceiverAvailable and computeKeys each install
 * this object as the simulator context for their duration and remove it in a finally block.
 */
package oracle.apmaas.agent.probe.daemon.system;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import oracle.apmaas.agent.instrumentation.AgentSignalSender;
import oracle.apmaas.agent.instrumentation.GlobalDefinitions;
import oracle.apmaas.agent.instrumentation.simulator.IJVMContext;
import oracle.apmaas.agent.runtime.context.SingletonManager;
import oracle.apmaas.agent.runtime.context.StartupStatus;
import oracle.apmaas.common.agentToEngine.base.ObjectId;
import oracle.apmaas.common.agentToEngine.discovery.DeploymentInfo;
import oracle.apmaas.common.agentToEngine.discovery.DeploymentTypeEnum;
import oracle.apmaas.common.utility.StringUtil;

public class DaemonAgentInstance implements IJVMContext {
    public static final DaemonAgentInstance s_agentInstance = new DaemonAgentInstance();

    private boolean _initialized = false;

    /**
     * Holds string values and object references in one map; getPropertyValue returns toString() of
     * whatever is stored.
     */
    private Map<String, Object> _properties = new HashMap<String, Object>();

    private String _hostname;

    public final String _deploymentName = "ProbeExt";

    public final DeploymentTypeEnum _deploymentType = DeploymentTypeEnum.UNKNOWN;

    public final String _deploymentTypeString = "UNKNOWN";

    public final String _deploymentFileName = "UNKNOWN.UNKNOWN";

    public String _additionalDeploymentInfo;

    public ObjectId _deploymentIdKey;

    public ObjectId _deploymentVersionKey;

    public ObjectId _asIdKey;

    public ObjectId _asVersionKey;

    public ObjectId _agentId;

    public byte[] _tenantId;

    public void setPropertyValue(String propertyName, String value) {
        _properties.put(propertyName, value);
    }

    public void setPropertyReference(String propertyName, Object value) {
        _properties.put(propertyName, value);
    }

    public Object getPropertyReference(String propertyName) {
        return _properties.get(propertyName);
    }

    /**
     * A stored value wins; otherwise the JVM system property of the same name is returned, or null
     * if neither exists.
     */
    public String getPropertyValue(String propertyName) {
        Object value = _properties.get(propertyName);
        if (value != null) return value.toString();
        return System.getProperty(propertyName);
    }

    public void startup(JavaDaemon daemon) {
        try {
            GlobalDefinitions.setSimulatorJVMContext(this);

            // After a successful start a repeat call only installs and removes the context; after
            // a failure it runs the whole sequence again.
            if (! _initialized) {
                DaemonContainerInformation containerInfo = new DaemonContainerInformation(daemon.getName());
                setPropertyReference("oracle.apmaas.agent.container.instance", containerInfo);

                _hostname = containerInfo.getBaseAddressLocation();
                // For host box1 and daemon name php this gives box1-phpDaemon.
                String serverName = _hostname + "-" + containerInfo.getFriendlyName();

                // Use the thread context class loader unless a base directory is configured
                if (GlobalDefinitions.getProperty("oracle.apmaas.agent.classloader.baseDir") == null) {
                    setPropertyValue("oracle.apmaas.agent.classloader.useThreadCL", "true");
                }

                setPropertyValue("oracle.apmaas.agent.serverName", serverName);

                setPropertyValue("APM Java AS Agent", daemon.getName());

                setPropertyValue("displayName", DaemonGlobal.getHost() + ":" + daemon.getName());
                setPropertyValue("entityName", DaemonGlobal.getHost() + ":" + daemon.getName());
                setPropertyValue("entityType", daemon.getType());

                // Two parties, so await returns only after one other thread, which receives the
                // barrier through signalAgentStartup, also reaches it.
                final CyclicBarrier barrier = new CyclicBarrier(2);

                // Get AgentInstance signaled
                AgentSignalSender.signalAgentStartup(barrier);

                try {
                    // A 120-second timeout, an interruption or a broken barrier all land in the
                    // catch and leave the instance uninitialized.
                    barrier.await(120L, TimeUnit.SECONDS);
                } catch (Exception e) {
                    DaemonGlobal.println("AgentInstance initialization failed due to " + e.getMessage());
                    _initialized = false;
                    return;
                }

                // Check that the container has been fully initialized
                SingletonManager.PerInstanceCache pic = SingletonManager.getInstanceCache();
                // A null cache or a Failed status counts as failure; any other status, including
                // transport warnings, counts as success.
                if (pic != null && pic.startupStatus != StartupStatus.Failed) {
                    DaemonGlobal.println("Daemon Agent Instance " + serverName + " has been initialized.");
                    _initialized = true;
                } else {
                    DaemonGlobal.println("Daemon Agent Instance " + serverName + " failed to successfully initialize - StartupStatus = " + (pic != null ? pic.startupStatus : "-"));
                    _initialized = false;
                }
            }
        } finally {
            // Runs on every exit, including the early return after a barrier failure.
            GlobalDefinitions.removeSimulatorJVMContext();
        }
    }

    public void shutdown() {
        try {
            GlobalDefinitions.setSimulatorJVMContext(this);

            // Stops the metric, sampling and sender processors in that order only after a
            // successful start, so a second call does nothing.
            if (_initialized) {
                SingletonManager.getMetricProcessor().shutdown();
                SingletonManager.getSamplingProcessor().shutdown();
                SingletonManager.getSender().shutdown();
                _initialized = false;
            }
        } finally {
            GlobalDefinitions.removeSimulatorJVMContext();
        }
    }

    public boolean isInitialized() {
        return _initialized;
    }

    public boolean isReceiverAvailable() {
        try {
            GlobalDefinitions.setSimulatorJVMContext(this);
            // Dereferences the instance cache without a null check, so this needs a successful
            // startup; TransportWarnings and Failed report unavailable, any other status
            // available.
            StartupStatus status = SingletonManager.getInstanceCache().startupStatus;
            return (status != StartupStatus.TransportWarnings && status != StartupStatus.Failed);
        } finally {
            GlobalDefinitions.removeSimulatorJVMContext();
        }
    }

    /**
     * Call after a successful startup, since the instance cache is used without a null check. The
     * deployment keys come from a DeploymentInfo built from the server keys, the fixed name
     * ProbeExt, the UNKNOWN type and the text "ProbeExt on <host>".
     */
    public void computeKeys() {
        try {
            GlobalDefinitions.setSimulatorJVMContext(this);

            SingletonManager.PerInstanceCache pic = SingletonManager.getInstanceCache();
            _additionalDeploymentInfo = _deploymentName + " on " + _hostname;

            DeploymentInfo deploymentInfo = new DeploymentInfo(pic.asIdKey, pic.asVersionKey, _deploymentName, _deploymentType, _additionalDeploymentInfo);
            _deploymentVersionKey = deploymentInfo.getVersionKey();
            _deploymentIdKey = deploymentInfo.getIdentityKey();

            _asIdKey = pic.asIdKey;
            _asVersionKey = pic.asVersionKey;

            _tenantId = pic.tenantId;
            _agentId = pic.agentIdKey;

            DaemonGlobal.verbose("Daemon agent properties: " +
                "\n  deployId=" + _deploymentIdKey +
                "\n  deploymentVerKey=" + _deploymentVersionKey +
                "\n  asIdKey=" + _asIdKey +
                "\n  asVersionKey=" + _asVersionKey +
                "\n  tenantId=" + StringUtil.toHexString(_tenantId) +
                "\n  agentId=" + _agentId);

        } finally {
            GlobalDefinitions.removeSimulatorJVMContext();
        }
    }
}
