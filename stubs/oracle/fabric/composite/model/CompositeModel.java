/*
 * Stand-in for the composite host (oracle.fabric), which cannot be had here: only the members the
 * agent calls, holding what a test or example puts in.
 */
package oracle.fabric.composite.model;

import java.util.HashMap;
import java.util.Map;

public class CompositeModel {
    public final Map<String, ServiceModel> services = new HashMap<String, ServiceModel>();

    public final Map<String, ComponentModel> components = new HashMap<String, ComponentModel>();

    public final Map<String, ReferenceModel> references = new HashMap<String, ReferenceModel>();

    public ServiceModel getService(String name) {
        return services.get(name);
    }

    public ComponentModel getComponent(String name) {
        return components.get(name);
    }

    public ReferenceModel getReference(String name) {
        return references.get(name);
    }
}
