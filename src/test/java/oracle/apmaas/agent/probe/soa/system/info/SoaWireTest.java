package oracle.apmaas.agent.probe.soa.system.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import oracle.fabric.common.InvocationContext;

public class SoaWireTest {
    @Test
    public void wiresSplitIntoComponentAndService() {
        SoaWire wire = SoaWire.parse("Mediator/svc/op");
        assertEquals("Mediator", wire.componentName);
        assertEquals("svc/op", wire.serviceName);
        assertEquals("Mediator.svc/op", wire.getName("."));
        assertEquals("Mediator", wire.getSimpleName());
        assertEquals("/svc", SoaWire.parse("/svc").getName());
        assertNull(SoaWire.parse("/svc").componentName);
        assertNull(SoaWire.parse(null).getName());
        assertNull(SoaWire.parse(null).getSimpleName());

        InvocationContext.Wire link = new InvocationContext.Wire("Caller/out", "Callee/in");
        assertEquals("Caller/out", SoaWire.parseSource(link, false).getName());
        assertEquals("Callee/in", SoaWire.parseSource(link, true).getName());
        assertEquals("Callee", SoaWire.parseTarget(link, false).toString().split("/")[0]);
        assertEquals("Caller/out", SoaWire.parseTarget(link, true).toString());
    }
}
