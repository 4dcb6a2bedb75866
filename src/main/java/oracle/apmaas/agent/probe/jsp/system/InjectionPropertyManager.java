/*
 * Creates dynamic string properties that fall back to a default and can notify a listener after
 * each update.
 */
package oracle.apmaas.agent.probe.jsp.system;

import oracle.apmaas.agent.instrumentation.definition.DynamicPropertyString;

public class InjectionPropertyManager {
  /**
   * The listener runs after the superclass update, receiving the property's value at that point;
   * the default applies only when the initial value is null.
   */
  public static DynamicPropertyString addDynamicPropertyString(final String key, final String defaultValue, final InjectionPropertyListener listener) {
    DynamicPropertyString prop = null;
    if (listener == null)
      prop = new DynamicPropertyString(key);
    else {
      prop = new DynamicPropertyString(key) {
        @Override
        public void updatedProperty(String name) {
          super.updatedProperty(name);
          listener.update(key, value);
        }
      };
    }
    if (prop.value == null)
      prop.value = defaultValue;
    return prop;
  }
}
