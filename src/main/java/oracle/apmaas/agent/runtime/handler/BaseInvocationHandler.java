/*
 * Turns start and end calls for inbound and outbound operations into a per-thread stack of open
 * operations and a flow id, and attaches to each operation the propagation data that links it to
 * its caller and to the flow's start. An inbound start takes the caller context that an earlier
 * setPropagationContext stored, or else begins a new flow; an outbound start inherits from the
 * innermost open operation. Each end removes the operation and records it with the processors of
 * the thread's agent instance. An inbound end also builds a response context, and
 * getPropagationContext serializes the open outbound call for its callee. Starts and ends must
 * pair on the same thread.
 */
package oracle.apmaas.agent.runtime.handler;

import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.apmaas.agent.instrumentation.Trace;
import oracle.apmaas.agent.instrumentation.handlers.InvocationHandler;
import oracle.apmaas.agent.instrumentation.handlers.InvocationInfo;
import oracle.apmaas.agent.instrumentation.handlers.ProcessingMode;
import oracle.apmaas.agent.instrumentation.handlers.PropagationInfo;
import oracle.apmaas.agent.runtime.context.SingletonManager;
import oracle.apmaas.agent.runtime.processor.MetricProcessor;
import oracle.apmaas.agent.runtime.processor.SamplingProcessor;
import oracle.apmaas.common.agentToEngine.base.ObjectId;

/**
 * Builds the flow of operations of each thread and hands every finished operation to the
 * processors of the thread's agent instance. The flow state belongs to the thread, so every
 * handler instance sees the same flow.
 */
public class BaseInvocationHandler implements InvocationHandler {
    private static final Logger LOGGER = Trace.getLogger(Trace.FunctionalArea.HANDLER);

    /**
     * Shared by all threads; a new id is drawn whenever a thread's stack goes from empty to one
     * operation, so each top-level flow gets its own.
     */
    private static final AtomicLong s_flowIds = new AtomicLong();

    private static final SecureRandom s_random = new SecureRandom();

    /**
     * The stack of open operations, innermost at the head, plus the caller context waiting for the
     * next inbound start, the response context waiting to be read, and the last ended outbound
     * call waiting for its callee's response.
     */
    private static final class FlowState {
        long flowId;

        final ArrayDeque<InvocationInfo> open = new ArrayDeque<InvocationInfo>();

        PropagationInfo callerContext;

        String responseContext;

        InvocationInfo lastOutbound;
    }

    private static final ThreadLocal<FlowState> s_state = ThreadLocal.withInitial(FlowState::new);

    @Override
    public void handleInboundStart(InvocationInfo info) {
        if (info == null) {
            return;
        }
        FlowState state = s_state.get();
        PropagationInfo propagation = state.callerContext;
        // The stored caller context serves one inbound start only; clearing it keeps a later
        // inbound start on this thread from joining the same remote flow.
        state.callerContext = null;
        SingletonManager.PerInstanceCache cache = SingletonManager.getInstanceCache();
        // No caller context means this server starts the flow: a random flow start id and the
        // unknown caller id.
        if (propagation == null) {
            propagation = new PropagationInfo();
            propagation.globalStartId = newId();
            propagation.callerId = ObjectId.UNKNOWN_OPERATION_ID;
            propagation.serverId = cache != null ? cache.agentIdKey : null;
            propagation.tenantId = cache != null ? cache.tenantId : null;
        }
        start(state, info, ProcessingMode.Inbound, propagation);
        // Done after start because start fills in a missing operation id; a caller context that
        // already named a request type keeps it.
        if (propagation.requestTypeId == null) {
            propagation.requestTypeId = info.operationId;
        }
    }

    @Override
    public void handleOutboundStart(InvocationInfo info) {
        if (info == null) {
            return;
        }
        FlowState state = s_state.get();
        InvocationInfo parent = state.open.peek();
        SingletonManager.PerInstanceCache cache = SingletonManager.getInstanceCache();
        PropagationInfo propagation = new PropagationInfo();
        // An outbound call inside an open operation continues that operation's flow, request type
        // and global seed; with none open it starts a flow of its own.
        if (parent != null) {
            parent.madeOutboundCalls = true;
            propagation.globalStartId = parent.propagationInfoRef.globalStartId;
            propagation.requestTypeId = parent.propagationInfoRef.requestTypeId;
            propagation.instanceGlobalSeedValue = parent.propagationInfoRef.instanceGlobalSeedValue;
        } else {
            propagation.globalStartId = newId();
        }
        start(state, info, ProcessingMode.Outbound, propagation);
        // The caller is the parent's operation id, or the unknown id when this call is the first
        // operation on the thread.
        propagation.callerId = parent != null ? parent.operationId : ObjectId.UNKNOWN_OPERATION_ID;
        propagation.serverId = cache != null ? cache.agentIdKey : null;
        propagation.tenantId = cache != null ? cache.tenantId : null;
        propagation.instanceLocalSeedValue = info.instanceLocalSeedValueOverride;
        propagation.isAsynchronous = info.isAsynchronousCall;
    }

    private static void start(FlowState state, InvocationInfo info, ProcessingMode mode, PropagationInfo propagation) {
        // An empty stack means a new flow on this thread; nested starts share the current flowId.
        if (state.open.isEmpty()) {
            state.flowId = s_flowIds.incrementAndGet();
        }
        info.processingMode = mode;
        // An override above zero replaces the clock, so callers can report a time measured
        // elsewhere; end treats endTime the same way.
        info.startTime = info.startTimeOverride > 0 ? info.startTimeOverride : System.currentTimeMillis();
        // A missing id comes from the client's id, or else from the SHA-1 digest of genre and name
        // joined by a colon, so operations with equal genre and name share one id.
        if (info.operationId == null) {
            info.operationId = info.clientGeneratedOperationId != null ? info.clientGeneratedOperationId
                : ObjectId.getObjectId(info.operationGenre + ":" + info.operationName);
        }
        info.propagationInfoRef = propagation;
        info.processedStart = true;
        // push puts the operation at the head, where peek finds it as the current parent.
        state.open.push(info);
    }

    @Override
    public void handleInboundEnd(InvocationInfo info) {
        FlowState state = end(info);
        if (state != null) {
            // The response gives the caller this server's operation id and server id within the
            // same flow; it waits in the state until getResponsePropagationContext reads it.
            PropagationInfo response = new PropagationInfo();
            response.globalStartId = info.propagationInfoRef.globalStartId;
            response.callerId = info.operationId;
            SingletonManager.PerInstanceCache cache = SingletonManager.getInstanceCache();
            response.serverId = cache != null ? cache.agentIdKey : null;
            // Always the V1 form, which carries only flow start, caller and server.
            state.responseContext = PropagationContextProcessor.serializePropagationContext(response, true);
        }
    }

    @Override
    public void handleOutboundEnd(InvocationInfo info) {
        FlowState state = end(info);
        if (state != null) {
            // Remembered so that a response context reported after the call ended can still be
            // attached to it.
            state.lastOutbound = info;
        }
    }

    /**
     * Ends an operation that was started and hands it on; null when there was nothing to end.
     */
    private static FlowState end(InvocationInfo info) {
        FlowState state = s_state.get();
        // removeFirstOccurrence accepts ends out of order and ignores an info that was never
        // started or has already ended, so a second end records nothing.
        if (info == null || !state.open.removeFirstOccurrence(info)) {
            return null;
        }
        info.endTime = info.endTimeOverride > 0 ? info.endTimeOverride : System.currentTimeMillis();
        MetricProcessor metrics = SingletonManager.getMetricProcessor();
        SamplingProcessor sampling = SingletonManager.getSamplingProcessor();
        // Both processors are needed; without them the operation is only logged, although it has
        // already left the stack.
        if (metrics != null && sampling != null) {
            metrics.record(info);
            // The flow is complete when the stack is empty after this removal; the sampling
            // processor then sends the whole flow.
            sampling.record(state.flowId, info, state.open.isEmpty());
        } else {
            LOGGER.log(Level.FINE, "No agent instance has been started; the operation is dropped: " + info);
        }
        return state;
    }

    @Override
    public String getPropagationContext() {
        return outboundContext(false);
    }

    @Override
    public String getPropagationContextV1() {
        return outboundContext(true);
    }

    private static String outboundContext(boolean v1) {
        InvocationInfo current = s_state.get().open.peek();
        // Only an open outbound call has a callee to hand context to; with an inbound operation or
        // nothing open, this returns null.
        if (current == null || current.processingMode != ProcessingMode.Outbound) {
            return null;
        }
        PropagationInfo propagation = current.propagationInfoRef;
        PropagationInfo callee = new PropagationInfo();
        callee.globalStartId = propagation.globalStartId;
        // The callee's caller is this outbound call, not the operation that made it.
        callee.callerId = current.operationId;
        callee.requestTypeId = propagation.requestTypeId;
        callee.serverId = propagation.serverId;
        callee.tenantId = propagation.tenantId;
        callee.instanceLocalSeedValue = propagation.instanceLocalSeedValue;
        callee.instanceGlobalSeedValue = propagation.instanceGlobalSeedValue;
        callee.isAsynchronous = propagation.isAsynchronous;
        return PropagationContextProcessor.serializePropagationContext(callee, v1);
    }

    @Override
    public void setPropagationContext(String context) {
        setCallerContext(context);
    }

    @Override
    public void setPropagationContextV1(String context) {
        // Both setters parse alike; the deserializer tells the two forms apart by their leading
        // version field.
        setCallerContext(context);
    }

    private static void setCallerContext(String context) {
        try {
            // A malformed context is logged and dropped, leaving any earlier stored context in
            // place; a null context throws NullPointerException in trim, which is caught here as
            // well.
            s_state.get().callerContext = PropagationContextProcessor.deserializePropagationContext(context);
        } catch (RuntimeException e) {
            LOGGER.log(Level.FINE, "Ignored the propagation context " + context, e);
        }
    }

    @Override
    public void setPropagationContext(PropagationInfo info) {
        s_state.get().callerContext = info;
    }

    @Override
    public String getResponsePropagationContext() {
        FlowState state = s_state.get();
        String context = state.responseContext;
        // Cleared on read, so each response context is handed out once.
        state.responseContext = null;
        return context;
    }

    @Override
    public void setResponsePropagationContext(String context) {
        FlowState state = s_state.get();
        // Applies only to the most recently ended outbound call, and only once; a response that
        // arrives with no ended outbound call is dropped.
        if (state.lastOutbound != null) {
            state.lastOutbound.propagationInfoRef.responseContext = context;
            state.lastOutbound = null;
        }
    }

    @Override
    public void resetOperationId(InvocationInfo info, Object oldOperationId, Object newOperationId) {
        info.operationId = newOperationId;
        PropagationInfo propagation = info.propagationInfoRef;
        // When the renamed operation had given the flow its request type, the request type follows
        // the rename; any other request type stays.
        if (propagation != null && oldOperationId != null && oldOperationId.equals(propagation.requestTypeId)) {
            propagation.requestTypeId = newOperationId;
        }
    }

    private static ObjectId newId() {
        // Random ids keep independently started flows from sharing a start id in practice; the one
        // SecureRandom is shared by all threads.
        byte[] bytes = new byte[ObjectId.LENGTH];
        s_random.nextBytes(bytes);
        return new ObjectId(bytes);
    }
}
