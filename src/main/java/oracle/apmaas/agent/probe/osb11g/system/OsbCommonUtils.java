/*
 * Static helpers used by the OSB probe to inspect service-bus objects and carry probe context
 * along a message flow. Protocol checks resolve a Ref through the service cache to a transport
 * provider id and compare it, ignoring case, with the constants inherited from OsbCommonInfo. The
 * context helpers keep a per-key Stack, so nested calls can push a value and later restore the
 * caller's value. With propagate set, they also mirror the stack top into the transport opaque
 * data map. Two per-thread holders let one interception point store transport options or an
 * endpoint for a later point to read and clear.
 */
package oracle.apmaas.agent.probe.osb11g.system;

import com.bea.wli.config.Ref;
import com.bea.wli.sb.context.BindingInfo;
import com.bea.wli.sb.pipeline.RouterOptions;
import com.bea.wli.sb.service.Service;
import com.bea.wli.sb.service.ServiceCache;
import com.bea.wli.sb.transports.TransportEndPoint;
import com.bea.wli.sb.transports.TransportException;
import com.bea.wli.sb.transports.TransportOptions;
import com.bea.wli.sb.transports.TransportSender;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.apmaas.agent.instrumentation.GlobalDefinitions;

public class OsbCommonUtils implements OsbCommonInfo {
    /**
     * get an object field, searching the class hierarchy
     */
    public static Object getMember(Object target, String memberName){
        // The search starts at the runtime class and climbs superclasses on NoSuchFieldException.
        // For example, a field declared only in the parent fails on the subclass and is then found
        // one level up. If no class below java.lang.Object declares it, null is returned, so null
        // means both "absent" and "field holds null".
        Class clazz = target.getClass();
        String className = clazz.getName();
        while(!className.equals("java.lang.Object")){
            try{
                Field field = clazz.getDeclaredField(memberName);
                boolean isAccessible = field.isAccessible();
                if(!isAccessible){
                    field.setAccessible(true);
                }
                Object o = field.get(target);
                // The field's previous accessibility flag is put back after the read.
                field.setAccessible(isAccessible);
                return o;
            }catch (NoSuchFieldException nsf){
                clazz = clazz.getSuperclass();
                className = clazz.getName();
            }catch (IllegalAccessException ia){
                LOGGER.log(Level.WARNING, "IllegalAccessException while getting field"+ memberName + "from class" + className, ia);
            }
        }
        return null;
    }

    public static boolean isSBProtocol(Ref ref){
        // The Ref overloads look up the service on every call; the String overloads only compare
        // an already known protocol id.
        return getTransportProtocol(getService(ref)).equalsIgnoreCase(SB_DIRECT_PROTOCOL);
    }

    public static boolean isSBProtocol(String transProtocol){
        return SB_DIRECT_PROTOCOL.equalsIgnoreCase(transProtocol);
    }

    public static boolean isLocalProtocol(Ref ref){
        return getTransportProtocol(getService(ref)).equalsIgnoreCase(LOCAL_PROTOCOL);
    }

    public static boolean isLocalProtocol(String transProtocol){
        return LOCAL_PROTOCOL.equalsIgnoreCase(transProtocol);
    }

    public static boolean isFlowProtocol(String transProtocol){
        return FLOW_PROTOCOL.equalsIgnoreCase(transProtocol);
    }

    public static boolean isSOADirectProtocol(Ref ref){
        return getTransportProtocol(getService(ref)).equalsIgnoreCase(SOA_DIRECT_PROTOCOL);
    }

    public static boolean isSOADirectProtocol(String transProtocol){
        return SOA_DIRECT_PROTOCOL.equalsIgnoreCase(transProtocol);
    }

    public static boolean isJMSProtocol(Ref ref){
        return getTransportProtocol(getService(ref)).equalsIgnoreCase(JMS_PROTOCOL);
    }

    public static boolean isJMSProtocol(String transProtocol){
        return JMS_PROTOCOL.equalsIgnoreCase(transProtocol);
    }

    public static boolean isJCAProtocol(Ref ref){
        return getTransportProtocol(getService(ref)).equalsIgnoreCase(JCA_PROTOCOL);
    }

    public static boolean isJCAProtocol(String transProtocol){
        return JCA_PROTOCOL.equalsIgnoreCase(transProtocol);
    }

    public static boolean isHTTPProtocol(Ref ref){
        return getTransportProtocol(getService(ref)).equalsIgnoreCase(HTTP_PROTOCOL);
    }

    public static boolean isHTTPProtocol(String transProtocol){
        return HTTP_PROTOCOL.equalsIgnoreCase(transProtocol);
    }

    public static boolean isEJBProtocol(Ref ref){
        // The service is looked up and resolved twice here; a match on either the EJB or the JEJB
        // constant counts.
        return getTransportProtocol(getService(ref)).equalsIgnoreCase(EJB_PROTOCOL) ||
                getTransportProtocol(getService(ref)).equalsIgnoreCase(JEJB_PROTOCOL);
    }

    public static boolean isEJBProtocol(String transProtocol){
        return EJB_PROTOCOL.equalsIgnoreCase(transProtocol) ||
                JEJB_PROTOCOL.equalsIgnoreCase(transProtocol);
    }

    public static boolean isSelfSupportedProtocol(String transProtocol){
        // A protocol counts as self-supported when it is JMS, EJB or JEJB.
        return isJMSProtocol(transProtocol) || isEJBProtocol(transProtocol);
    }

    public static String getTransportProtocol(Service service){
       try{
           // The protocol id is the id of the provider behind the service's transport endpoint. A
           // TransportException is printed and turned into null.
           return service.getTransportEndPoint().getProvider().getId();
       }catch (TransportException e){
           e.printStackTrace();
           return null;
       }
    }

    public static String getTransportProtocol(Ref ref){
        Service service = getService(ref);
        // A Ref that resolves to no service yields null rather than a lookup on a null service.
        return service == null ? null : getTransportProtocol(service);
    }

    public static Service getService(Ref ref){
        if(ref == null){
            return null;
        }
        try{
            // Any exception from the cache lookup is swallowed, so callers see null both for a
            // null Ref and for a failed lookup.
            return ServiceCache.getInstance().get(ref);
        }catch (Exception e){
            return null;
        }
    }

    public static void setStackContext(Map ctx, String key, Object value){
        // The map holds one Stack per key so nested scopes can push and pop values. For example,
        // set A then set B makes a read return B; one remove returns B and a read then returns A.
        Stack stack = (Stack)ctx.get(key);
        if(stack == null){
            stack = new Stack();
            ctx.put(key, stack);
        }
        stack.push(value);
    }

    public static Object readStackContext(Map ctx, String key){
        Stack stack = (Stack)ctx.get(key);
        if(stack == null){
            return null;
        }
        // Only the top is read and the stack is left unchanged.
        return stack.peek();
    }

    public static Object removeStackContext(Map ctx, String key){
        Stack stack = (Stack)ctx.get(key);
        Object old = null;
        if(stack != null && !stack.isEmpty()){
            old = stack.pop();
            // The key is dropped once its stack empties, so a later read returns null instead of
            // peeking an empty stack.
            if(stack.isEmpty()){
                ctx.remove(key);
            }
        }
        return old;
    }

    public static void setContext(TransportOptions transportOptions, String key,boolean propagate, Object value){
        if(transportOptions != null){
            Object stackObj = transportOptions.get(key);
            // A local stack is created only on the first set for this key on these options.
            if(stackObj == null){
                stackObj = new Stack();
                transportOptions.put(key, stackObj);
                if(propagate){
                    Map opaque = transportOptions.getOpaqueData();
                    if(opaque == null){
                        transportOptions.setOpaqueData(new HashMap());
                        opaque = transportOptions.getOpaqueData();
                    }
                    // When propagating, a value already in the opaque data becomes the bottom of
                    // the new stack so that removing our value restores it. For example, opaque
                    // k=X and set Y gives the stack [X, Y] and opaque k=Y.
                    Object old = opaque.get(key);
                    if(old != null){
                        ((Stack)stackObj).push(old);
                    }
                }
            }
            ((Stack)stackObj).push(value);
        }
        // After the push, the opaque entry is overwritten with the newest value, keeping it equal
        // to the stack top.
        if(propagate){
            Map opaque = transportOptions.getOpaqueData();
            if(opaque != null){
                opaque.put(key, value);
            }
        }
    }

    public static void setContext(TransportOptions transportOptions, String key, Object value){
        setContext(transportOptions, key, false, value);
    }

    public static void setContext(RouterOptions routerOptions, String key, boolean propagate, Object value){
        if(routerOptions != null){
            Object stackObj = routerOptions.get(key);
            if(stackObj == null){
                stackObj = new Stack();
                routerOptions.put(key, stackObj);
                if(propagate){
                    Map opaque = routerOptions.getTransportOpaqueData();
                    if(opaque == null){
                        // Unlike the TransportOptions variant, this one creates the opaque map
                        // again below if it is still missing, so a propagated value is always
                        // written.
                        routerOptions.setTransportOpaqueData(new HashMap());
                        opaque = routerOptions.getTransportOpaqueData();
                    }
                    Object old = opaque.get(key);
                    if(old != null){
                        ((Stack)stackObj).push(old);
                    }
                }
            }
            ((Stack)stackObj).push(value);
        }
        if(propagate){
            Map opaque = routerOptions.getTransportOpaqueData();
            if(opaque == null){
                routerOptions.setTransportOpaqueData(new HashMap());
                opaque = routerOptions.getTransportOpaqueData();
            }
            if(opaque != null){
                opaque.put(key, value);
            }
        }
    }

    public static Object getContext(TransportOptions transportOptions, String key){
        return getContext(transportOptions, key, false);
    }

    public static Object getContext(RouterOptions routerOptions, String key){
        return getContext(routerOptions, key, false);
    }

    //get context from transport options
    public static Object getContext(TransportOptions transportOptions, String key, boolean propagate){
        Object result = null;
        if(transportOptions != null){
            Object stackObj = transportOptions.get(key);
            if(stackObj != null){
                // The local stack top wins. The opaque data is read only when no local value
                // exists and propagate is set, which picks up a value set by an upstream hop.
                result  = ((Stack)stackObj).peek();
            }
        }
        if(result == null && propagate){
            Map opaque = transportOptions.getOpaqueData();
            if(opaque != null){
                result = opaque.get(key);
            }
        }

        return result;
    }

    //get context from router options
    public static Object getContext(RouterOptions routerOptions, String key, boolean propagate){
        Object result = null;
        if(routerOptions != null){
            Object stackObj = routerOptions.get(key);
            if(stackObj != null){
                result = ((Stack)stackObj).peek();
            }
        }
        if(result == null && propagate){
            Map opaque = routerOptions.getTransportOpaqueData();
            if(opaque != null){
                result = opaque.get(key);
            }
        }
        return result;
    }

    //remove context from transport options
    public static Object removeContext(TransportOptions transportOptions, String key){
        return removeContext(transportOptions, key, false);
    }

    //remove context from router options
    public static Object removeContext(RouterOptions routerOptions, String key){
        return removeContext(routerOptions, key, false);
    }

    //remove context from transport options
    public static Object removeContext(TransportOptions transportOptions, String key, boolean propagate){
        Object oldContext = null;
        Object newContext = null;
        if(transportOptions != null){
            Object stackObj = transportOptions.get(key);
            if(stackObj != null){
                Stack contextStack = (Stack)stackObj;
                if(!contextStack.empty()){
                    // The top is popped and the key is removed from the options once empty, so
                    // getContext does not later peek an empty stack.
                    oldContext = contextStack.pop();
                    if(contextStack.empty()){
                        transportOptions.remove(key);
                    }else{
                        newContext = contextStack.peek();
                    }
                }
            }
        }
        // The opaque entry follows the new stack top. When nothing remains it is removed rather
        // than left holding the popped value. For example, with stack [X, Y], remove returns Y and
        // sets opaque k=X; a second remove returns X and deletes k.
        if(propagate){
            Map opaque = transportOptions.getOpaqueData();
            if(opaque != null){
                if(newContext == null){
                    opaque.remove(key);
                }else{
                    opaque.put(key, newContext);
                }
            }
        }

        return oldContext;
    }

    //remove context from router options
    public static Object removeContext(RouterOptions routerOptions, String key, boolean propagate){
        Object oldContext = null;
        Object newContext = null;
        if(routerOptions != null){
            Object stackObj = routerOptions.get(key);
            if(stackObj != null){
                Stack contextStack = (Stack)stackObj;
                if(!contextStack.empty()){
                    oldContext = contextStack.pop();
                    if(contextStack.empty()){
                        routerOptions.remove(key);
                    }else{
                        newContext = contextStack.peek();
                    }
                }
            }
        }
        if(propagate){
            Map opaque = routerOptions.getTransportOpaqueData();
            if(opaque != null){
                if(newContext == null){
                    opaque.remove(key);
                }else{
                    opaque.put(key, newContext);
                }
            }
        }
        return oldContext;
    }

    public static BindingInfo getRequestBindingInfo(Ref serviceRef) throws Exception {
        // Unlike getService, lookup failures and a missing service are not caught here but reach
        // the caller as exceptions.
        Service service = ServiceCache.getInstance().get(serviceRef);
        return service.getRequestBindingInfo();
    }

    public static String getRequestEncoding(TransportSender transportSender) throws Exception {
        String encoding = transportSender.getMetaData().getCharacterEncoding();
        // A sender whose metadata gives no character encoding is treated as UTF_8.
        encoding = encoding == null ? UTF_8 : encoding;
        return encoding;
    }

    public static InputStream getRequestInputStream(TransportSender transportSender) throws Exception {
        return transportSender.getPayload().getInputStream(null);
    }

    public static BindingInfo.Type getBindingType(Ref serviceRef) throws Exception {
        // When the service has no request binding info the type is null.
        if(getRequestBindingInfo(serviceRef) != null){
            return getRequestBindingInfo(serviceRef).getType();
        }
        return null;
    }

    public static void logCallerInfo(Logger logger, Level level, String msg, Throwable throwable){
        // Filtering is done here so that the stack-trace walk below is skipped for messages that
        // would be dropped. A logger with no level of its own is compared against INFO, not its
        // parent's level. For example, FINE (500) is below INFO (800) and returns at once.
        Level loggerLevel = logger.getLevel();
        if(loggerLevel == null){
            if(Level.INFO.intValue() > level.intValue()){
                return;
            }
        }else{
            // A logger set to OFF drops everything, even a message at level OFF.
            if(loggerLevel.intValue() == Level.OFF.intValue()
                    || loggerLevel.intValue() > level.intValue()){
                return;
            }
        }
        // Stack-trace index 2 skips getStackTrace and this method, so the prefix names the method
        // that called logCallerInfo, as in "[Class][method]: ".
        String callerMsg = "[" + Thread.currentThread().getStackTrace()[2].getClassName()+"]["
                +Thread.currentThread().getStackTrace()[2].getMethodName()+"]: ";
        // A null or blank message leaves only the caller prefix.
        if(msg != null && msg.trim().length() > 0){
            callerMsg = callerMsg + msg;
        }

        if(throwable != null){
            logger.log(level, callerMsg, throwable);
        }else{
            logger.log(level, callerMsg);
        }
    }

    /**
     * store transport options for the current thread
     */
    public static void setTransportOptions(TransportOptions options){
        // The holder is inherited from OsbCommonInfo and is not declared in this class. Each set
        // replaces any earlier value for the thread.
        transportOptionsLocal.set(options);
    }

    /**
     * get transport options and clean cache
     */
    public static TransportOptions getTransportOptionsAndClean(){
        TransportOptions tmp = (TransportOptions)transportOptionsLocal.get();
        // The value is cleared on read so a later request on the same thread cannot pick up stale
        // options; reading twice returns null the second time.
        transportOptionsLocal.set(null);
        return tmp;
    }

    /**
     * store transportEndPoint for the current thread
     */
    public static void setTransportEndpoint(TransportEndPoint transportEndPoint){
        transportEndPointLocal.set(transportEndPoint);
    }

    /**
     * get transportEndPoint and clean the cache
     */
    public static TransportEndPoint getTransportEndpointAndClean(){
        TransportEndPoint tmp = (TransportEndPoint)transportEndPointLocal.get();
        // The same read-then-clear rule as the transport options holder, so each stored endpoint
        // is handed out once.
        transportEndPointLocal.set(null);
        return tmp;
    }

    /*
     * Delegates to the 12c check when oracle.apmaas.agent.osb11g.enabled is set, otherwise returns true
     */
    public static boolean isWeblogic12() {
        Boolean isOsb11gEnabledInWeb12 = GlobalDefinitions.getBoolean("oracle.apmaas.agent.osb11g.enabled", false);
        if (isOsb11gEnabledInWeb12) {
            return oracle.apmaas.agent.probe.osb12c.system.OsbCommonUtils.isWeblogic12();
        }
        return true;
    }
}
