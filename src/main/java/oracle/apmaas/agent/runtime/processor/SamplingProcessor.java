/*
 * Buffers the finished operations of each flow under the flow id the handler assigned, in the
 * order they end. Once the handler reports the flow ended, record removes the list and sends one
 * record per operation. shutdown sends the flows still open, so partial flows are not lost. Each
 * record carries the caller id and, when present, the fault, deployment, target and the callee's
 * response context.
 */
package oracle.apmaas.agent.runtime.processor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.apmaas.agent.instrumentation.handlers.InvocationInfo;
import oracle.apmaas.agent.instrumentation.handlers.PropagationInfo;
import oracle.apmaas.agent.runtime.sender.Sender;

/**
 * Gathers the operations of each flow and hands the flow to the sender once its inbound
 * operation has ended.
 */
public class SamplingProcessor {
    private final Sender m_sender;

    private final Map<Long, List<InvocationInfo>> m_flows = new HashMap<Long, List<InvocationInfo>>();

    public SamplingProcessor(Sender sender) {
        m_sender = sender;
    }

    public void record(long flowId, InvocationInfo info, boolean flowEnded) {
        List<InvocationInfo> flow;
        synchronized (this) {
            // The first finished operation of a flow creates its list; operations end before their
            // parents, so the top operation comes last.
            flow = m_flows.computeIfAbsent(flowId, k -> new ArrayList<InvocationInfo>());
            flow.add(info);
            if (!flowEnded) {
                return;
            }
            // Removed under the lock so the list can be described outside it; flow ids come from
            // an increasing counter, so no later record adds to a removed flow.
            m_flows.remove(flowId);
        }
        // Sending outside the lock lets other threads keep recording while the collector is slow.
        m_sender.send(describe(flowId, flow));
    }

    public void shutdown() {
        Map<Long, List<InvocationInfo>> flows;
        synchronized (this) {
            // Copied and cleared under the lock, then sent without it, as in record.
            flows = new HashMap<Long, List<InvocationInfo>>(m_flows);
            m_flows.clear();
        }
        for (Map.Entry<Long, List<InvocationInfo>> flow : flows.entrySet()) {
            m_sender.send(describe(flow.getKey(), flow.getValue()));
        }
    }

    private static List<String> describe(long flowId, List<InvocationInfo> flow) {
        List<String> records = new ArrayList<String>();
        for (InvocationInfo info : flow) {
            PropagationInfo propagation = info.propagationInfoRef;
            StringBuilder sb = new StringBuilder("operation flow=").append(flowId).append(' ').append(info.processingMode).append(' ')
                .append(info.operationGenre).append(" name=").append(info.operationName).append(" id=").append(info.operationId)
                .append(" caller=").append(propagation != null ? propagation.callerId : null).append(" start=").append(info.startTime)
                .append(" durationMs=").append(info.endTime - info.startTime).append(" fault=").append(info.isFault);
            // Error details appear when either field is set; the other then prints as null.
            if (info.faultMessage != null || info.faultClass != null) {
                sb.append(" error=").append(info.faultMessage).append(" exception=").append(info.faultClass);
            }
            if (info.deploymentName != null) {
                sb.append(" deployment=").append(info.deploymentName).append(" file=").append(info.deploymentFileName);
            }
            if (info.targetHost != null) {
                sb.append(" target=").append(info.targetHost).append(':').append(info.targetPort);
            }
            // The response context that setResponsePropagationContext stored links this call to
            // the remote operation.
            if (propagation != null && propagation.responseContext != null) {
                sb.append(" callee=").append(propagation.responseContext);
            }
            records.add(sb.toString());
        }
        return records;
    }
}
