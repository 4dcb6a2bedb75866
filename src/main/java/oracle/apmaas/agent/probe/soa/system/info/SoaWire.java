/*
 * Splits a wire URI of the form component/service into its two names and rebuilds display names
 * from them. parseSource and parseTarget choose which end of an InvocationContext wire to parse,
 * swapping the source and target URIs when isCallback is true. A null URI still yields an
 * instance, with both names null.
 */
package oracle.apmaas.agent.probe.soa.system.info;

import oracle.fabric.common.InvocationContext;

public class SoaWire {
    public final String componentName;
    public final String serviceName;

    public SoaWire(String componentName, String serviceName) {
        this.componentName = componentName;
        this.serviceName = serviceName;
    }

    public static SoaWire parse(String wireURI) {
        if (wireURI != null) {
            // Only the first slash splits. For example, "a/b/c" gives component "a" and service
            // "b/c". A leading slash (index 0) or no slash puts the whole URI in serviceName.
            int idx = wireURI.indexOf('/');
            if (idx > 0) {
                String componentPart = wireURI.substring(0, idx);
                String servicePart = wireURI.substring(idx + 1);
                return new SoaWire(componentPart, servicePart);
            } else {
                return new SoaWire(null, wireURI);
            }
        }
        return new SoaWire(null, null);
    }

    public static SoaWire parseSource(InvocationContext.Wire wire, boolean isCallback) {
        return parse(isCallback ? wire.getTargetURI() : wire.getSourceURI());
    }

    public static SoaWire parseTarget(InvocationContext.Wire wire, boolean isCallback) {
        return parse(isCallback ? wire.getSourceURI() : wire.getTargetURI());
    }

    public String getName() {
        return getName("/");
    }

    public String getName(String separator) {
        StringBuilder sb = new StringBuilder(30);
        if (componentName != null) {
            sb.append(componentName);
            if (serviceName != null) {
                sb.append(separator);
                sb.append(serviceName);
            }
        } else if (serviceName != null) {
            sb.append(serviceName);
        }
        // An empty builder maps to null, so a wire with neither name yields null rather than an
        // empty string. For "a/b" with separator "." the result is "a.b".
        return sb.length() > 0 ? sb.toString() : null;
    }

    public String getSimpleName() {
        // Prefers the component name, so "a/b" gives "a" and "b" alone gives "b".
        return componentName != null ? componentName : serviceName != null ? serviceName : null;
    }

    @Override
    public String toString() {
        return getName();
    }
}
