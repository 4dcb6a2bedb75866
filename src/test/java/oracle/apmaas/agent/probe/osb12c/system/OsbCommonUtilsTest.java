package oracle.apmaas.agent.probe.osb12c.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import javax.naming.Context;

import org.junit.Test;

import com.bea.wli.config.Ref;
import com.bea.wli.sb.context.BindingInfo;
import com.bea.wli.sb.service.Service;
import com.bea.wli.sb.service.ServiceCache;
import com.bea.wli.sb.services.ServicesManager;
import com.bea.wli.sb.services.dispatcher.DispatchContext;
import com.bea.wli.sb.services.dispatcher.DispatchOptions;
import com.bea.wli.sb.services.dispatcher.callback.CallbackOptions;
import com.bea.wli.sb.services.metadata.ServiceMetadata;
import com.bea.wli.sb.sources.Source;
import com.bea.wli.sb.transports.RequestMetaData;
import com.bea.wli.sb.transports.TransportSender;
import weblogic.jndi.WLInitialContextFactory;

public class OsbCommonUtilsTest {
    @Test
    @SuppressWarnings("unchecked")
    public void dispatchContextsLiveInTheInnermostOptions() {
        DispatchOptions options = new DispatchOptions();
        Map<Object, Object> inner = new java.util.HashMap<Object, Object>();
        options.getOptions().put("_InboundDispatchOptions", inner);
        DispatchContext context = new DispatchContext(options, null);
        options.getOpaqueData().put("ctx", "caller");
        OsbCommonUtils.setContext(context, "ctx", true, "mine");
        assertEquals("mine", OsbCommonUtils.getContext(context, "ctx"));
        assertTrue(inner.containsKey("ctx"));
        assertEquals("mine", OsbCommonUtils.removeContext(context, "ctx", true));
        assertEquals("caller", OsbCommonUtils.getContext(context, "ctx", true));

        CallbackOptions callback = new CallbackOptions();
        OsbCommonUtils.setCallbackContext(callback, "cb", 1);
        OsbCommonUtils.setCallbackContext(callback, "cb", 2);
        assertEquals(2, OsbCommonUtils.getCallbackContext(callback, "cb"));
        OsbCommonUtils.removeCallbackContext(callback, "cb");
        OsbCommonUtils.removeCallbackContext(callback, "cb");
        assertNull(OsbCommonUtils.getCallbackContext(callback, "cb"));

        // A dispatch that carries no opaque data still keeps the context.
        DispatchContext bare = new DispatchContext(new DispatchOptions() {
            @Override
            public Map getOpaqueData() {
                return null;
            }
        }, null);
        OsbCommonUtils.setContext(bare, "ctx", true, "mine");
        assertEquals("mine", OsbCommonUtils.getContext(bare, "ctx", true));
    }

    @Test
    public void servicesPayloadsAndTheServerVersion() throws Exception {
        Ref business = new Ref("Stock/BusinessService");
        ServiceCache.put(business, new Service("http", null));
        ServicesManager.get().putServiceMetadata(business,
            new ServiceMetadata(new BindingInfo(BindingInfo.Type.SOAP), new BindingInfo(BindingInfo.Type.BINARY)));
        assertTrue(OsbCommonUtils.isHTTPProtocol(business));
        assertEquals(BindingInfo.Type.SOAP, OsbCommonUtils.getBindingType(business));
        assertEquals(BindingInfo.Type.BINARY, OsbCommonUtils.getResponseBindingInfo(business).getType());
        assertNull(OsbCommonUtils.getService(null));

        DispatchContext context = new DispatchContext(new DispatchOptions(),
            new TransportSender(new RequestMetaData("UTF-16"), new Source("<a/>".getBytes("UTF-16"))));
        assertEquals("<a/>", OsbCommonUtils.getOriginalPayload(context, business));

        assertEquals("12.2.1.4.0", OsbCommonUtils.parserServerInfoString("WebLogic Server 12.2.1.4.0 Thu Sep 12 04:04:29 GMT 2019 1974621"));
        assertEquals("10.3.6.0", OsbCommonUtils.parserServerInfoString("WebLogic Server Temporary Patch for 1 WebLogic Server 10.3.6.0 Fri Nov 22 2013"));
        assertEquals("11.1", OsbCommonUtils.parserServerInfoString("WebLogic/11.1"));
        assertEquals("", OsbCommonUtils.parserServerInfoString("WebLogic"));

        // A server whose version cannot be read is not taken for 12c, and is asked again later.
        System.clearProperty("weblogic.stub.version");
        assertFalse(OsbCommonUtils.isWeblogic12());
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, WLInitialContextFactory.class.getName());
        System.setProperty("weblogic.stub.version", "WebLogic Server 12.2.1.4.0 Thu Sep 12 04:04:29 GMT 2019 1974621");
        assertTrue(OsbCommonUtils.isWeblogic12());
    }
}
