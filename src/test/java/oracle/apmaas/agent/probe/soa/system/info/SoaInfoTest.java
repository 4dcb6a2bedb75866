package oracle.apmaas.agent.probe.soa.system.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import oracle.apmaas.agent.instrumentation.actions.APMActionState;
import oracle.apmaas.agent.instrumentation.definition.OperationGenre;
import oracle.apmaas.agent.probe.soa.system.SoaVersion;
import oracle.apmaas.repackaged.com.oracle.diagnostics.instrumentor.instrumentation.LocalHolder;
import oracle.fabric.blocks.BindingType;
import oracle.fabric.blocks.ImplementationType;
import oracle.fabric.common.InvocationContext;
import oracle.fabric.common.NormalizedMessage;
import oracle.fabric.composite.model.ComponentModel;
import oracle.fabric.composite.model.CompositeModel;
import oracle.fabric.composite.model.ReferenceModel;
import oracle.fabric.composite.model.ServiceModel;
import oracle.integration.platform.kernel.FabricMeshUtils;

public class SoaInfoTest {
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

    private static BasicInfo basic(String compositeDN, String targetName, String eventName, boolean isLocal) {
        BasicInfo info = new BasicInfo();
        info.compositeDN = compositeDN;
        info.targetName = targetName;
        info.eventName = eventName;
        info.isLocal = isLocal;
        return info;
    }

    @Test
    public void modelsResolveAgainstTheFabricMesh() {
        CompositeModel composite = new CompositeModel();
        BindingType ws = new BindingType("binding.ws");
        ImplementationType bpel = new ImplementationType("implementation.bpel");
        composite.services.put("orders_ep", new ServiceModel(ws));
        composite.components.put("OrderProcess", new ComponentModel(bpel));
        composite.references.put("Stock", new ReferenceModel(ws));
        FabricMeshUtils.getFabricMesh().putComposite("default/Orders!1.0", composite);

        ModelInfo service = ModelInfo.parse(basic("default/Orders!1.0", "orders_ep", null, false));
        assertTrue(service.isService);
        assertSame(ws, service.bindingType);
        assertSame(bpel, ModelInfo.parse(basic("default/Orders!1.0", "OrderProcess", null, false)).implementationType);
        assertTrue(ModelInfo.parse(basic("default/Orders!1.0", "Stock", null, false)).isReference);
        ModelInfo local = ModelInfo.parse(basic("default/Orders!1.0", "orders_ep", null, true));
        assertTrue(local.isLocal);
        assertEquals("binding.local", local.bindingType.toString());
        ModelInfo event = ModelInfo.parse(basic("default/Orders!1.0", "OrderShipped", "OrderShipped", false));
        assertTrue(event.isEDN);
        assertEquals(OperationGenre.SOA_EDN, event.specialBindingType);
        assertTrue(ModelInfo.parse(basic("default/Unknown!1.0", "x", "evt", false)).isEDN);
        assertFalse(ModelInfo.parse(basic("default/Orders!1.0", "nothing", null, false)).isEDN);
        assertNull(ModelInfo.parse(basic(null, null, "evt", false)).specialBindingType);
    }

    @Test
    public void theInterceptedCallIsReadFromTheHolder() throws Exception {
        NormalizedMessage message = new NormalizedMessage() {
        };
        InvocationContext context = new InvocationContext();
        LocalHolder holder = new LocalHolder("target", Object.class, String.class, String.class.getMethod("length"), message, "x", context);
        InstrumentationInfo info = InstrumentationInfo.parse(holder, new APMActionState());
        assertEquals("target", info.targetObject);
        assertSame(String.class, info.targetClass);
        assertEquals("length", info.targetMethod.getName());
        assertEquals(3, info.params.length);
        assertSame(message, info.normalizedMessage);
        assertSame(context, info.invocationContext);
        assertFalse(SoaVersion.isSOA12);
    }
}
