/*
 * Stand-in for the web-services host (weblogic.wsee), which cannot be had here: only the members
 * the agent calls, holding what a test or example puts in.
 */
package weblogic.wsee.message.soap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.namespace.QName;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import weblogic.wsee.ws.dispatch.Dispatcher;

/**
 * The message context of one exchange: its dispatcher, its SOAP message and its properties.
 */
public class SoapMessageContext extends HashMap<String, Object> implements MessageContext, SOAPMessageContext {
    private final Dispatcher m_dispatcher;

    private SOAPMessage m_message;

    public SoapMessageContext(Dispatcher dispatcher, SOAPMessage message) {
        m_dispatcher = dispatcher;
        m_message = message;
    }

    public Dispatcher getDispatcher() {
        return m_dispatcher;
    }

    @Override
    public SOAPMessage getMessage() {
        return m_message;
    }

    @Override
    public void setMessage(SOAPMessage message) {
        m_message = message;
    }

    @Override
    public void setProperty(String name, Object value) {
        put(name, value);
    }

    @Override
    public Object getProperty(String name) {
        return get(name);
    }

    @Override
    public void removeProperty(String name) {
        remove(name);
    }

    @Override
    public boolean containsProperty(String name) {
        return containsKey(name);
    }

    @Override
    public Iterator getPropertyNames() {
        return keySet().iterator();
    }

    /**
     * setScope is ignored and getScope gives HANDLER for any name; JAX-WS throws
     * IllegalArgumentException for an absent property.
     */
    @Override
    public void setScope(String name, Scope scope) {
    }

    @Override
    public Scope getScope(String name) {
        return Scope.HANDLER;
    }

    @Override
    public Object[] getHeaders(QName header, JAXBContext context, boolean allRoles) {
        return new Object[0];
    }

    @Override
    public Set<String> getRoles() {
        return java.util.Collections.emptySet();
    }
}
