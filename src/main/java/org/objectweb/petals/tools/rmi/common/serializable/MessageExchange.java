/*
 * Holds every value of a JBI message exchange in plain fields and hash maps so that the whole
 * object serializes over RMI. Convert fills it from the container's exchange and later reads it
 * back, so only the server side deals with the container. Messages live in one map keyed by name,
 * and the in and out accessors that the pattern subclasses use go through that map under the keys
 * "in" and "out". The role is kept as a boolean and the status as its string form, and the getters
 * turn both back into JBI values.
 */
package org.objectweb.petals.tools.rmi.common.serializable;

import java.io.Serializable;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.jbi.messaging.ExchangeStatus;
import javax.jbi.messaging.Fault;
import javax.jbi.messaging.MessagingException;
import javax.jbi.servicedesc.ServiceEndpoint;
import javax.xml.namespace.QName;

/**
 * The serializable copy of a container's message exchange (the "fake"). It crosses RMI and the
 * client works on it locally; the server finds the container's exchange again under its id.
 * Status and role are kept as values that serialize, since ExchangeStatus and Role do not.
 */
public class MessageExchange implements javax.jbi.messaging.MessageExchange, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The key under which the server keeps the container's exchange; only the constructor writes
     * it.
     */
    private String exchangeId;

    private URI pattern;

    /**
     * The status as ExchangeStatus.toString() gives it
     */
    private String status;

    /**
     * True for a consumer. getRole rebuilds the Role from this flag, so any role other than
     * CONSUMER, null included, reads back as PROVIDER.
     */
    private boolean consumer;

    private QName service;

    private QName interfaceName;

    private QName operation;

    /**
     * Holds whatever endpoint is set; Convert sets the serializable copy here so that the exchange
     * still serializes.
     */
    private ServiceEndpoint endpoint;

    private boolean transacted;

    /**
     * Properties sit in a HashMap, so every value must itself serialize for the exchange to cross
     * RMI; Convert copies only such values.
     */
    private Map<String, Object> properties = new HashMap<String, Object>();

    /**
     * The messages by name ("in", "out")
     */
    private Map<String, javax.jbi.messaging.NormalizedMessage> messages =
        new HashMap<String, javax.jbi.messaging.NormalizedMessage>();

    private Fault fault;

    /**
     * Like the properties, the error must serialize; Convert leaves it unset when it does not.
     */
    private Exception error;

    /**
     * Constructor
     * 
     * @param id
     *            The id of the container's exchange
     * @param mep
     *            The pattern of the exchange
     * @param role
     *            The role of the component in the exchange
     * @param isTransacted
     *            Whether the exchange is transacted
     */
    public MessageExchange(String id, URI mep, Role role, boolean isTransacted) {
        this.exchangeId = id;
        this.pattern = mep;
        // The role is reduced to a flag here because Role does not serialize.
        this.consumer = role == Role.CONSUMER;
        this.transacted = isTransacted;
    }

    /**
     * The new message is not attached yet; setMessage or setInMessage attaches it. Convert calls
     * this when it copies messages onto the fake.
     */
    public javax.jbi.messaging.NormalizedMessage createMessage() throws MessagingException {
        return new NormalizedMessage();
    }

    /**
     * The name is fully qualified to get the serializable Fault, not the JBI interface that is
     * imported under the same simple name.
     */
    public Fault createFault() throws MessagingException {
        return new org.objectweb.petals.tools.rmi.common.serializable.Fault();
    }

    public ServiceEndpoint getEndpoint() {
        return this.endpoint;
    }

    public Exception getError() {
        return this.error;
    }

    public String getExchangeId() {
        return this.exchangeId;
    }

    public Fault getFault() {
        return this.fault;
    }

    public QName getInterfaceName() {
        return this.interfaceName;
    }

    public javax.jbi.messaging.NormalizedMessage getMessage(String name) {
        return this.messages.get(name);
    }

    public QName getOperation() {
        return this.operation;
    }

    public URI getPattern() {
        return this.pattern;
    }

    public Object getProperty(String name) {
        return this.properties.get(name);
    }

    /**
     * Returns the live key set, so removing a name from it also removes that property.
     */
    public Set getPropertyNames() {
        return this.properties.keySet();
    }

    public Role getRole() {
        return this.consumer ? Role.CONSUMER : Role.PROVIDER;
    }

    public QName getService() {
        return this.service;
    }

    /**
     * Turns the string that setStatus stored back into a constant through ExchangeStatus.valueOf.
     * Convert compares the result with the container's status by identity, so the two conversions
     * must round-trip.
     */
    public ExchangeStatus getStatus() {
        return ExchangeStatus.valueOf(this.status);
    }

    public boolean isTransacted() {
        return this.transacted;
    }

    public void setEndpoint(ServiceEndpoint endpoint) {
        this.endpoint = endpoint;
    }

    public void setError(Exception error) {
        this.error = error;
    }

    public void setFault(Fault fault) throws MessagingException {
        this.fault = fault;
    }

    public void setInterfaceName(QName interfaceName) {
        this.interfaceName = interfaceName;
    }

    /**
     * A second call with the same name replaces the earlier message. The HashMap also stores a
     * null name or a null message as given.
     */
    public void setMessage(javax.jbi.messaging.NormalizedMessage msg, String name) throws MessagingException {
        this.messages.put(name, msg);
    }

    public void setOperation(QName operation) {
        this.operation = operation;
    }

    public void setProperty(String name, Object value) {
        this.properties.put(name, value);
    }

    public void setService(QName service) {
        this.service = service;
    }

    public void setStatus(ExchangeStatus status) throws MessagingException {
        // Only the string form is stored so that the exchange serializes; a null status throws
        // NullPointerException here.
        this.status = status.toString();
    }

    /*
     * The accessors of the in and out messages, which InOnly, InOut, InOptionalOut and
     * RobustInOnly declare.
     */

    public javax.jbi.messaging.NormalizedMessage getInMessage() {
        // The in message is the map entry "in"; Convert's MESSAGE_NAMES uses the same keys.
        return getMessage("in");
    }

    public javax.jbi.messaging.NormalizedMessage getOutMessage() {
        return getMessage("out");
    }

    public void setInMessage(javax.jbi.messaging.NormalizedMessage msg) throws MessagingException {
        setMessage(msg, "in");
    }

    public void setOutMessage(javax.jbi.messaging.NormalizedMessage msg) throws MessagingException {
        setMessage(msg, "out");
    }
}
