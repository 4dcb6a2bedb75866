/*
 * Wraps one target object and reads its fields or calls its methods by reflection, returning each
 * result wrapped in a new ObjectExplorer so lookups can be chained. Resolved Method and Field
 * objects are kept in two static synchronized maps keyed by enum constants and held through weak
 * references. A later call with the same key reuses the cached member, while a missing entry or a
 * cleared reference triggers a fresh search from the class up through its superclasses, stopping
 * before java.lang.Object. Most failures are logged rather than thrown, with ThreadDeath rethrown,
 * so callers see null or an explorer wrapping null.
 */
package oracle.apmaas.agent.probe.shared.system;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.apmaas.agent.instrumentation.Trace;

/**
 * The object and objectClass fields are set only in the constructor, so an instance keeps pointing
 * at the same target.
 */
public class ObjectExplorer {

	protected static final Logger s_logger = Trace.getLogger(Trace.FunctionalArea.COMMON_HANDLER);
	
	
	/**
	 * Superclass walks compare names, not Class identity, and stop on reaching a class with this
	 * name.
	 */
	public static final String JAVA_LANG_OBJECT                           = "java.lang.Object";	
	public static final String JAVA_LANG_STRING                           = "java.lang.String";
	
	// methods		

	public enum EnumMethodKey {
		/**
		 * Each constant is the only identity of a cached Method, so two different methods stored
		 * under one key replace each other's entry.
		 */
		org_jboss_modules_ModuleClassLoader__getModule,
		org_jboss_modules_Module__getIdentifier,
		org_jboss_modules_ModuleIdentifier__getName,
		org_jboss_resteasy_core_SynchronousDispatcher__getMethod,
		org_jboss_resteasy_core_SynchronousDispatcher__getName,
		org_jboss_resteasy_core_SynchronousDispatcher__getResourceClass,
		org_jboss_resteasy_core_SynchronousDispatcher__getSimpleName,
		org_jboss_resteasy_core_SynchronousDispatcher__invoke,
		io_undertow_servlet_spec_ServletOutputStreamImpl__updateWritten_long,
		com_ibm_ws_webcontainer_srt_SRTServletResponse__getStatusCode,
		com_ibm_ws_webcontainer_srt_SRTServletRequest__getRealPath,
		org_apache_catalina_connector_RequestFacade__getRealPath,		
		psft_pt8_adapter_PSHttpServletRequest_getOriginalRequest,
		javax_servlet_http_HttpServletResponse_getStatus,
		org_apache_coyote_Response_getStatus,
  
		dummy_method_test_key       // method for invocation when testing
  
	};
	
	
	/**
	 * Values are WeakReference to Method. The field is not final because a reset replaces the
	 * whole map.
	 */
	private static Map<EnumMethodKey,WeakReference> methodObjectMapCache = Collections.synchronizedMap(new HashMap<EnumMethodKey,WeakReference>());
	/**
	 * A map is replaced only when, before an insert, it already holds more than this many entries.
	 */
	private static final int CACHE_SIZE = 1000;
	
	// Fields/members
	public enum EnumFieldKey {			// Field members

		/**
		 * Keys for the field cache, which follows the same one-key-per-member rule as the method
		 * keys.
		 */
		io_undertow_servlet_spec_ServletOutputStreamImpl__servletRequestContext,
		io_undertow_servlet_spec_ServletOutputStreamImpl__buffer,	
		org_jboss_as_naming_NamingContext__namingStore,
		org_jboss_as_naming_NamingStore__serviceNameBase,
		org_jboss_msc_service_ServiceName__name,
	  
		dummy_field_test_key	// Field for invocation when testing
	};

	
	

	/**
	 * Class.forName(String) loads and initializes the class. The resolved Method is cached but not
	 * returned, and a missing class is only logged.
	 */
	public static void insertMethodIntoCache(String className, String methodName, Object [] methodArgs, Class<?>[] argTypes, EnumMethodKey searchKey) {
		try {
			Class<?> classObject = Class.forName(className);
			insertMethodIntoCache( classObject, methodName, methodArgs, argTypes, searchKey);
		} catch (ClassNotFoundException e) {
			s_logger.log(Level.SEVERE, String.format("Class not found %s", className), e);
		}

	}
	
	
	
	/**
	 * Loads the class through the given loader without initializing it. Returns the resolved
	 * Method, or null after logging any failure other than ThreadDeath.
	 */
	public static Method insertMethodIntoCache(String className, ClassLoader classloader, String methodName, Object [] methodArgs, Class<?>[] argTypes, EnumMethodKey searchKey) {
		Method m = null;
		try {
			Class<?> classObject = Class.forName( className, false, classloader);
			m = insertMethodIntoCache( classObject, methodName, methodArgs, argTypes, searchKey);
		} catch (ClassNotFoundException e) {
			s_logger.log(Level.SEVERE, String.format("Class not found %s", className), e);
		} catch (ThreadDeath td) {
			throw td;
		} catch (Throwable t) {
			s_logger.log(Level.SEVERE, String.format("Insert method %s to cache failed.",methodName), t);
		}
		
		return m;
	}
	
	/**
	 * Returns the cached Method while its weak reference still holds one. Otherwise it searches
	 * methods declared by classObject, then by each superclass below java.lang.Object, makes the
	 * match accessible and caches it under searchKey.
	 */
	@SuppressWarnings({ "null", "unchecked" })
	private static Method insertMethodIntoCache(Class<?> classObject, String methodName, Object [] methodArgs, Class<?>[] argTypes, EnumMethodKey searchKey) {
		Method objMethod = null;

		WeakReference ref = methodObjectMapCache.get(searchKey);
		if (ref != null && ref.get() != null) {
			objMethod = (Method) ref.get();
		} else {
			try {
				// With no explicit types, each argument's runtime class is used. Passing
				// Long.valueOf(5) yields Long.class, so a method declared with a primitive long
				// parameter is matched only when argTypes names long.class.
				if(argTypes == null && methodArgs != null && methodArgs.length > 0) {
					argTypes = new Class[methodArgs.length];
					for(int k = 0; k < methodArgs.length; ++k) {
						argTypes[k] = methodArgs[k].getClass();
					}
				}	
				
				// The exception from classObject itself is kept so that a failed superclass walk
				// reports the original class.
				NoSuchMethodException originalException = null;
				try {
					objMethod = classObject.getDeclaredMethod(methodName, argTypes);
				} catch (NoSuchMethodException e) {
					originalException = e;
				}
				
				
				// Walk up super hierarchy to find method.
				if (objMethod == null) {
					// classObject needs a superclass chain that reaches java.lang.Object. For an
					// interface, getSuperclass returns null before the name check runs.
					boolean found = false;
					Class superClass = classObject.getSuperclass();
					while (!superClass.getName().equals(JAVA_LANG_OBJECT) && !found) {
					  try {
					    objMethod = superClass.getDeclaredMethod(methodName, argTypes);
						found = true;
					  }
					  catch (Exception ex) {}
					  superClass = superClass.getSuperclass();
					}
				}
				
				
				// Rethrown so the handler below logs it once per class.method name.
				if (objMethod == null)
				  throw originalException;
				

				// enable access to the method.
				objMethod.setAccessible(true);	
				

				// With a null key the method is still resolved and returned, just not cached.
				if (searchKey != null) 
					updateMethodObjectMapCache( searchKey, objMethod);
				
			}
			catch(NoSuchMethodException nsme) {
				// Logged under the class the search started from, not the superclass where it
				// ended.
				logMissingMethod( classObject.getName(), methodName, nsme);
			}

		}
		
		return objMethod;

	}
	
	
	

	
	
	/**
	 * Shared static map safe for concurrent callers; a reset may drop an entry another caller just
	 * put, which is then looked up again.
	 */
	@SuppressWarnings("unchecked")
	private static void updateMethodObjectMapCache( EnumMethodKey searchKey, Method objMethod) {
		if (searchKey == null)
			return;
		
		// Only allowed so many items in cache before resetting.
		if (methodObjectMapCache.size() > CACHE_SIZE) {
			// Swaps in an empty map rather than clearing, so every key must be resolved again
			// after a reset.
			methodObjectMapCache = Collections.synchronizedMap(new HashMap<EnumMethodKey,WeakReference>());
			if (s_logger.isLoggable(Level.FINEST))
				s_logger.finest(String.format("Method object cache cleaned") );
		}
		// The weak reference lets the Method be collected. get() then returns null and the next
		// lookup repeats the search.
		methodObjectMapCache.put( searchKey, new WeakReference(objMethod));	
	}

	
	
	
	
	/**
	 * Same scheme as the method cache: weak values, keyed by enum, replaced as a whole on reset.
	 */
	private static Map<EnumFieldKey,WeakReference> fieldObjectMapCache = Collections.synchronizedMap(new HashMap<EnumFieldKey,WeakReference>());


	/**
	 * The class is loaded and initialized by Class.forName, and the field is searched through
	 * superclasses. A null result is still stored, so later cache reads return null and callers
	 * search by name again.
	 */
	public static void insertFieldIntoCache(String className, String fieldName, EnumFieldKey searchKey) {
		Field memberField = null;
	
		try {
			Class<?> classObject = Class.forName (className);
			memberField = getMemberField(classObject, fieldName);		
			if (memberField != null)
				memberField.setAccessible(true);
			updateFieldObjectMapCache( searchKey, memberField);
		} catch (ClassNotFoundException e) {
			s_logger.log(Level.SEVERE, String.format("Class not found %s", className), e);
		}
	}
	

	@SuppressWarnings("unchecked")
	private static void updateFieldObjectMapCache( EnumFieldKey searchKey, Field objField) {
		if (searchKey == null)
			return;
		
		// Only allowed so many items in cache before resetting.
		if (fieldObjectMapCache.size() > CACHE_SIZE) {
			fieldObjectMapCache = Collections.synchronizedMap(new HashMap<EnumFieldKey,WeakReference>());
			if (s_logger.isLoggable(Level.FINEST))
				s_logger.finest(String.format("Field object cache cleaned") );
		}
		fieldObjectMapCache.put( searchKey, new WeakReference(objField));	
	}



	/**
	 * May be null, in which case objectClass stays null and every member lookup returns null.
	 */
	private Object object = null;
	private Class<?> objectClass = null;
	
	public ObjectExplorer(Object object) {
		this.object = object;
		if (this.object != null)
			this.objectClass = this.object.getClass();
	}

	public String getClassName(){
		return objectClass != null ? objectClass.getName() : null;
	}
	
	/**
	 * Matches the runtime class or any superclass by exact name, then only the interfaces the
	 * runtime class itself declares. For an ArrayList, "java.util.List" matches but
	 * "java.util.Collection" does not. The wrapped object must be non-null, since the interface
	 * step dereferences objectClass.
	 */
	public boolean verifyClassName(String className){
		// Try class
		boolean found = false;
		Class<?> c = objectClass;
		while (c != null && !found) {
			if (c.getName().equals(className))
				found = true;
			else
				c = c.getSuperclass();
		}
		
		
		// try interfaces
		if (!found) {
			Class<?>[] interfaces = objectClass.getInterfaces();
			for (int i = 0; i < interfaces.length && !found; i++) {
				found = interfaces[i].getName().equals(className);
			}
		}
		
		return found;
	}
	
	/**
	 * Compares only the runtime class name. The wrapped object must be non-null.
	 */
	public boolean verifyCurrentClassName(String className){
		return getClassName().equals(className);
	}
	

	private Field getMemberField(String memberName) {
		if (object != null) {
			return getMemberField( this.objectClass, memberName );
		}
		else {
			return null;
		}
	}
	
	
	/**
	 * Returns the first field with this name found from c upward, or null when none is found
	 * before java.lang.Object.
	 */
	private static Field getMemberField(Class<?> c, String memberName) {	
		Field memberField = null;
		boolean found = false;
		while (!c.getName().equals(JAVA_LANG_OBJECT) && !found) {
				try {
					memberField = c.getDeclaredField(memberName);
					found = true;
				} 
				catch (NoSuchFieldException e) {}
				
				c = c.getSuperclass();
		}
		return memberField;
	}


	/**
	 * Null both when the key was never cached and when its Field has been collected.
	 */
	private Field getMemberFieldFromCache(EnumFieldKey searchKey){
		Field objField = null;
		
		WeakReference fieldObjWeakRef = fieldObjectMapCache.get(searchKey);
		if(fieldObjWeakRef != null){
			objField = (Field) fieldObjWeakRef.get();
		}
		return objField;
	}

	/**
	 * The key, not memberName, decides which cached field is read, so each key must be used with
	 * one field name. Returns null on failure or when no object is wrapped, otherwise an explorer
	 * of the field value, which may itself wrap null.
	 */
	public ObjectExplorer getMemberObject(String memberName, EnumFieldKey key) {
		Object memberObject = null;
		ObjectExplorer answer = null;
		if (object != null) {
       Field memberField = getMemberFieldFromCache(key);
			try {
				if (memberField == null) {
				memberField = getMemberField(memberName);
				// A freshly found field is cached only when it reported not accessible before this
				// call.
				if (memberField != null && !memberField.isAccessible()) {
					memberField.setAccessible(true);
					updateFieldObjectMapCache( key, memberField);
          }
        }
				// If no field was found, memberField is null here. The resulting
				// NullPointerException is logged by the handler below and answer stays null.
				memberObject = memberField.get(this.object);
				answer = new ObjectExplorer(memberObject);
			}
			catch (ThreadDeath td) {
				throw td;
			} catch (Throwable t) {
				s_logger.log(Level.SEVERE, String.format("Exception caught while accessing member %s in class %s", memberName, this.objectClass != null ? this.objectClass.getName() : "Unknown"), t);
		}
	} else {
		logMissingMember(memberName);
  }
		if (s_logger.isLoggable(Level.FINEST))
			s_logger.finest(String.format("%s.%s = %s object = %s", this.getClassName(), memberName, answer != null ? answer.toString() : "null", object != null ? object.toString() : "null"));

		return answer;
	}


	/**
	 * Reads only fields typed int or Integer. A field of any other type yields null without a log
	 * entry.
	 */
	public Integer getMemberInt(String memberName, EnumFieldKey key) {
		Integer answer = null;
		if (object != null) {
			Field memberField = getMemberFieldFromCache(key);
			if (memberField == null) {
				memberField = getMemberField(memberName);
			}

			if (memberField != null) {
				try {
					if (memberField.getType().equals(int.class) || memberField.getType().equals(Integer.class)) {
						// The previous accessible flag is saved and restored after the read.
						boolean isAccessible = memberField.isAccessible();
						memberField.setAccessible(true);
						answer = (Integer) memberField.get(object);
						memberField.setAccessible(isAccessible);
					}
				}
				catch (ThreadDeath td) {
					throw td;
				} catch (Throwable t) {
					s_logger.log(Level.SEVERE, String.format("Exception caught while accessing integer member %s in class %s", memberName, this.objectClass != null ? this.objectClass.getName() : "Unknown"), t);
				}
			} else {
				logMissingMember(memberName);
			}

		}
		if (s_logger.isLoggable(Level.FINEST))
			s_logger.finest(String.format("%s.%s = %d object = %s", this.getClassName(), memberName, answer, object != null ? object.toString() : "null"));

		return answer;
	}

	/**
	 * Same lookup as getMemberInt, accepting only long or Long fields.
	 */
	public Long getMemberLong(String memberName, EnumFieldKey key) {
		Long answer = null;

		if (object != null) {
			Field memberField = getMemberFieldFromCache(key);
			if (memberField == null) {
				memberField = getMemberField(memberName);
			}

			if (memberField != null) {
				try {
					if (memberField.getType().equals(long.class) || memberField.getType().equals(Long.class)) {
						boolean isAccessible = memberField.isAccessible();
						memberField.setAccessible(true);
						answer = (Long) memberField.get(object);
						memberField.setAccessible(isAccessible);
					}
				}
				catch (ThreadDeath td) {
					throw td;
				} catch (Throwable t) {
					s_logger.log(Level.SEVERE, String.format("Exception caught while accessing long member %s in class %s", memberName, this.objectClass != null ? this.objectClass.getName() : "Unknown"), t);
				}
			} else {
				logMissingMember(memberName);
			}

		}

		if (s_logger.isLoggable(Level.FINEST))
			s_logger.finest(String.format("%s.%s = %d object = %s", this.getClassName(), memberName, answer, object != null ? object.toString() : "null"));

		return answer;
	}
	
	
	
	

	/**
	 * Same lookup as getMemberInt, accepting only boolean or Boolean fields.
	 */
	public Boolean getMemberBoolean(String memberName, EnumFieldKey key) {
		
		Boolean answer = null;
		
		if (object != null) {
			Field memberField = getMemberFieldFromCache(key);
			if (memberField == null) {
				memberField = getMemberField(memberName);	
			}
			
			if (memberField != null) {
				try {
					if (memberField.getType().equals(boolean.class) || memberField.getType().equals(Boolean.class)) {
						boolean isAccessible = memberField.isAccessible();
						memberField.setAccessible(true);
						answer = (Boolean) memberField.get(object);	
						memberField.setAccessible(isAccessible);
					}
				}
				catch (ThreadDeath td) {
					throw td;
				} catch (Throwable t) {
					s_logger.log(Level.SEVERE, String.format("Exception caught while accessing string member %s in class %s", memberName, this.objectClass != null ? this.objectClass.getName() : "Unknown"), t);
				}
			} else {
				logMissingMember(memberName);
			}
			
		}
		if (s_logger.isLoggable(Level.FINEST))
			s_logger.finest(String.format("%s.%s = %b object = %s", this.getClassName(), memberName, answer, object != null ? object.toString() : "null"));

		return answer;
	}
	

	/**
	 * Discards a member whose value's class fails verifyClassName. A member holding null passes
	 * through as an explorer wrapping null.
	 */
	public ObjectExplorer getMemberObject(String memberName, String className, EnumFieldKey key) {
		ObjectExplorer answer = getMemberObject(memberName, key);

		if (answer != null && !answer.isNullObject() && !answer.verifyClassName(className)) {
			answer = null;
		}

		return answer;
	}
	

	/**
	 * Null when the member is missing, holds null, or holds something other than a String.
	 */
	public String getMemberString(String memberFieldName, EnumFieldKey key) {
		String answer = null;
		
		ObjectExplorer ce = getMemberObject(memberFieldName, key);
		if (isValid(ce)){
			if(ce.verifyClassName(JAVA_LANG_STRING)){
				answer = (String) ce.getObject();
			}
		}
		return answer;
	}

	/**
	 * A cached method under searchKey is used whatever className says. On a miss, className is
	 * loaded through classLoader and searched. Always returns a new explorer, wrapping null when
	 * the call failed or returned null.
	 */
	public ObjectExplorer invokeMethod(String methodName, String className, ClassLoader classLoader, Object [] methodArgs, Class<?>[] argTypes, EnumMethodKey searchKey) {
		Method objMethod = null;

		WeakReference methodObjWeakRef = methodObjectMapCache.get(searchKey);
		if(methodObjWeakRef != null){
			objMethod = (Method) methodObjWeakRef.get();
		}

    if (objMethod == null) {
      objMethod = insertMethodIntoCache(className, classLoader, methodName, methodArgs, argTypes, searchKey);
    }

		Object result = null;
		if (objMethod != null) {
			try {
				// With no wrapped object, only a static method can succeed. An instance method
				// throws, and the handler logs it.
				result = objMethod.invoke( getObject(), methodArgs);
			}
			catch (ThreadDeath td) {
				throw td;
			} catch(Throwable t) {
				s_logger.log(Level.SEVERE, String.format("Invoke failed: %s.%s", this.getClassName(), methodName), t);
			}
		}

		if (s_logger.isLoggable(Level.FINEST))
			s_logger.finest(String.format("%s.%s returned %s object = %s", this.getClassName(), methodName, result != null ? result.toString() : "null", object != null ? object.toString() : "null"));

		return new ObjectExplorer(result);
	}
	
	/**
	 * On a cache miss the search starts at objectClass, so the wrapped object must then be
	 * non-null.
	 */
	public ObjectExplorer invokeMethod(String methodName, Object [] methodArgs, Class<?>[] argTypes, EnumMethodKey searchKey) {
		Method objMethod = null;

		WeakReference methodObjWeakRef = methodObjectMapCache.get(searchKey);

		if(methodObjWeakRef != null){
			objMethod = (Method) methodObjWeakRef.get();
		}

    if (objMethod == null) {
      objMethod = insertMethodIntoCache(objectClass, methodName, methodArgs, argTypes, searchKey);
    }

		Object result = null;
		if (objMethod != null) {
			try {
				result = objMethod.invoke( getObject(), methodArgs);
			}
			catch (ThreadDeath td) {
				throw td;
			} catch(Throwable t) {
				s_logger.log(Level.SEVERE, String.format("Invoke failed: %s.%s", this.getClassName(), methodName), t);
			}
		}

		if (s_logger.isLoggable(Level.FINEST))
			s_logger.finest(String.format("%s.%s returned %s object = %s", this.getClassName(), methodName, result != null ? result.toString() : "null", object != null ? object.toString() : "null"));

		return new ObjectExplorer(result);
	}
	
	
	
	/**
	 * Each step runs only while isOk holds. Nothing is cached, and only methods declared by the
	 * named class itself are found, with no superclass walk.
	 */
	public static ObjectExplorer invokeStaticMethod(String className, String methodName, Object [] methodArgs, Class<?>[] argTypes) {
		boolean isOk = true;
		Class<?> c = null;
		
		try {
			c = Class.forName(className);
		}
		catch (ThreadDeath td) {
			throw td;
		} catch(Throwable t) {
			s_logger.log(Level.SEVERE, String.format("Cannot load class %s", className), t);
			isOk = false;
		}
		
		// Arguments give their runtime classes as parameter types, as in insertMethodIntoCache.
		if (isOk && argTypes == null && methodArgs != null && methodArgs.length > 0) {
			argTypes = new Class[methodArgs.length];
			for(int k = 0; k < methodArgs.length; ++k) {
				argTypes[k] = methodArgs[k].getClass();
			}
		}
		
		

		Method objMethod = null;
		if (isOk) {
			try {
				objMethod = c.getDeclaredMethod(methodName, argTypes);
			}
			catch(NoSuchMethodException nsme) {
				logMissingMethod( className, methodName, nsme);
				isOk = false;
			}
		}
		
		
		if (isOk) {
			try {
				objMethod.setAccessible(true);	
			} catch (SecurityException se) {
				s_logger.log(Level.SEVERE, String.format("unable to set access to %s.%s", c, methodName), se);
				isOk = false;
			}
		}


		Object result = null;
		if (isOk) {
			try {
				// The null receiver fits a static method. An instance method fails here and is
				// logged.
				result = objMethod.invoke( null, methodArgs);
			}
			catch (ThreadDeath td) {
				throw td;
			} catch (Throwable t) {
				s_logger.log(Level.SEVERE, String.format("Invoke %s.%s failed", className, methodName), t);
				isOk = false;
			}
		}
		

		
		if (s_logger.isLoggable(Level.FINEST))
			s_logger.finest(String.format("static method %s.%s returned %s", className, methodName, result != null ? result.toString() : "null"));

		return new ObjectExplorer(result);
	}
	
	/**
	 * A String result is returned as is and anything else through toString(), so an Integer 200
	 * becomes "200". Null when the call failed or returned null.
	 */
	public String invokeMethodToString(String methodName, Object [] methodArgs, Class<?>[] argTypes, EnumMethodKey signature) {
		String answer = null;
		
		ObjectExplorer resultObjectExplorer = invokeMethod(methodName, methodArgs, argTypes, signature);
		if (!ObjectExplorer.isValid(resultObjectExplorer))
			return null;
		
		Object resultObject = resultObjectExplorer.getObject();
		if (resultObjectExplorer.getClassName().equals(JAVA_LANG_STRING)) {
			answer = (String) resultObject;
		}
		else {
			answer = resultObject.toString();
		}
		
		return answer;
	}
	
	
	/**
	 * Null unless the result is exactly a java.lang.Boolean. A method returning primitive boolean
	 * qualifies, because invoke boxes it.
	 */
	public Boolean invokeMethodToBoolean(String methodName, Object [] methodArgs, Class<?>[] argTypes, EnumMethodKey signature) {
		Boolean answer = null;
		
		ObjectExplorer resultObjectExplorer = invokeMethod(methodName, methodArgs, argTypes, signature);
		if (!ObjectExplorer.isValid(resultObjectExplorer))
			return null;
		
		Object resultObject = resultObjectExplorer.getObject();
		if (resultObjectExplorer.getClassName().equals("java.lang.Boolean")) {
			answer = (Boolean) resultObject;
		}
		
		return answer;
	}
	
	
	/**
	 * Loads className through classLoader on a cache miss. Returns only a result whose class is
	 * exactly java.lang.Integer.
	 */
	public Integer invokeMethodToInteger(String methodName, String className, ClassLoader classLoader, Object [] methodArgs, Class<?>[] argTypes, EnumMethodKey signature) {
		Integer answer = null;
		
		ObjectExplorer resultObjectExplorer = invokeMethod(methodName, className, classLoader, methodArgs, argTypes, signature);
		if (!isValid(resultObjectExplorer))
			return null;
		
		Object resultObject = resultObjectExplorer.getObject();
		if (resultObjectExplorer.getClassName().equals("java.lang.Integer")){
			answer = (Integer) resultObject;
		}
		
		return answer;
	}

	public Integer invokeMethodToInteger(String methodName, Object [] methodArgs, Class<?>[] argTypes, EnumMethodKey signature) {
		Integer answer = null;

		ObjectExplorer resultObjectExplorer = invokeMethod(methodName, methodArgs, argTypes, signature);
		if (!isValid(resultObjectExplorer))
			return null;

		Object resultObject = resultObjectExplorer.getObject();
		if (resultObjectExplorer.getClassName().equals("java.lang.Integer")){
			answer = (Integer) resultObject;
		}

		return answer;
	}



	/**
	 * Returns only a result whose class is exactly java.lang.Long, else null.
	 */
	public Long invokeMethodToLong(String methodName, Object [] methodArgs, Class<?>[] argTypes, EnumMethodKey signature) {
		Long answer = null;
		
		ObjectExplorer resultObjectExplorer = invokeMethod(methodName, methodArgs, argTypes, signature);
		if (!ObjectExplorer.isValid(resultObjectExplorer))
			return null;
		
		Object resultObject = resultObjectExplorer.getObject();
		if (resultObjectExplorer.getClassName().equals("java.lang.Long")){
			answer = (Long) resultObject;
		}
		
		return answer;
	}
	

	public boolean isNullObject() {
		return (this.object == null);
	}

	/**
	 * True only for a non-null explorer that wraps a non-null object.
	 */
	public static boolean isValid( ObjectExplorer oe) {
		return (oe != null && !oe.isNullObject());
	}




	@Override
	public String toString() {
		return "ObjectExplorer{" +
			"object=" + object +
			", class=" + objectClass + '}';
	}
	

	/**
	 * Null-safe form of toString for explorers that may themselves be null.
	 */
	public static String toString(ObjectExplorer oe) {
		return oe != null ? oe.toString() : "null";
	}


	public Object getObject() {
		return object;
	}

	
	
	
	// Names already reported as missing, to avoid repeating the message
	private static List<String> missingMethodList = Collections.synchronizedList( new ArrayList<String>());
	private static List<String> missingMemberList = Collections.synchronizedList( new ArrayList<String>());

	/**
	 * With FINE logging enabled, every call logs and appends another copy of the name. Otherwise
	 * each name is logged once. An explorer wrapping null reports it as "null.memberName".
	 */
	private void logMissingMember(String memberName) {
		String fullName = this.getClassName()+"."+memberName;
		
	    if (s_logger.isLoggable(Level.FINE) || !missingMemberList.contains(fullName)) {
	    	s_logger.severe(String.format("No such member: %s", fullName));
			missingMemberList.add(fullName);
		}
	}
	
	private void logMissingMethod(String methodName, Throwable t) {
		logMissingMethod( this.getClassName(), methodName, t);
	}
	
	
	/**
	 * Reports each className.methodName pair at most once, independent of the logging level.
	 */
	private static void logMissingMethod(String className, String methodName, Throwable t) {
		String fullName = className+"."+methodName;
		if (!missingMethodList.contains(fullName)) {
			s_logger.log(Level.SEVERE, String.format("No such method: %s", fullName), t);
			missingMethodList.add(fullName);
		}
	}
	
	
	
}
