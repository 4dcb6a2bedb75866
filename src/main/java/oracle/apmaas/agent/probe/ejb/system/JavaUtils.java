/*
 * Reflection helpers for the EJB probes: picking the directly declared interface of a class that
 * extends a given interface, null-tolerant instance checks, and an ordering of Method objects by
 * signature.
 */
package oracle.apmaas.agent.probe.ejb.system;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;

public class JavaUtils {
	
	/**
	 * Checks only the interfaces targetClass declares itself, not those of its superclasses, and
	 * returns the first one that is a proper subtype of matchingInterface, or null if there is
	 * none.
	 */
	public static Class getMatchRemoteInterface(Class targetClass, Class matchingInterface) {
		Class[] interfaces = targetClass.getInterfaces();		
		int cnt = interfaces == null ? 0 : interfaces.length;
		for (int i = 0; i < cnt; i++) {
			Class targetInterface = interfaces[i];
			if (matchingInterface.isAssignableFrom(targetInterface) &&
				!matchingInterface.getName().equals(targetInterface.getName())) {
				return targetInterface;
			}
		}
		return null;
	}
	
	/**
	 * A direct interface qualifies when its name is not in stopInterfaceNames and some
	 * superinterface at any depth is named matchingInterfaceName; a direct interface bearing that
	 * name itself does not qualify.
	 */
	public static Class getMatchRemoteInterface(Class targetClass, String matchingInterfaceName, List stopInterfaceNames) {
		Class[] interfaces = targetClass.getInterfaces();
		int cnt = interfaces == null ? 0 : interfaces.length;
		for (int i = 0; i < cnt; i++) {
			Class targetInterface = interfaces[i];
			if ((stopInterfaceNames == null || !stopInterfaceNames.contains(targetInterface.getName())) &&
				isImplInterface(targetInterface, matchingInterfaceName, stopInterfaceNames)) {
				return targetInterface;
			}
		}
		return null;
	}
		
	/**
	 * Depth-first search; a stop-listed interface still matches by its own name but is never
	 * descended into, and a null list stops nothing.
	 */
	public static boolean isImplInterface(Class targetInterface, String matchingInterfaceName, List stopInterfaceNames) {
		Class[] interfaces = targetInterface.getInterfaces();		
		int cnt = interfaces == null ? 0 : interfaces.length;
		for (int i = 0; i < cnt; i++) {
			Class ifc = interfaces[i];
			if (ifc.getName().equals(matchingInterfaceName)) {
				return true;
			}
			if (stopInterfaceNames == null || !stopInterfaceNames.contains(ifc.getName())) {
				boolean flag = isImplInterface(ifc, matchingInterfaceName, stopInterfaceNames);
				if (flag) {
					return flag;
				}
			}			
		}
		return false;
	}
	
	/**
	 * Class.forName resolves the name through JavaUtils' own class loader, so a class not visible
	 * there yields false.
	 */
	public static boolean is(Object obj, String clazzS) {
		if (clazzS == null) return false;
		try {
			Class clazz = Class.forName(clazzS);
			return is(obj, clazz);
		} catch (ClassNotFoundException e) {
			return false;
		}
		
	}
	
	public static boolean is(Object obj, Class clazz) {
		return (obj != null && clazz != null) ?
				clazz.isInstance(obj) : false;
	}	
	
	/**
	 * Orders by name, then parameter count, then the first differing parameter type name, with
	 * nulls first; e.g. foo(int) precedes foo(java.lang.String) because "int" sorts before
	 * "java.lang.String".
	 */
	public static class JavaMethodComparator implements Comparator<Method> {
				
		@Override
		public int compare(Method m1, Method m2) {
			if (m1 == null && m2 == null) return 0;
			if (m1 == null) return -1;
			if (m2 == null) return 1;
				
			String m1Name = m1.getName();
			String m2Name = m2.getName();
			int compare = m1Name.compareTo(m2Name);
			if (compare == 0) {
				// same name, now compare parameter counts 
				Class[] m1ParamTypes = m1.getParameterTypes();
				Class[] m2ParamTypes = m2.getParameterTypes();
				if (m1ParamTypes.length < m2ParamTypes.length) {
					return -1;
				} else if (m1ParamTypes.length > m2ParamTypes.length) {
					return 1;
				} else {					
					int i;
					for (i = 0; i < m1ParamTypes.length; i++) {
						if (m1ParamTypes[i].getName().compareTo(m2ParamTypes[i].getName()) != 0) {
							break;
						}
					}
					if (i < m1ParamTypes.length) {
						return m1ParamTypes[i].getName().compareTo(m2ParamTypes[i].getName());
					} else {
						return 0;
					}
				}				
			} else {
				return compare;
			}			
		}
	}
}
