/*
 * Static helpers for the OSB probe. Most of the code keeps a stack of values per key in a
 * DispatchContext's innermost options map or in a CallbackOptions map, so set and remove calls
 * must pair like push and pop; propagated keys also mirror the top into opaque data. Other helpers
 * resolve a service Ref to its Service and provider id, read binding info and the raw request
 * payload, read private fields reflectively, and log with the caller's name. isWeblogic12 caches
 * in a static field the major version read over JMX.
 */
package oracle.apmaas.agent.probe.osb12c.system;

import com.bea.wli.config.Ref;
import com.bea.wli.sb.context.BindingInfo;
import com.bea.wli.sb.context.ContextUtils;
import com.bea.wli.sb.service.Service;
import com.bea.wli.sb.service.ServiceCache;
import com.bea.wli.sb.services.ServicesManager;
import com.bea.wli.sb.services.dispatcher.DispatchContext;
import com.bea.wli.sb.services.dispatcher.DispatchOptions;
import com.bea.wli.sb.services.dispatcher.callback.CallbackOptions;
import com.bea.wli.sb.services.metadata.ServiceMetadata;
import com.bea.wli.sb.transports.EndPointConfiguration;
import com.bea.wli.sb.transports.RequestMetaData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.apmaas.agent.probe.osb11g.system.ReflectionUtil;

/**
 * Implements OsbCommonInfo only to use its constants and LOGGER without qualification.
 */
public class OsbCommonUtils
  implements OsbCommonInfo
{
  /**
   * Walks from the object's runtime class up toward Object and returns the value of the first
   * declared field with this name, so a subclass field hides a superclass field of the same name.
   * It returns null when no class in the chain declares the field. serviceObj must not be null,
   * since getClass is called on it.
   */
  public static Object getMember(Object serviceObj, String name)
  {
    Class c = serviceObj.getClass();
    String className = c.getName();
    while (!className.equals("java.lang.Object"))
      try {
        Field field = c.getDeclaredField(name);
        boolean isAccessible = field.isAccessible();
        if (!isAccessible) {
          field.setAccessible(true);
        }
        Object result = field.get(serviceObj);
        // Puts the accessibility flag back as it was found, so the field is not left open after
        // the read.
        field.setAccessible(isAccessible);
        return result;
      }
      catch (NoSuchFieldException nsfe)
      {
        // The field is not declared in this class, so the superclass is tried next; the loop stops
        // once Object is reached.
        c = c.getSuperclass();
        className = c.getName();
      } catch (IllegalAccessException ia) {
        LOGGER.log(Level.WARNING, "IllegalAccessException while getting field" + name + "from class" + className, ia);
      }
    return null;
  }

  /**
   * Returns the innermost map reached by following the inbound-dispatch-options key, so
   * {_InboundDispatchOptions: {_InboundDispatchOptions: M}} gives M. It returns null when the
   * context, its DispatchOptions or the map is null. Every stack used by getContext, setContext
   * and removeContext lives in this map.
   */
  private static Map getOptions(DispatchContext context)
  {
    Map options = null;
    if (context != null) {
      DispatchOptions dispatchOptions = context.getOptions();
      if (dispatchOptions != null) {
        // descend to the innermost nested inbound dispatch options
        for (options = dispatchOptions.getOptions(); (options != null) && (options.containsKey(OPTION_INBOUND_DISPATCH_OPTIONS)); ) {
          options = (Map)options.get(OPTION_INBOUND_DISPATCH_OPTIONS);
        }
      }
    }

    return options;
  }

  /**
   * Unlike getOptions, this takes opaque data from the outer DispatchOptions only and does not
   * descend into nested options.
   */
  private static Map getOpaqueData(DispatchContext context) {
    Map opaqueData = null;
    if (context != null) {
      DispatchOptions options = context.getOptions();
      if (options != null) {
        opaqueData = options.getOpaqueData();
      }
    }
    return opaqueData;
  }

  public static Object getContext(DispatchContext context, String key) {
    return getContext(context, key, false);
  }

  /**
   * Returns the top of the key's stack without removing it. When nothing is found and isPropagated
   * is true, it falls back to the value mirrored in opaque data. removeContext drops a key as soon
   * as its stack empties, so when only these methods touch a key, peek never meets an empty stack.
   */
  public static Object getContext(DispatchContext context, String key, boolean isPropagated) {
    Object result = null;
    Object value = null;
    Map options = getOptions(context);
    if (options != null) {
      value = options.get(key);
      if (value != null) {
        result = ((Stack)value).peek();
      }
    }

    if ((result == null) && (isPropagated)) {
      Map opaqueData = getOpaqueData(context);
      if (opaqueData != null) {
        result = opaqueData.get(key);
      }
    }

    return result;
  }

  /**
   * Pushes value onto the key's stack and creates the stack on first use. For a propagated key
   * with a new stack, an existing opaque value is pushed first so it comes back when popped. For
   * example, with opaque holding A and no stack, setContext(B, true) gives stack [A, B] and opaque
   * B. removeContext(true) then pops B and restores opaque A, and a second call pops A, drops the
   * stack and removes the opaque entry.
   */
  public static void setContext(DispatchContext context, String key, boolean isPropagated, Object value)
  {
    Map options = getOptions(context);
    if (options != null) {
      Object result = options.get(key);
      if (result == null) {
        result = new Stack();
        options.put(key, result);
        if (isPropagated) {
          Map opaqueData = getOpaqueData(context);
          Object obj = opaqueData == null ? null : opaqueData.get(key);
          if (obj != null) {
            ((Stack)result).push(obj);
          }
        }
      }
      ((Stack)result).push(value);
    }

    // Opaque data is updated even when no options map exists, so getContext can still return the
    // propagated value through its fallback.
    if (isPropagated) {
      Map opaqueData = getOpaqueData(context);
      if (opaqueData != null)
        opaqueData.put(key, value);
    }
  }

  public static void setContext(DispatchContext context, String key, Object value) {
    setContext(context, key, false, value);
  }

  public static Object removeContext(DispatchContext context, String key)
  {
    return removeContext(context, key, false);
  }

  /**
   * Pops and returns the key's top value, or null if there is none, and removes the key from the
   * map when its stack becomes empty. For a propagated key, opaque data then holds the new top. It
   * loses the key when no value is left or when no options map exists.
   */
  public static Object removeContext(DispatchContext context, String key, boolean isPropagated) {
    Object result = null;
    Object resultUp = null;
    Map options = getOptions(context);
    if (options != null) {
      Object value = options.get(key);
      if (value != null) {
        Stack stack = (Stack)value;
        if (!stack.empty()) {
          result = stack.pop();
          if (stack.empty())
            options.remove(key);
          else {
            resultUp = stack.peek();
          }
        }
      }
    }
    if (isPropagated) {
      Map opaqueData = getOpaqueData(context);
      if (opaqueData != null) {
        if (resultUp == null)
          opaqueData.remove(key);
        else {
          opaqueData.put(key, resultUp);
        }
      }
    }
    return result;
  }

  /**
   * Uses the same stack scheme as getContext but on a CallbackOptions map, with no opaque-data
   * fallback; options and its map must not be null.
   */
  public static Object getCallbackContext(CallbackOptions options, String key) {
    Object result = null;
    Map optsMap = options.getOptions();
    Object value = optsMap.get(key);
    if (value != null) {
      result = ((Stack)value).peek();
    }
    return result;
  }

  /**
   * Pushes onto the key's stack in the callback options map and creates the stack on first use;
   * each call should be paired with removeCallbackContext.
   */
  public static void setCallbackContext(CallbackOptions options, String key, Object value)
  {
    Map optsMap = options.getOptions();
    Object callbackCtx = optsMap.get(key);
    if (callbackCtx == null) {
      callbackCtx = new Stack();
      optsMap.put(key, callbackCtx);
    }
    ((Stack)callbackCtx).push(value);
  }

  /**
   * Pops the top value and drops the key once its stack is empty; a key with no stack is left
   * alone.
   */
  public static void removeCallbackContext(CallbackOptions options, String key) {
    Map optsMap = options.getOptions();
    Object value = optsMap.get(key);
    if (value != null) {
      Stack stack = (Stack)value;
      stack.pop();
      if (stack.empty())
        optsMap.remove(key);
    }
  }

  /**
   * The Ref variants resolve the Service first and compare its provider id regardless of case. The
   * String variants call the method on the constant, so a null type gives false.
   */
  public static boolean isSBProtocol(Ref serviceRef) {
    return getTransportProtocol(getService(serviceRef)).equalsIgnoreCase(SB_DIRECT_PROTOCOL);
  }

  public static boolean isSBProtocol(String type) {
    return SB_DIRECT_PROTOCOL.equalsIgnoreCase(type);
  }

  public static boolean isSOADirectProtocol(Ref serviceRef) {
    return getTransportProtocol(getService(serviceRef)).equalsIgnoreCase(SOA_DIRECT_PROTOCOL);
  }

  public static boolean isSOADirectProtocol(String type) {
    return SOA_DIRECT_PROTOCOL.equalsIgnoreCase(type);
  }

  public static boolean isJMSProtocol(Ref serviceRef) {
    return getTransportProtocol(getService(serviceRef)).equalsIgnoreCase(JMS_PROTOCOL);
  }

  public static boolean isJMSProtocol(String type) {
    return JMS_PROTOCOL.equalsIgnoreCase(type);
  }

  public static boolean isHTTPProtocol(Ref serviceRef) {
    return getTransportProtocol(getService(serviceRef)).equalsIgnoreCase(HTTP_PROTOCOL);
  }

  public static boolean isHTTPProtocol(String type) {
    return HTTP_PROTOCOL.equalsIgnoreCase(type);
  }

  /**
   * Resolves the service twice and matches either the ejb or the jejb provider id.
   */
  public static boolean isEJBProtocol(Ref serviceRef) {
    return (getTransportProtocol(getService(serviceRef)).equalsIgnoreCase(EJB_PROTOCOL)) || (getTransportProtocol(getService(serviceRef)).equalsIgnoreCase(JEJB_PROTOCOL));
  }

  public static boolean isEJBProtocol(String type)
  {
    return (EJB_PROTOCOL.equalsIgnoreCase(type)) || (JEJB_PROTOCOL.equalsIgnoreCase(type));
  }

  /**
   * Reads the service configuration and then its endpoint configuration through ReflectionUtil
   * calls by method name, and returns the endpoint's provider id, such as "http" or "jms".
   */
  public static String getTransportProtocol(Service s)
  {
    Object serviceConfig = ReflectionUtil.invokeMethod(s, "getConfiguration");

    EndPointConfiguration endPointConfiguration = (EndPointConfiguration)ReflectionUtil.invokeMethod(serviceConfig, "getEndpointConfig");

    return endPointConfiguration.getProviderId();
  }

  /**
   * Returns null, instead of calling getTransportProtocol(Service), when the Ref does not resolve
   * to a service.
   */
  public static String getTransportProtocol(Ref serviceRef)
  {
    Service service = getService(serviceRef);

    return service == null ? null : getTransportProtocol(service);
  }

  /**
   * Looks up the static ServiceCache.get(Ref) by reflection; because the method is static, invoke
   * ignores the ServiceCache.class target. A null Ref returns null at once. Any lookup exception
   * is logged at WARNING with the caller's name and also gives null.
   */
  public static Service getService(Ref serviceRef)
  {
    try
    {
      if (serviceRef == null) {
        return null;
      }
      Method method = ServiceCache.class.getMethod("get", new Class[] { Ref.class });
      return (Service)method.invoke(ServiceCache.class, new Object[] { serviceRef });
    }
    catch (Exception e)
    {
      logCallerInfo(LOGGER, Level.WARNING, null, e);
    }

    return null;
  }

  /**
   * Takes element 0 of the binding array as the request binding, and getResponseBindingInfo takes
   * element 1; exceptions from the metadata lookup reach the caller.
   */
  public static BindingInfo getRequestBindingInfo(Ref serviceRef)
    throws Exception
  {
    ServiceMetadata serviceMetadata = ServicesManager.get().getServiceMetadata(serviceRef);

    BindingInfo[] binding = getBindingInfo(serviceMetadata);
    return binding[0];
  }

  public static BindingInfo getResponseBindingInfo(Ref serviceRef) throws Exception {
    ServiceMetadata serviceMetadata = ServicesManager.get().getServiceMetadata(serviceRef);

    BindingInfo[] binding = getBindingInfo(serviceMetadata);
    return binding[1];
  }

  /**
   * Calls ContextUtils.getBindingInfo through reflection; on any failure it prints the stack trace
   * and returns null.
   */
  private static BindingInfo[] getBindingInfo(ServiceMetadata serviceMetadata)
  {
    try
    {
      Method method = ContextUtils.class.getMethod("getBindingInfo", new Class[] { ServiceMetadata.class });
      return (BindingInfo[])method.invoke(ContextUtils.class, new Object[] { serviceMetadata });
    }
    catch (Exception e) {
      e.printStackTrace();
    }return null;
  }

  /**
   * Returns null when the service has no request binding; when a binding exists, the metadata and
   * binding lookups run twice.
   */
  public static BindingInfo.Type getBindingType(Ref serviceRef) throws Exception
  {
    if (getRequestBindingInfo(serviceRef) != null) {
      return getRequestBindingInfo(serviceRef).getType();
    }

    return null;
  }

  /**
   * Reads the whole request stream in 8 KB chunks and decodes it with the request encoding. For a
   * BINARY binding the bytes are read but the result stays null. A null binding type is not
   * BINARY, so such payloads are decoded. A missing stream gives null, and any exception is logged
   * at WARNING and also gives null.
   */
  public static String getOriginalPayload(DispatchContext context, Ref serviceRef)
  {
    try
    {
      BindingInfo.Type bindingType = getBindingType(serviceRef);
      String encoding = getRequestEncoding(context);
      InputStream is = getRequestInputStream(context);
      String payload = null;
      if (is != null) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
        int nRead = 0;
        byte[] buffer = new byte[8192];
        while ((nRead = is.read(buffer, 0, buffer.length)) != -1) {
          baos.write(buffer, 0, nRead);
        }

        baos.flush();

        if (!BindingInfo.Type.BINARY.equals(bindingType)) {
          payload = baos.toString(encoding);
        }
      }
      logCallerInfo(LOGGER, Level.FINEST, "payload = " + payload, null);
      return payload;
    } catch (Exception ex) {
      logCallerInfo(LOGGER, Level.WARNING, null, ex);
    }return null;
  }

  /**
   * Takes the charset declared in the request metadata and falls back to utf-8 when none is
   * declared; the metadata must be a RequestMetaData or the cast throws.
   */
  public static String getRequestEncoding(DispatchContext context)
    throws Exception
  {
    String encoding = ((RequestMetaData)context.getRequest().getMetaData()).getCharacterEncoding();

    encoding = encoding == null ? UTF_8 : encoding;

    return encoding;
  }

  public static InputStream getRequestInputStream(DispatchContext context)
    throws Exception
  {
    return context.getRequest().getPayload().getInputStream(null);
  }

  /**
   * Filters before building the message. With no level set on the logger, only INFO and above
   * pass, so FINEST is dropped. With a level set, OFF drops everything; otherwise the requested
   * level must be at least the logger's, so INFO is dropped when the logger is at WARNING. A
   * passing message is prefixed with the caller's class and method, and the text is appended only
   * when it is not blank.
   */
  public static void logCallerInfo(Logger logger, Level level, String message, Throwable thrown)
  {
    Level curLevel = logger.getLevel();
    if ((curLevel == null) && (Level.INFO.intValue() > level.intValue())) {
      return;
    }if ((curLevel != null) && ((Level.OFF.intValue() == curLevel.intValue()) || (curLevel.intValue() > level.intValue())))
    {
      return;
    }
    // stack frame 2 is the method that called logCallerInfo
    String msg = "[" + Thread.currentThread().getStackTrace()[2].getClassName() + "]" + "[" + Thread.currentThread().getStackTrace()[2].getMethodName() + "]: ";

    if ((message != null) && (message.trim().length() > 0)) {
      msg = msg + message;
    }
    if (thrown != null)
      logger.log(level, msg, thrown);
    else
      logger.log(level, msg);
  }

  /**
   * Null means not yet determined; once set, isWeblogic12 returns it without another JMX lookup.
   */
  private static Boolean isWeblogic12 = null;
  /**
   * Name of the RuntimeService attribute that holds the server runtime MBean name.
   */
  private static final String SERVER_RUNTIME = "ServerRuntime";

  /**
   * The result is cached after the first successful lookup, without synchronization. If the lookup
   * fails, the result is false and the lookup is tried again on the next call.
   */
  public static boolean isWeblogic12()
  {
    if (isWeblogic12 != null) {
      return isWeblogic12.booleanValue();
    }
    try
    {
      String weblogicVersion = getVersion();
      // The major version is the text before the first dot: "12.2.1" gives 12 and true, and
      // "10.3.6" gives 10 and false.
      String[] versionParts = weblogicVersion.split("\\.");
      int majorVersion = Integer.parseInt(versionParts[0]);
      if (majorVersion >= 12)
        isWeblogic12 = Boolean.valueOf(true);
      else
        isWeblogic12 = Boolean.valueOf(false);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return isWeblogic12 != null && isWeblogic12.booleanValue();
  }

  /**
   * Gets the runtime MBean server over JNDI, finds the server runtime MBean through the
   * RuntimeService MBean, reads its WeblogicVersion attribute and extracts the version from it.
   */
  protected static String getVersion() throws Exception {
    MBeanServerConnection mbServerConn = getMBeanServerConnection();
    ObjectName serverMBean = getServerMBean(mbServerConn, SERVER_RUNTIME);
    String serverInfo = (String)mbServerConn.getAttribute(serverMBean, "WeblogicVersion");

    return parserServerInfoString(serverInfo);
  }

  /**
   * With a slash present, the text after the first slash is the version, so "X/12.1" gives "12.1".
   * Otherwise the version starts after the first space followed by a digit and ends at the space
   * before the first later word with no digit. In "WebLogic Server 12.2.1 Build x", the space at
   * 15 precedes 1, so the version starts at 16. The space at 22 follows digits and becomes
   * lastWord, and the space at 28 ends the digitless "Build", so the result is substring(16, 22),
   * "12.2.1".
   */
  protected static String parserServerInfoString(String serverInfo) {
    String name = null;
    String version = null;

    int index = serverInfo.indexOf("/");

    if (index != -1) {
      name = serverInfo.substring(0, index);
      version = serverInfo.substring(index + 1);
      return version;
    }

    // Skips leading patch banners by jumping to the next "WebLogic Server" after the start; if
    // none follows, the string is parsed as it is.
    while (serverInfo.startsWith("WebLogic Server Temporary Patch")) {
      index = serverInfo.indexOf("WebLogic Server", 1);

      if (index == -1)
      {
        break;
      }

      serverInfo = serverInfo.substring(index);
    }

    for (index = serverInfo.indexOf(" "); (index != -1) && (index < serverInfo.length()); index = serverInfo.indexOf(" ", index + 1))
    {
      if (Character.isDigit(serverInfo.charAt(index + 1)))
      {
        name = serverInfo.substring(0, index);

        int versionStart = index + 1;
        int lastWord = index;
        int lastDigit = index + 1;

        for (index++; index < serverInfo.length(); index++) {
          char nextChar = serverInfo.charAt(index);

          if (Character.isDigit(nextChar)) {
            lastDigit = index;
          } else if (Character.isSpaceChar(nextChar)) {
            if (lastDigit <= lastWord) {
              version = serverInfo.substring(versionStart, lastWord);
              break;
            }

            lastWord = index;
          }

        }

        // No digitless word ended the version, so the rest of the string is taken.
        if (version == null) {
          version = serverInfo.substring(versionStart);
        }

        break;
      }

    }

    // No space followed by a digit was found, so the version is empty.
    if (name == null) {
      name = serverInfo;
      version = "";
    }

    return version;
  }

  /**
   * Reads the attribute named mbeanType from the RuntimeService MBean; any exception is swallowed
   * and null is returned.
   */
  protected static ObjectName getServerMBean(MBeanServerConnection mBeanServerConnection, String mbeanType)
  {
    try {
      ObjectName rs = new ObjectName("com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");

      return (ObjectName)mBeanServerConnection.getAttribute(rs, mbeanType);
    } catch (Exception e) {
    }
    return null;
  }

  /**
   * Tries java:comp/env/jmx/runtime first, and on a NamingException tries java:comp/jmx/runtime;
   * any failure of the second lookup gives null. The InitialContext is always closed, while a
   * NamingException from creating it reaches the caller.
   */
  protected static MBeanServerConnection getMBeanServerConnection()
    throws NamingException
  {
    MBeanServerConnection mBeanServerConnection = null;
    InitialContext ctx = new InitialContext();
    try {
      mBeanServerConnection = (MBeanServerConnection)ctx.lookup("java:comp/env/jmx/runtime");
    }
    catch (NamingException e) {
      try {
        mBeanServerConnection = (MBeanServerConnection)ctx.lookup("java:comp/jmx/runtime");
      }
      catch (Exception e1)
      {
      }
    }
    finally {
      ctx.close();
    }

    return mBeanServerConnection;
  }
}
