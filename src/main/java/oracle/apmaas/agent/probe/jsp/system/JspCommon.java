/*
 * Builds the browser-agent JavaScript that is injected into HTML and XHTML responses, and serves
 * it to callers; dynamic agent properties drive it. The static initializer reads the enable switch
 * and the injection type. For "full" or "reference" mode only, startUp launches a daemon
 * InitThread that retries initializeCommon every three seconds until a collector URL is known,
 * fills four content-type maps with the prebuilt script, and then watches for collector URL
 * changes. Callers fetch the static part with getInjectedJSForContentType or
 * getWideInjectedJSForContentType and the per-request part with getDynamicInjectedJS, and they
 * locate the head end tag with findEitherOne. Property listeners restart the cycle by clearing the
 * maps and starting a fresh thread.
 */
package oracle.apmaas.agent.probe.jsp.system;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.apmaas.agent.instrumentation.GlobalDefinitions;
import oracle.apmaas.agent.instrumentation.Trace;
import oracle.apmaas.agent.instrumentation.definition.DynamicPropertyString;
import oracle.apmaas.agent.instrumentation.util.StringUtil;

/**
 * Holds only static state and static methods; the static initializer sets everything up, and
 * property listeners and InitThread change it later.
 */
@SuppressWarnings("null")
public class JspCommon {
    /**
     * Maps each observation name to its own bit; these bits are OR-ed into the masks emitted as
     * apmeum.obs and apmeum.typeobs values. The map is filled only in the static initializer and
     * is only read afterwards.
     */
    private static Map<String, Integer> ObservationTypes = new HashMap<String, Integer>();
    /**
     * Field initializers run in order, so the logger is ready before the listener fields and the
     * static block that log through it.
     */
    protected static Logger slogger = getLogger();
    protected static IJspHolder holder = JspConstants.HOLDER;
    
    protected static final String UTF_8 = "UTF-8";
    protected static final Charset charset = Charset.forName(UTF_8);
    
    /**
     * The preinjected script is stored in String and bytes format. 
     */
    protected static final Map<String, byte[]> IncludedTypes = new ConcurrentHashMap<String, byte[]>();
    /**
     * Keyed by content-type prefix ("text/html", "application/xhtml") and filled together with
     * IncludedTypes by initializeCommon; these entries start with the "<script" token. They stay
     * empty until initialization succeeds and again after cleanUp.
     */
    protected static final Map<String, String> CIncludedTypes = new ConcurrentHashMap<String, String>();    
    /**
     * The ForScript pair holds the same scripts without the leading "<script", so their text forms
     * valid markup only when written right after that token.
     */
    protected static final Map<String, byte[]> IncludedTypesForScript = new ConcurrentHashMap<String, byte[]>();
    protected static final Map<String, String> CIncludedTypesForScript = new ConcurrentHashMap<String, String>();
    
    /**
     * Prepended to the head script for the plain maps and appended to the dynamic script in
     * before_script mode; the head templates themselves begin just after this token.
     */
    protected static final String INJECTION_SHIFT = "<script";
    
    /*
     * Head script template; {0}-{4} are app key, tenant, agent id, agent version key and collector URL.
     */
    protected static final String HEAD_INJECTED_SCRIPT_TEMPLATE = " type=''text/javascript'' charset=''UTF-8'' crossorigin=''anonymous''>"
            + "window.apmeum||(window.apmeum = '{}');"
            + "apmeum.commonInited||"
            + "(function()'{'"
            + "apmeum.responseStart=Number(new Date);"
            + "apmeum.appKey=''{0}'';"
            + "apmeum.customerId=''{1}'';"
            + "apmeum.agentId=''{2}'';"
            + "apmeum.agentVersionKey=''{3}'';"
            + "apmeum.baseCollectorUrl=''{4}?'';"
            + "apmeum.commonInited=true;'}'());</script>";
    
        
    /**
     * These are MessageFormat patterns: a doubled quote yields one quote and '{' yields a literal
     * brace, so the head template emits window.apmeum = {} and a plain function body. Here {5} is
     * the script URL used in reference mode.
     */
    protected static final String HEAD_INJECTED_SCRIPT_TEMPLATE_ASYNC = "<script src=''{5}'' async=''async'' crossorigin=''anonymous''></script>";
    
        
    /**
     * In full mode {5} is the whole apmeum.js text read from the classpath, inlined in the script
     * element.
     */
    protected static final String HEAD_INJECTED_SCRIPT_TEMPLATE_FULL = "<script type=''text/javascript'' charset=''UTF-8'' crossorigin=''anonymous''>{5}</script>";
    
    /**
     * Wraps the inlined script in a CDATA section hidden behind JavaScript line comments, so XML
     * parsers do not read its < and & as markup.
     */
    protected static final String HEAD_INJECTED_SCRIPT_XHTML_TEMPLATE_FULL = "<script type=''text/javascript'' charset=''UTF-8'' crossorigin=''anonymous''>\r\n//<![CDATA[\r\n{5}\r\n//]]>\r\n</script>";
    
    /**
     * Whether browser agent injection is enabled.
     */
    private static boolean enableInjection;
    
    /**
     * Holds the accepted type exactly as configured (one of four names, in any case); it is set by
     * the static block and by updateInjectionType, and stays null while the switch is off.
     */
    private static String injectionType;
    
    public static final String[] InjectedDispatcherTypes = new String[] { "REQUEST", "FORWARD", "INCLUDE", "ERROR" };
    
    
    /**
     * Default "correlation"; a change goes through updateInjectionType, which restarts only for a
     * valid, different type.
     */
    private static DynamicPropertyString dynamicInjectionType = 
            InjectionPropertyManager.addDynamicPropertyString("oracle.apmaas.agent.browser.injectionType", "correlation", 
                    new InjectionPropertyListener() {
		@Override
		public void update(String key, Object value) {
		    updateInjectionType((String)value);				
		}
   	});
    
	
    /**
     * With no default, observationSettings carries only the default mask until this property is
     * set; each change rebuilds the fragment that getDynamicInjectedJS emits.
     */
    private static DynamicPropertyString dynamicObservations = 
            InjectionPropertyManager.addDynamicPropertyString("oracle.apmaas.agent.browser.setting", null, 
            		new InjectionPropertyListener() {
		@Override
		public void update(String key, Object value) {
                    slogger.log(Level.FINER, "browser observation setting is set to: "+ value);
                    observationSettings = getObservationSetting((String)value);				
		}
    	});

    protected static final String APP_NAME = "apmaas.appName";
    // check JS location
    private static DynamicPropertyString dynamicJsLocation = 
            InjectionPropertyManager.addDynamicPropertyString(
                    "oracle.apmaas.agent.jsLibraryUrl", null, new InjectionPropertyListener() {
		@Override
		public void update(String key, Object value) {
                    // Full mode inlines the classpath file and ignores this URL, so only reference
                    // mode needs a restart to rebuild the scripts.
                    slogger.log(Level.FINER, "JS location is set to: " + value + ", while injection type is: " + injectionType);
                    if ("reference".equalsIgnoreCase(injectionType)) {
                        restart();					
                    }
		}
    	});
    
    // check rewrite rules
    private static DynamicPropertyString dynamicRewriteRules = 
            InjectionPropertyManager.addDynamicPropertyString(
                    "oracle.apmaas.agent.browser.rewriteRules", "0", null);
    
    // check connCount
    private static DynamicPropertyString dynamicConnCount = 
            InjectionPropertyManager.addDynamicPropertyString(
                    "oracle.apmaas.agent.connectionCount", "3", null);
    
    // check connTimeout
    private static DynamicPropertyString dynamicConnTimeout = 
            InjectionPropertyManager.addDynamicPropertyString(
                    "oracle.apmaas.agent.connectionTimeout", "2000", null);
       
    /**
     * Collector URL that the current maps were built for; InitThread compares it with the live
     * URL, and a null value forces a rebuild as soon as any URL appears.
     */
    protected static String collectorAddr;
    
    /**
     * Upper- and lower-case forms of equal length, shaped as the data1/data2 pair for
     * findEitherOne, which accepts either byte at each position.
     */
    public static final byte[] HEAD_END_TAG1 = "</HEAD>".getBytes(charset);
    public static final byte[] HEAD_END_TAG2 = "</head>".getBytes(charset);
    
    /**
     * Written by InitThread and by listener threads; volatile so other threads see each change.
     * True means either the maps are built or injection is off by type.
     */
    protected static volatile boolean initialized = false;
    /**
     * 31 (0x1F), the OR of all five observation bits, assigned in the static block.
     */
    static final int defaultObservationSetting;
    /**
     * JavaScript fragment beginning "apmeum.obs=..." that getObservationSetting builds; every
     * dynamic script includes it.
     */
    private static String observationSettings;
       
    /**
     * True only when the property is exactly "true"; read once at class load.
     */
    protected static final boolean copyBuffer = "true".equals(GlobalDefinitions.getProperty("oracle.apmaas.agent.browser.copyBuffer"));
    /**
     * Per-thread slot for a response object, filled by setRealResponse and consumed by
     * getRealResponse.
     */
    protected static ThreadLocal responseImpl = new ThreadLocal();  
    /**
     * The current InitThread; each startUp replaces it and cleanUp stops it.
     */
    private static Thread init; 
    
    /**
     * Merges every registered observation bit: 1|2|4|8|16 gives 31.
     */
    private static int getDefaultSetting(){
        int sets = 0;
        for (Map.Entry<String, Integer> obs : ObservationTypes.entrySet()){
            sets |= obs.getValue();
        }
        return sets;
    }
    
    /**
     * Background worker started by startUp: it first builds the scripts, then every three seconds
     * checks the agent state and collector URL and rebuilds when either changes.
     */
    static class InitThread extends Thread {
        
        /**
         * Loops until initializeCommon reports success, sleeping 3 s between tries; it logs an
         * INFO line every tenth try and the failure warning only once. It returns early, leaving
         * initialized false, when the agent is not initialized, and run takes over from there.
         */
        private void initTillOK() {
            boolean initializeResult = false;
            boolean msgLogged = false;
            long tryTimes = 0L;

            slogger.log(Level.INFO, "Start to initialize JspActions for Browser Agent logic");
            while (!initializeResult) {
                tryTimes++;
                if (tryTimes % 10 == 0L){
                    slogger.log(Level.INFO, "JspActions is trying to initialize");
                }
                try {
                    if(!holder.isAgentInitialized()) return;
                    initializeResult = initializeCommon();
                } catch (Exception ex) {
                    if(!msgLogged) {
                        msgLogged = true;
                        slogger.log(Level.WARNING, 
                            "Browser Agent logic initialization failed. Will keep retrying until it succeeds", ex);
                    }
                }
                if(!initializeResult){
                    sleep(3000, "InitThread tries to initialize.");
                }
            }
            slogger.log(Level.INFO, "Finish to initialize JspActions for Browser Agent logic");
        }
        
        /**
         * An interruption only ends the current wait early; it is logged at FINER and the caller's
         * loop continues.
         */
        private void sleep(long time, String msg){
            try {
                Thread.sleep(time);
            } catch (InterruptedException ex) {
                if (slogger.isLoggable(Level.FINER)){
                    slogger.log(Level.FINER, msg, ex);
                }
            }
        }
        
        /**
         * Never returns by itself; it ends only when cleanUp stops the thread or the JVM exits,
         * since the thread is a daemon.
         */
        public void run() {
            initTillOK();

            // Refresh if the collector address is modified
            while (true) {
                sleep(3000, "InitThread slow freshes.");
                // Setting collectorAddr to null means any URL seen after the agent comes back
                // fails the comparison below and triggers a rebuild. Example: built for "a", agent
                // goes down so the field becomes null, agent returns with "a", "a" differs from
                // null, so it reinitializes.
                if (!holder.isAgentInitialized()) {
                    initialized = false;
                    collectorAddr = null;
                } else {
                    String collectorUrl = null;
                    try {
                        collectorUrl = holder.getCollectorUrl();
                    } catch (Exception ex) {
                    }
                    // A failed or null URL lookup skips this round and keeps the current scripts.
                    if (collectorUrl ==null) { continue;}
                    if (!collectorUrl.equals(collectorAddr)) {
                        initialized = false;
                        collectorAddr = null;
                        // Waits another three seconds before rebuilding; meanwhile initialized is
                        // false and collectorAddr is null.
                        sleep(3000, "InitThread reset initialization.");
                        initTillOK();
                    }
                }
            }
        }        
    }
    
    static {
        ObservationTypes.put("pageview", 0x0001);
        ObservationTypes.put("ajax", 0x0002);
        ObservationTypes.put("error", 0x0004);
        ObservationTypes.put("event", 0x0008);
        ObservationTypes.put("click", 0x0010);
        // Must run before getObservationSetting, which writes this mask first and starts parsing
        // from it.
        defaultObservationSetting = getDefaultSetting();
        observationSettings = getObservationSetting(dynamicObservations.value);
        // When the switch is off, injectionType stays null and no thread starts.
        enableInjection = checkBrowserAgentSwitch();
        if (!enableInjection) {
            slogger.log(Level.INFO, "browser injection is turned off from configuration file");
        } else {
            // Unknown or missing types fall back to "correlation", which startUp treats as no
            // injection.
            injectionType = checkInjectionType(dynamicInjectionType.value);
            if (injectionType == null) {
                if(dynamicInjectionType.value != null){
                    slogger.log(Level.INFO, "browser agent is on with bad injectionType, default to correlation");
                } else {
                    slogger.log(Level.INFO, "browser agent is on, default to correlation");
                }
                injectionType = "correlation";
            }
            startUp();
        }
    }
    
    /**
     * disableProcessing wins when set: injection is on unless it is exactly "true". Otherwise
     * enableBrowserAgent turns injection off only for exactly "false" or "off", so an absent
     * property means on.
     */
    static boolean checkBrowserAgentSwitch(){
        String value = GlobalDefinitions.getProperty("oracle.apmaas.agent.browser.disableProcessing");
        if (StringUtil.isEmpty(value)){
            value = GlobalDefinitions.getProperty("oracle.apmaas.agent.enableBrowserAgent");
            return !("false".equals(value) || "off".equals(value));
        } else {
            return !"true".equals(value);
        }
    }
    
    /**
     * Accepts the four known names in any case and returns the input unchanged; anything else,
     * including null, gives null.
     */
    private static String checkInjectionType(String type){
        if (!("reference".equalsIgnoreCase(type) || "none".equalsIgnoreCase(type) 
                || "full".equalsIgnoreCase(type) || "correlation".equalsIgnoreCase(type))){
            return null;
        } else {
            return type;
        }
    }
    
    /**
     * Synchronized so that concurrent listener calls cannot interleave stopping one thread and
     * starting another.
     */
    private static synchronized void restart(){
        cleanUp();
        startUp();
    }
    
    /**
     * Stops the worker and empties all four maps, so lookups return null until a new thread
     * rebuilds them; any exception is swallowed.
     */
    private static void cleanUp(){
        //final ensure of clean up
        try {
            if (init != null){
                init.stop();
                init = null;
            }
            CIncludedTypes.clear();
            IncludedTypes.clear();
            CIncludedTypesForScript.clear();
            IncludedTypesForScript.clear();
            initialized = false;
        } catch(Exception e){
        }        
    }
    
    /**
     * Only "full" and "reference" inject: they mark the scripts as not built and start a daemon
     * InitThread. "none" and "correlation" set initialized to true and turn injection off, so
     * isBrowserAgentOn reports false and no thread runs.
     */
    private static void startUp(){
        if ("full".equalsIgnoreCase(injectionType)
                || "reference".equalsIgnoreCase(injectionType)) {
            enableInjection = true;
            initialized = false;
        } else {
            initialized = true;
            enableInjection = false;
            slogger.log(Level.INFO, "injection is turned off by injection-type.");
        }
        if (enableInjection){
            init = new InitThread();
            init.setDaemon(true);
            init.start();
            slogger.log(Level.INFO, "injection is turned on, init thread starting.");
        } 
    }
            
    /**
     * Ignored while the global switch is off. Example: with the current type "reference", "FULL"
     * is valid and differs ignoring case, so it restarts; "Reference" is the same type, so nothing
     * happens; "bogus" is logged and the old type is kept.
     */
    public static void updateInjectionType(String type){
        if (!checkBrowserAgentSwitch()){
            return;
        }
        String ntype = checkInjectionType(type);
        if (ntype == null){
            slogger.log(Level.INFO, "Bad injection type: "+type+", no update is done; keep to use old injection: " + injectionType);
        } else if (!ntype.equalsIgnoreCase(injectionType)){
            slogger.log(Level.INFO, "injectionType is updated from " + injectionType + " to " + ntype);
            injectionType = ntype;
            restart();
        } else {
            slogger.log(Level.INFO, "no update for injectionType due to same type: "+ ntype);
        }
    }
    
    public static String getInjectionType(){
        return injectionType;
    }
    

    /**
     * A null argument clears the slot instead of storing null.
     */
    public static void setRealResponse(Object resp){
        if (resp!=null){
            responseImpl.set(resp);
        } else {
            responseImpl.remove();
        }
    }
    
    /**
     * Read-once: each read removes the slot, so a second call on the same thread gives null until
     * the slot is set again.
     */
    public static Object getRealResponse(){
        Object res = responseImpl.get();
        responseImpl.remove();
        return res;
    }
    
    /**
     * Parses groups of the form type(config), separated by spaces or commas. It emits JavaScript
     * that sets apmeum.obs to the default mask and creates apmeum.typeobs, then adds one
     * assignment per group. Example: "*(ajax:off), chrome(click)" yields that prefix, then
     * "apmeum.obs=29;" and "apmeum.typeobs.chrome=31;". Null input yields only the prefix.
     */
    static String getObservationSetting(String settings){
        StringBuilder sb = new StringBuilder();
        sb.append("apmeum.obs=").append(defaultObservationSetting).append(";");
        sb.append("apmeum.typeobs || (apmeum.typeobs={});");
        if (settings != null) {
            slogger.log(Level.INFO, "Init observation setting with value "+ settings);       
            while (settings.length() > 0) {
                int from = 0;
                // Skips leading separators; a remainder of only spaces and commas ends parsing.
                for (; from < settings.length(); from++) {
                    char c = settings.charAt(from);
                    if (!(Character.isSpaceChar(c) || c == ',')) {
                        break;
                    }
                }
                if (from == settings.length()) {// not found
                    break;
                }
                int leftBrace = settings.indexOf('(', from);
                // A group without "(" or a later ")" stops parsing; groups already read are kept.
                if (leftBrace == -1) {
                    slogger.log(Level.INFO, "No observation config is found: "+ settings);   
                    break;
                }
                int rightBrace = settings.indexOf(')', leftBrace);
                if (rightBrace == -1) {
                    slogger.log(Level.INFO, "No observation config is found: "+ settings);   
                    break;
                }
                String browserType = settings.substring(from, leftBrace);
                browserType = browserType.trim();
                // An empty type such as "(click)" is skipped but still consumed.
                if (browserType.length() != 0) {
                    String browserConfig = settings.substring(leftBrace + 1, rightBrace);
                    browserConfig = browserConfig.trim();
                    appendBrowserConfig(sb, browserType, browserConfig);
                }
                // Continues after this group's ")", so the next round starts at its separator.
                settings = settings.substring(rightBrace + 1);
            }
        } else {
          slogger.log(Level.INFO, "Init observation setting with default value.");       
        }
        return sb.toString();
    }

    /**
     * "*" overrides the global apmeum.obs; any other type becomes a property of apmeum.typeobs,
     * inserted as written.
     */
    static void appendBrowserConfig(StringBuilder sb, String type, String config){
        String obs = parseBrowserConfig(config);
        if ("*".equals(type)){
          sb.append("apmeum.obs=");
        } else {
          sb.append("apmeum.typeobs.").append(type).append("=");
        }
        sb.append(obs).append(";");        
    }
    
    /**
     * Starts from the default mask 31 and applies comma-separated name[:value] entries in order;
     * an empty config means 0, all off. A missing value, "on" or "true" sets the bits and any
     * other value clears them. Unknown names are ignored, and "*" stands for all bits. Example:
     * "*:off,pageview" gives 31 & ~31 = 0, then 0 | 1 = 1.
     */
    static String parseBrowserConfig(String settings){
        int res = defaultObservationSetting;
        if (settings.length() == 0){
            res = 0;
        } else {
            StringTokenizer st = new StringTokenizer(settings, ",");
            while (st.hasMoreTokens()) {
                String setting = st.nextToken();
                String key = null, value = null;
                int wh = setting.indexOf(':');
                // Requires wh > 0, so a token with a leading colon stays whole as the key and then
                // matches no name.
                if (wh > 0) {
                    key = setting.substring(0, wh);
                    value = setting.substring(wh + 1);
                } else {
                    key = setting;
                }
                key = key.trim();
                Integer index = 0;
                if ("*".equals(key)){
                    index = defaultObservationSetting;
                } else {
                    index = ObservationTypes.get(key);
                }
                if (index != null) {
	                if (value != null) {
	                    value = value.trim().toLowerCase();
	                }
	                if (value == null || "on".equals(value) || "true".equals(value)) {
	                    res |= index;
	                } else {
	                    // Clearing the bits keeps a repeated "off", or "*:off" after another "off",
	                    // from going negative or touching other bits.
	                    res &= ~index;
	                }
                }
            }
        }
        return String.valueOf(res);
    }
   
    /**
     * Reads a classpath resource as UTF-8 text and joins its lines with CRLF. If the resource is
     * absent or reading fails, the exception is logged and null is returned; a null or empty
     * result is also logged as SEVERE.
     */
    static String getBaseJSContent(String jsFile) {
        String res = null;
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = JspCommon.class.getClassLoader().getResourceAsStream(jsFile);
            StringBuilder sb = new StringBuilder();
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, charset));
            String line;
            for(;;){
                line = bufferedReader.readLine();
                if(line == null) {
                    break;
                }
                sb.append(line).append("\r\n");
            }
            res = sb.toString();
        } catch (Exception e) {
            slogger.log(Level.SEVERE, "Failed reading the JavaScript browser agent resource", e);
        }finally{
            // Each close is attempted on its own, so a failure in one still lets the other run.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch(IOException e){
                    slogger.log(Level.WARNING, "Close input stream for injected javascript failed. Although unexpected, this problem should not prevent the Browser Agent logic to be operational.", e);
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch(Exception e){
                    slogger.log(Level.WARNING, "Close buffered reader for injected javascript failed. Although unexpected, this problem should not prevent the Browser Agent logic to be operational.", e);
                }
                
            }
        }
        if(res == null || res.isEmpty()) {
            slogger.log(Level.SEVERE, "Fail to get the JavaScript for browser agent. The javascript is null.");
        } else {
            slogger.log(Level.FINER, "Init JavaScript content success");
           
        }
        return res;
    }
        
    /**
     * Builds the head scripts once per period in which initialized is false and returns whether
     * they are ready; a null collector URL returns false so InitThread retries. Being private, it
     * is reached only from InitThread's retry loop.
     */
    private static boolean initializeCommon() {
        if (!initialized){
            String collectorUrl = holder.getCollectorUrl();            
            if (collectorUrl == null)
                return initialized;
            String baseJsContent;
            String headEndTemplate;
            String xhtmlHeadEndTemplate;
            // check injection type
            String value = injectionType;
                    
            // Full mode inlines the bundled apmeum.js. Every other type takes the reference path
            // and loads the library by URL, either from jsLibraryUrl or from the collector's
            // /staticlib/apmeum.js.
            if ("full".equalsIgnoreCase(value)) {
                baseJsContent = getBaseJSContent("oracle/apmaas/agent/probe/jsp/system/apmeum.js");
                headEndTemplate = HEAD_INJECTED_SCRIPT_TEMPLATE_FULL;
                xhtmlHeadEndTemplate = HEAD_INJECTED_SCRIPT_XHTML_TEMPLATE_FULL;
            } else {
                if(StringUtil.isNotEmpty(value) && !"reference".equalsIgnoreCase(value)) {
                    slogger.log(Level.INFO, "Un-recognized injection type: "+ value + ", use reference");         
                }
                value = dynamicJsLocation.value;
                if (StringUtil.isNotEmpty(value)) {
                    baseJsContent = value;
                } else {
                    baseJsContent = collectorUrl + "/staticlib/apmeum.js";
                }
                xhtmlHeadEndTemplate = HEAD_INJECTED_SCRIPT_TEMPLATE_ASYNC;
                headEndTemplate = HEAD_INJECTED_SCRIPT_TEMPLATE_ASYNC;
            }
            String agentId = holder.getAgentId();
            String agentVersionKey = holder.getAgentVersionKey();
            
            // The common header and the mode-specific tail are formatted as one pattern, so {0} to
            // {5} are filled in one pass; the tenant falls back to "TENANT_EMPTY" when unset.
            String headInjectedScript = MessageFormat.format(HEAD_INJECTED_SCRIPT_TEMPLATE + headEndTemplate, 
                    GlobalDefinitions.getProperty(APP_NAME), GlobalDefinitions.getProperty("oracle.apmaas.agent.tenant", "TENANT_EMPTY"),
                    agentId, agentVersionKey, collectorUrl, baseJsContent);
            String headInjectedXHTMLScript = MessageFormat.format(HEAD_INJECTED_SCRIPT_TEMPLATE + xhtmlHeadEndTemplate, 
                    GlobalDefinitions.getProperty(APP_NAME), GlobalDefinitions.getProperty("oracle.apmaas.agent.tenant", "TENANT_EMPTY"), 
                    agentId, agentVersionKey, collectorUrl, baseJsContent);
            
            // All four maps are filled before initialized becomes true.
            CIncludedTypes.put("text/html", INJECTION_SHIFT+headInjectedScript);
            CIncludedTypes.put("application/xhtml", INJECTION_SHIFT+headInjectedXHTMLScript);         
            IncludedTypes.put("text/html", (INJECTION_SHIFT+headInjectedScript).getBytes(charset));
            IncludedTypes.put("application/xhtml", (INJECTION_SHIFT+headInjectedXHTMLScript).getBytes(charset));     
            
            CIncludedTypesForScript.put("text/html", headInjectedScript);
            CIncludedTypesForScript.put("application/xhtml", headInjectedXHTMLScript);         
            IncludedTypesForScript.put("text/html", headInjectedScript.getBytes(charset));
            IncludedTypesForScript.put("application/xhtml", headInjectedXHTMLScript.getBytes(charset));  
            
            // Recorded so that InitThread can detect a later change of the collector URL.
            collectorAddr = collectorUrl; 
            initialized = true;
            slogger.log(Level.INFO, "Initialized JspActions with success");
        }
        return initialized;
    }
    
    /**
     * Returns the script whose key is a prefix of contentType, so "text/html; charset=UTF-8"
     * matches "text/html" and "application/xhtml+xml" matches "application/xhtml". before_script
     * selects the variant without the leading "<script". An unknown location or a null type gives
     * null, as do the empty maps before initialization.
     */
    public static String getWideInjectedJSForContentType(String contentType, InjectionLocation location){
        if (contentType == null || location == InjectionLocation.unknown){
            return null;
        }
        Map<String, String> types = null;
        if (location == InjectionLocation.before_script) {
            types = CIncludedTypesForScript;
        } else {
            types = CIncludedTypes;
        }
        for (Map.Entry<String, String> entry : types.entrySet()){
            if (contentType.startsWith(entry.getKey())){
                return entry.getValue();
            }
        }
        return null;
    }
    
    /**
     * Uses after_tag, the variant that starts with "<script".
     */
    public static String getWideInjectedJSForContentType(String contentType){
        return getWideInjectedJSForContentType(contentType, InjectionLocation.after_tag);
    }
    
    /**
     * Byte counterpart of getWideInjectedJSForContentType: it uses the same key matching and
     * location choice and returns the UTF-8 arrays that initializeCommon stored.
     */
    public static byte[] getInjectedJSForContentType(String contentType, InjectionLocation location){
        if (contentType == null || location == InjectionLocation.unknown){
            return null;
        }
        Map<String, byte[]> types = null;
        if (location == InjectionLocation.before_script) {
            types = IncludedTypesForScript;
        } else {
            types = IncludedTypes;
        }
        for (Map.Entry<String, byte[]> entry : types.entrySet()){
            if (contentType.startsWith(entry.getKey())){
                return entry.getValue();
            }
        }
        return null;                
    }
    
    public static byte[] getInjectedJSForContentType(String contentType){
        return getInjectedJSForContentType(contentType, InjectionLocation.after_tag);
    }
       
    /**
     * Builds the per-request script by plain concatenation, so quotes and braces are literal here,
     * unlike in the MessageFormat templates. sessionId and operationId are left out when null; the
     * observation fragment and the connection and rewrite properties are read at call time. With
     * default values the tail is
     * "apmeum.connectionCount=3;apmeum.connectionTimeout=2000;apmeum.rewriteRules=0;".
     */
    public static String getDynamicInjectedJS(String sessionId, String operationId, int statusCode, InjectionLocation location){
        StringBuilder dynamicJSBuilder = new StringBuilder(500);   
        dynamicJSBuilder.append("<script type='text/javascript' charset='UTF-8' crossorigin='anonymous'>" +
            "window.apmeum||(window.apmeum = {});" +
            "apmeum.dynamicInited||" +
            "(function(){");
        if (sessionId != null) {
            dynamicJSBuilder.append("apmeum.sid='").append(sessionId).append("';");
        }
        if (operationId != null) {
            dynamicJSBuilder.append("apmeum.operationId='").append(operationId).append("';");
        }
        dynamicJSBuilder.append("apmeum.statusCode='").append(statusCode).append("';");
        dynamicJSBuilder.append(observationSettings);
            
        dynamicJSBuilder.append("apmeum.connectionCount=").append(dynamicConnCount.value).append(";");
        
        dynamicJSBuilder.append("apmeum.connectionTimeout=").append(dynamicConnTimeout.value).append(";");
        
        dynamicJSBuilder.append("apmeum.rewriteRules=").append(dynamicRewriteRules.value).append(";");

        dynamicJSBuilder.append("apmeum.dynamicInited=true;").append("}());");
        dynamicJSBuilder.append("</script>");

        // In before_script mode the output ends with an open "<script", so the text written next
        // continues that tag.
        if (location == InjectionLocation.before_script){
            dynamicJSBuilder.append(INJECTION_SHIFT);
        }
        return dynamicJSBuilder.toString();
    }
    
    public static String getDynamicInjectedJS(String sessionId, String operationId, int statusCode){
        return getDynamicInjectedJS(sessionId, operationId, statusCode, InjectionLocation.after_tag);
    }
    
    /**
     * Finds the first index i at or after from where every buf[i+j] equals data1[j] or data2[j].
     * end is exclusive, so the last start tried is end minus the pattern length. Because matching
     * is per position, mixed case such as "</HeaD>" matches the head tags. Null patterns, unequal
     * lengths or no match give -1. Example: for buf "<p></head>" with from 0 and end 10, it
     * returns 3.
     */
    public static int findEitherOne(byte[] buf, int from, int end, byte[] data1, byte[] data2) {
        if ((data1 == null) || (data2 == null) || (data1.length != data2.length)) {
            return -1;
        }
        for (int i = from; i <= end - data1.length; ++i) {
            boolean ok = true;
            for (int j = 0; j < data1.length; ++j) {
                if (!(buf[i + j] == data1[j] || buf[i + j] == data2[j])){
                    ok = false;
                    break;
                }
            }
            if (ok){
                return i;
            }
        }
        return -1;
    }
    
    /**
     * The same search over chars, for callers holding character buffers.
     */
    public static int findEitherOne(char[] buf, int from, int end, char[] data1, char[] data2) {
        if ((data1 == null) || (data2 == null) || (data1.length != data2.length)) {
            return -1;
        }
        for (int i = from; i <= end - data1.length; ++i) {
            boolean ok = true;
            for (int j = 0; j < data1.length; ++j) {
                if (!(buf[i + j] == data1[j] || buf[i + j] == data2[j])){
                    ok = false;
                    break;
                }
            }
            if (ok){
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Creates the logger lazily, checking again under the class lock; the static field initializer
     * calls it at class load.
     */
    public static Logger getLogger() {
        if (slogger == null) {
            synchronized (JspCommon.class) {
                if (slogger == null) {
                    slogger = Trace.getLogger(Trace.FunctionalArea.HANDLER, Trace.Technology.JSP);
                }
            }
        }
        return slogger;
    }
    
    /**
     * False when injection is off by switch or by type, or while the agent is backing off.
     */
    public static boolean isBrowserAgentOn() {
        return enableInjection && !GlobalDefinitions.isBackoff;
    }
}
