package oracle.apmaas.agent.probe.jsp.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.Test;

import oracle.apmaas.agent.instrumentation.AgentSignalSender;
import oracle.apmaas.agent.instrumentation.GlobalDefinitions;
import oracle.apmaas.agent.runtime.context.SingletonManager;
import oracle.apmaas.collector.CollectorStandIn;

public class JspInjectionTest {
    @Test
    public void injectionPointsAreFoundAcrossChunksWithinTheSearchLimit() {
        // Matching state carries over between calls, so a tag split across two chunks is still
        // found.
        InjectionInfo head = new InjectionInfo("after_head,EOF");
        byte[] first = "<html><HEAD><title>t</title></HE".getBytes(StandardCharsets.ISO_8859_1);
        byte[] second = "AD><body>".getBytes(StandardCharsets.ISO_8859_1);
        // The first chunk ends inside the tag and the second completes it; 3 is the index just
        // past AD>.
        assertEquals(-1, head.findInjectionPoint(first, 0, first.length));
        assertEquals(3, head.findInjectionPoint(second, 0, second.length));
        assertSame(InjectionLocation.after_tag, head.getInjectionLocation());
        // Once a point has been found, later chunks report none.
        assertEquals(-1, head.findInjectionPoint(second, 0, second.length));

        InjectionInfo script = new InjectionInfo("after_body, before_script");
        char[] page = "<p>x</p><scripts><script src='a.js'>".toCharArray();
        // <scripts> at 8 does not match. <script begins at 17, and the returned 24 is the index
        // just past its seven characters.
        assertEquals(24, script.findInjectionPoint(page, 2, page.length - 2));
        assertSame(InjectionLocation.before_script, script.getInjectionLocation());
        // recycle resets the location, and feeding characters one at a time finds the script start
        // again.
        script.recycle();
        assertSame(InjectionLocation.unknown, script.getInjectionLocation());
        for (char c : "<script>".toCharArray()) {
            script.findInjectionPoint(c);
        }
        assertSame(InjectionLocation.before_script, script.getInjectionLocation());
        // A script tag followed by a line end is one injection point, not one per white space.
        LocationFinder finder = new LocationFinder("before_script");
        int matches = 0;
        for (char c : "<script\r\n  src='a.js'>".toCharArray()) {
            matches += finder.matchChar(c) ? 1 : 0;
        }
        assertEquals(1, matches);

        InjectionInfo limited = new InjectionInfo("after_head");
        // The filler leaves 3 bytes before HEAD_SEARCH_LIMIT, too few for the 7-byte tag, so the
        // tag is not found.
        byte[] filler = new byte[limited.HEAD_SEARCH_LIMIT - 3];
        assertEquals(-1, limited.findInjectionPoint(filler, 0, filler.length));
        byte[] tail = "</head>".getBytes(StandardCharsets.ISO_8859_1);
        assertEquals(-1, limited.findInjectionPoint(tail, 0, tail.length));
        assertFalse(InjectionInfo.supportEOF());
    }

    @Test
    public void observationSettingsAndTagSearch() {
        // Each config string becomes a number in text form, and an empty one gives 0.
        assertEquals("29", JspCommon.parseBrowserConfig("ajax:off, click"));
        assertEquals("0", JspCommon.parseBrowserConfig(""));
        assertEquals("31", JspCommon.parseBrowserConfig("*:on,unknown:off"));
        // The * group sets the default apmeum.obs and named browser groups go under
        // apmeum.typeobs. The nameless (x) group and the unclosed firefox group produce nothing.
        assertEquals("apmeum.obs=31;apmeum.typeobs || (apmeum.typeobs={});apmeum.obs=29;apmeum.typeobs.chrome=30;",
            JspCommon.getObservationSetting(" *(ajax:off,event:off,event), chrome(pageview:false) (x) firefox(click"));
        byte[] page = "<html></Head>".getBytes(StandardCharsets.ISO_8859_1);
        // findEitherOne returns the start of the tag found, 6 here; ending the range one byte
        // early cuts the tag off.
        assertEquals(6, JspCommon.findEitherOne(page, 0, page.length, JspCommon.HEAD_END_TAG1, JspCommon.HEAD_END_TAG2));
        assertEquals(-1, JspCommon.findEitherOne(page, 0, page.length - 1, JspCommon.HEAD_END_TAG1, JspCommon.HEAD_END_TAG2));
        // Replacing the second tag shows that the match came from it, since the first alone finds
        // nothing.
        assertEquals(-1, JspCommon.findEitherOne(page, 0, page.length, JspCommon.HEAD_END_TAG1, new byte[1]));
        char[] chars = "ab</HEAD>".toCharArray();
        // The char version behaves the same way, returning the tag's start at 2.
        assertEquals(2, JspCommon.findEitherOne(chars, 0, chars.length, "</HEAD>".toCharArray(), "</head>".toCharArray()));
    }

    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about ten seconds, until the supplier gives a non-null
        // value.
        for (int i = 0; i < 200; i++) {
            T result = value.get();
            if (result != null) {
                return result;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void theInjectionTypeSwitchesAtRunTime() throws Exception {
        CollectorStandIn collector = new CollectorStandIn(0);
        collector.start();
        String collectorUrl = "http://localhost:" + collector.getPort();
        System.setProperty(AgentSignalSender.COLLECTOR_URL, collectorUrl);
        // The tenant is later expected in the script as apmeum.customerId.
        System.setProperty("oracle.apmaas.agent.tenant", "acme");
        CyclicBarrier barrier = new CyclicBarrier(2);
        // The barrier has two parties. The await returns once the startup side also reaches it, or
        // fails after 30 seconds, before the agent ids are read from the singleton cache.
        AgentSignalSender.signalAgentStartup(barrier);
        barrier.await(30, TimeUnit.SECONDS);
        String agentId = SingletonManager.getInstanceCache().agentIdKey.toString();
        String versionKey = SingletonManager.getInstanceCache().asVersionKey.toString();

        List<String> messages = Collections.synchronizedList(new ArrayList<String>());
        // Captures the JSP logger's messages so that the rejection of a bad injection type can be
        // checked.
        JspCommon.getLogger().addHandler(new Handler() {
            public void publish(LogRecord record) {
                messages.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        // The default type is correlation, which injects no script.
        assertEquals("correlation", JspCommon.getInjectionType());
        assertNull(JspCommon.getInjectedJSForContentType("text/html"));

        GlobalDefinitions.setProperty(JspConstants.SYSPROP_INJECTION_TYPE, "full");
        // The new script is awaited because it may not be ready right after the property changes.
        String full = await(() -> JspCommon.getWideInjectedJSForContentType("text/html; charset=UTF-8"));
        assertTrue(full, full.startsWith("<script type='text/javascript' charset='UTF-8' crossorigin='anonymous'>"));
        // The script carries the tenant, the agent id, the version key and the collector URL with
        // a trailing ?.
        assertTrue(full, full.contains("apmeum.customerId='acme';apmeum.agentId='" + agentId + "';apmeum.agentVersionKey='" + versionKey
            + "';apmeum.baseCollectorUrl='" + collectorUrl + "?';"));
        assertTrue(full, full.contains("apmeum.libInited = true;"));
        // The byte form equals the wide string encoded as UTF-8.
        assertArrayEquals(full.getBytes(StandardCharsets.UTF_8), JspCommon.getInjectedJSForContentType("text/html; charset=UTF-8"));
        assertTrue(JspCommon.isBrowserAgentOn());

        GlobalDefinitions.setProperty(JspConstants.SYSPROP_INJECTION_TYPE, "sideways");
        // An unknown type is logged and the previous type stays.
        assertTrue(messages.toString(), messages.contains("Bad injection type: sideways, no update is done; keep to use old injection: full"));
        assertEquals("full", JspCommon.getInjectionType());

        GlobalDefinitions.setProperty(JspConstants.SYSPROP_INJECTION_TYPE, "reference");
        String reference = await(() -> JspCommon.getWideInjectedJSForContentType("application/xhtml", InjectionLocation.before_script));
        // With reference, the script is loaded from the collector's staticlib path.
        assertTrue(reference, reference.endsWith("<script src='" + collectorUrl + "/staticlib/apmeum.js' async='async' crossorigin='anonymous'></script>"));
        String dynamic = JspCommon.getDynamicInjectedJS("s1", "op1", 200, InjectionLocation.before_script);
        assertTrue(dynamic, dynamic.contains("apmeum.sid='s1';apmeum.operationId='op1';apmeum.statusCode='200';apmeum.obs=31;"));
        // For before_script, the dynamic part ends with an opening <script.
        assertTrue(dynamic, dynamic.endsWith("apmeum.connectionCount=3;apmeum.connectionTimeout=2000;apmeum.rewriteRules=0;apmeum.dynamicInited=true;}());</script><script"));

        GlobalDefinitions.setProperty(JspConstants.SYSPROP_INJECTION_TYPE, "correlation");
        // Back on correlation, neither form of lookup returns a script, and the browser agent
        // reports off.
        assertNull(JspCommon.getInjectedJSForContentType("text/html"));
        assertNull(JspCommon.getInjectedJSForContentType("text/html", InjectionLocation.before_script));
        assertFalse(JspCommon.isBrowserAgentOn());
        // Clears the property and stops the collector so that they do not carry into later tests.
        System.clearProperty(JspConstants.SYSPROP_INJECTION_TYPE);
        collector.stop();
    }
}
