package oracle.apmaas.agent.runtime.handler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

import oracle.apmaas.agent.instrumentation.handlers.InvocationInfo;
import oracle.apmaas.agent.instrumentation.handlers.PropagationInfo;
import oracle.apmaas.common.agentToEngine.base.ObjectId;
import oracle.apmaas.common.utility.cache.LruCache;

public class PropagationContextTest {
    private final BaseInvocationHandler handler = new BaseInvocationHandler();

    @Test
    public void aCallerContextReachesTheCalleeInBothForms() {
        InvocationInfo caller = new InvocationInfo("HTTP");
        caller.operationName = "checkout";
        handler.handleInboundStart(caller);
        InvocationInfo call = new InvocationInfo("HTTP_CLIENT");
        call.operationName = "http://pay/charge";
        call.instanceLocalSeedValueOverride = new byte[] { 1, 2 };
        handler.handleOutboundStart(call);
        assertTrue(caller.madeOutboundCalls);
        String current = handler.getPropagationContext();
        String v1 = handler.getPropagationContextV1();

        PropagationInfo read = PropagationContextProcessor.deserializePropagationContext(current);
        assertEquals(caller.propagationInfoRef.globalStartId, read.globalStartId);
        assertEquals(call.operationId, read.callerId);
        assertEquals(caller.operationId, read.requestTypeId);
        assertArrayEquals(new byte[] { 1, 2 }, read.instanceLocalSeedValue);
        assertFalse(read.isV1Compatible);
        assertEquals(current, PropagationContextProcessor.serializePropagationContext(read, false));
        PropagationInfo readV1 = PropagationContextProcessor.deserializePropagationContext(v1);
        assertTrue(readV1.isV1Compatible);
        assertEquals(call.operationId, readV1.callerId);
        assertNull(readV1.requestTypeId);

        // The callee, here on the same thread, takes the caller's context and answers with its ids.
        handler.setPropagationContextV1(v1);
        InvocationInfo callee = new InvocationInfo("JAXRPC");
        callee.operationName = "Payments.charge";
        handler.handleInboundStart(callee);
        assertEquals(call.operationId, callee.propagationInfoRef.callerId);
        assertEquals(caller.propagationInfoRef.globalStartId, callee.propagationInfoRef.globalStartId);
        assertNull(handler.getPropagationContext());
        handler.handleInboundEnd(callee);
        String response = handler.getResponsePropagationContext();
        assertEquals(callee.operationId, PropagationContextProcessor.deserializePropagationContext(response).callerId);

        handler.handleOutboundEnd(call);
        handler.setResponsePropagationContext(response);
        assertEquals(response, call.propagationInfoRef.responseContext);
        handler.handleInboundEnd(caller);
        assertTrue(caller.endTime >= caller.startTime);

        handler.setPropagationContext("garbage");
        InvocationInfo fresh = new InvocationInfo("HTTP");
        handler.handleInboundStart(fresh);
        assertEquals(ObjectId.UNKNOWN_OPERATION_ID, fresh.propagationInfoRef.callerId);
        handler.handleInboundEnd(fresh);
    }

    @Test
    public void keysAreTwentyBytesOnTheWire() throws Exception {
        ObjectId id = ObjectId.getObjectId("request100_1.php");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PropagationContextProcessor.writeKey(new DataOutputStream(bytes), id);
        PropagationContextProcessor.writeKey(new DataOutputStream(bytes), null);
        assertEquals(40, bytes.size());
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals(id, PropagationContextProcessor.readKey(in));
        assertEquals(ObjectId.UNKNOWN_OPERATION_ID, PropagationContextProcessor.readKey(in));
    }

    @Test
    public void theLeastRecentlyUsedEntryGoesFirst() {
        LruCache<String, Integer> cache = new LruCache<String, Integer>("test", 2);
        cache.put("a", 1);
        cache.put("b", 2);
        assertEquals(Integer.valueOf(1), cache.get("a"));
        cache.put("c", 3);
        assertNull(cache.get("b"));
        assertEquals(Integer.valueOf(1), cache.get("a"));
        assertEquals(Integer.valueOf(3), cache.get("c"));
    }
}
