/*
 * Tests the Service Bus helpers that keep tracing contexts on transport and router options. Each
 * key holds a stack, and its top is mirrored in the opaque data sent on. It also covers the
 * helpers that read protocols, bindings, request encoding and payload, plus reflective field and
 * method access.
 */
package oracle.apmaas.agent.probe.osb11g.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.junit.Test;

import com.bea.wli.config.Ref;
import com.bea.wli.sb.context.BindingInfo;
import com.bea.wli.sb.pipeline.RouterOptions;
import com.bea.wli.sb.service.Service;
import com.bea.wli.sb.service.ServiceCache;
import com.bea.wli.sb.sources.Source;
import com.bea.wli.sb.transports.RequestMetaData;
import com.bea.wli.sb.transports.TransportOptions;
import com.bea.wli.sb.transports.TransportSender;

public class OsbCommonUtilsTest {
    @Test
    public void contextsStackAndTheirPropagatedCopyFollowsTheTop() {
        TransportOptions options = new TransportOptions();
        // Each set pushes onto the key's stack and copies the new top into the options' opaque
        // data.
        OsbCommonUtils.setContext(options, "ctx", true, "outer");
        OsbCommonUtils.setContext(options, "ctx", true, "inner");
        assertEquals("inner", OsbCommonUtils.getContext(options, "ctx"));
        assertEquals("inner", options.getOpaqueData().get("ctx"));
        // Removing pops the top and puts the value beneath it back into the opaque data; once the
        // stack is empty, get returns null.
        assertEquals("inner", OsbCommonUtils.removeContext(options, "ctx", true));
        assertEquals("outer", options.getOpaqueData().get("ctx"));
        assertEquals("outer", OsbCommonUtils.removeContext(options, "ctx", true));
        assertNull(OsbCommonUtils.getContext(options, "ctx", true));

        // A context that arrived propagated is kept under the one set here.
        TransportOptions received = new TransportOptions();
        received.setOpaqueData(new java.util.HashMap<Object, Object>(Map.of("ctx", "caller")));
        // A value present only in the received opaque data is read when the third argument is
        // true.
        assertEquals("caller", OsbCommonUtils.getContext(received, "ctx", true));
        OsbCommonUtils.setContext(received, "ctx", true, "mine");
        // After pushing and popping a local value, the received value is what remains.
        OsbCommonUtils.removeContext(received, "ctx", true);
        assertEquals("caller", OsbCommonUtils.getContext(received, "ctx"));

        RouterOptions router = new RouterOptions();
        // On router options the copy goes into the transport opaque data.
        OsbCommonUtils.setContext(router, "ctx", true, "routed");
        assertEquals("routed", router.getTransportOpaqueData().get("ctx"));
        assertEquals("routed", OsbCommonUtils.removeContext(router, "ctx"));
        assertNull(OsbCommonUtils.getContext(router, "ctx"));

        Map<Object, Object> map = new java.util.HashMap<Object, Object>();
        OsbCommonUtils.setStackContext(map, "k", 1);
        OsbCommonUtils.setStackContext(map, "k", 2);
        // removeStackContext returns the popped top, and readStackContext returns the new top
        // without removing it. Popping the last value removes the key, leaving the map empty.
        assertEquals(2, OsbCommonUtils.removeStackContext(map, "k"));
        assertEquals(1, OsbCommonUtils.readStackContext(map, "k"));
        OsbCommonUtils.removeStackContext(map, "k");
        assertTrue(map.isEmpty());
    }

    @Test
    public void protocolsBindingsAndPayloadComeFromTheServiceBus() throws Exception {
        Ref proxy = new Ref("Orders/ProxyService");
        // Registers a proxy served over jms with a binary binding for the lookups below.
        ServiceCache.put(proxy, new Service("jms", new BindingInfo(BindingInfo.Type.BINARY)));
        assertTrue(OsbCommonUtils.isJMSProtocol(proxy));
        assertFalse(OsbCommonUtils.isHTTPProtocol(proxy));
        assertTrue(OsbCommonUtils.isSelfSupportedProtocol("JEJB"));
        // An unregistered reference has no protocol.
        assertNull(OsbCommonUtils.getTransportProtocol(new Ref("missing")));
        assertSame(BindingInfo.Type.BINARY, OsbCommonUtils.getBindingType(proxy));

        TransportSender sender = new TransportSender(new RequestMetaData(null), new Source("payload".getBytes("UTF-8")));
        // With null passed to the request metadata, utf-8 is reported, and the stream yields the
        // payload's first byte.
        assertEquals("utf-8", OsbCommonUtils.getRequestEncoding(sender));
        assertEquals('p', OsbCommonUtils.getRequestInputStream(sender).read());
        // Reads a private field by name through reflection.
        assertEquals("x", OsbCommonUtils.getMember(new Object() {
            @SuppressWarnings("unused")
            private final String secret = "x";
        }, "secret"));
        // Calls a no-argument method by name and returns its result; a null target or a missing
        // method gives null.
        assertEquals(Integer.valueOf(1), ReflectionUtil.invokeMethod(new ByteArrayInputStream(new byte[1]), "available"));
        assertNull(ReflectionUtil.invokeMethod(null, "available"));
        assertNull(ReflectionUtil.invokeMethod("text", "missing"));
    }
}
