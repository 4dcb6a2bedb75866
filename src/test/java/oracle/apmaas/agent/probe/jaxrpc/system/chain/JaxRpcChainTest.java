/*
 * Runs a sample handler chain and checks that its inbound, outbound and faulting calls reach the
 * collector linked to one another. It also checks how a target address without a port is resolved.
 */
package oracle.apmaas.agent.probe.jaxrpc.system.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;

import oracle.apmaas.agent.instrumentation.handlers.InvocationInfo;
import oracle.apmaas.common.agentToEngine.base.ObjectId;
import weblogic.wsee.HandlerChainExample;

public class JaxRpcChainTest {
    private static String find(List<String> records, String text) {
        return records.stream().filter(r -> r.contains(text)).findFirst().orElseThrow(() -> new AssertionError(text + " not in " + records));
    }

    @Test
    public void theHostsExchangesReachTheCollector() throws Exception {
        List<String> records = HandlerChainExample.run();
        String inbound = find(records, "Inbound JAXRPC name=Orders.getOrder");
        // The inbound record's id is cut out with a regex so that the outbound record can be
        // checked to name it as caller.
        String id = inbound.replaceAll(".* id=(\\w+) .*", "$1");
        assertTrue(inbound, inbound.contains("caller=" + ObjectId.getObjectId("shop call") + " "));
        assertTrue(inbound, inbound.contains("fault=false deployment=orders file=orders.ear"));
        String outbound = find(records, "Outbound JAXRPC name=Stock.reserve");
        assertTrue(outbound, outbound.contains(" caller=" + id + " "));
        // The callee value is 1, the flow key and the operation key, joined by semicolons.
        assertTrue(outbound, outbound.contains("target=inventory:7001 callee=1;" + ObjectId.getObjectId("shop flow") + ";" + ObjectId.getObjectId("Stock.reserve")));
        String fault = find(records, "Inbound JAXRPC name=Orders.cancelOrder");
        assertTrue(fault, fault.contains("fault=true error=no such order"));
        // Exactly one metric line for the failing operation counts one call and one fault.
        assertEquals(1, records.stream().filter(r -> r.startsWith("metric Inbound JAXRPC Orders.cancelOrder count=1") && r.endsWith("faults=1")).count());
    }

    @Test
    public void anAddressWithoutAPortTakesTheSchemesPort() throws Exception {
        // The method is private, so it is reached by reflection.
        Method setHostPortInfo = JaxRpcChainOutboundHandler.class.getDeclaredMethod("setHostPortInfo", InvocationInfo.class, String.class);
        setHostPortInfo.setAccessible(true);
        InvocationInfo info = new InvocationInfo("JAXRPC");
        // With no port in the https URL, the target port becomes 443.
        setHostPortInfo.invoke(new JaxRpcChainOutboundHandler(), info, "https://inventory/ws/StockPort");
        assertEquals("inventory:443", info.targetHost + ":" + info.targetPort);
    }
}
