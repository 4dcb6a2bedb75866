/*
 * Spring-specific invocation info that only passes its genre to InvocationInfo.
 */
package oracle.apmaas.agent.probe.spring.system;

import oracle.apmaas.agent.instrumentation.handlers.InvocationInfo;

public class SpringInvocationInfo extends InvocationInfo {

    public SpringInvocationInfo(String genre) {
        super(genre);
    }   
}
