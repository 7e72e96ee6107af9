/*
 * Creates message exchanges for an RMI client through the container's factory. Each new exchange
 * is put in the shared pending map under its exchange id, where the delivery channels look it up,
 * and the client receives only its serializable copy. Container MessagingExceptions are rebuilt
 * before they leave, so the client needs none of the container's classes to read them.
 */
package org.objectweb.petals.tools.rmi.server.remote.implementations;

import java.net.URI;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;

import javax.jbi.messaging.InOnly;
import javax.jbi.messaging.InOptionalOut;
import javax.jbi.messaging.InOut;
import javax.jbi.messaging.MessageExchange;
import javax.jbi.messaging.MessageExchangeFactory;
import javax.jbi.messaging.MessagingException;
import javax.jbi.messaging.RobustInOnly;
import javax.xml.namespace.QName;

import org.objectweb.petals.tools.rmi.server.remote.interfaces.RemoteMessageExchangeFactory;
import org.objectweb.petals.tools.rmi.server.util.Convert;

/**
 * The class implements the interface RemoteMessageExchangeFactory
 * {@link RemoteMessageExchangeFactory}. Each exchange is created by the container's factory,
 * stored in the shared map under its id, and returned to the client as its fake.
 */
public class RemoteMessageExchangeFactoryImpl extends UnicastRemoteObject implements RemoteMessageExchangeFactory {
    private static final long serialVersionUID = 1L;

    /**
     * The repository of pending exchanges, shared with the delivery channels
     */
    private Map<String, MessageExchange> messages;

    /**
     * The container's factory
     */
    private MessageExchangeFactory factory;

    /**
     * Constructor
     * 
     * @param messages
     *            The shared map that stores the active message exchange
     * @param factory
     *            The container's factory
     * @throws RemoteException
     *             RMI error
     */
    public RemoteMessageExchangeFactoryImpl(Map<String, MessageExchange> messages, MessageExchangeFactory factory)
            throws RemoteException {
        super();
        // The map is not copied, so entries added here are seen by every channel that holds the
        // same map.
        this.messages = messages;
        this.factory = factory;
    }

    public MessageExchange createExchange(QName service, QName interfaceName) throws MessagingException,
            RemoteException {
        try {
            // The catch also covers failures while store builds the copy, so every
            // MessagingException reaches the client in converted form.
            return store(this.factory.createExchange(service, interfaceName));
        } catch (MessagingException e) {
            throw Convert.convertMessagingException(e);
        }
    }

    public MessageExchange createExchange(URI pattern) throws MessagingException, RemoteException {
        try {
            return store(this.factory.createExchange(pattern));
        } catch (MessagingException e) {
            throw Convert.convertMessagingException(e);
        }
    }

    public InOnly createInOnlyExchange() throws MessagingException, RemoteException {
        try {
            // The cast needs the container's pattern to end in /in-only, which makes Convert build
            // a fake InOnly. Any other pattern gives a plain fake, and the cast then throws
            // ClassCastException.
            return (InOnly) store(this.factory.createInOnlyExchange());
        } catch (MessagingException e) {
            throw Convert.convertMessagingException(e);
        }
    }

    public InOptionalOut createInOptionalOutExchange() throws MessagingException, RemoteException {
        try {
            return (InOptionalOut) store(this.factory.createInOptionalOutExchange());
        } catch (MessagingException e) {
            throw Convert.convertMessagingException(e);
        }
    }

    public InOut createInOutExchange() throws MessagingException, RemoteException {
        try {
            return (InOut) store(this.factory.createInOutExchange());
        } catch (MessagingException e) {
            throw Convert.convertMessagingException(e);
        }
    }

    public RobustInOnly createRobustInOnlyExchange() throws MessagingException, RemoteException {
        try {
            // Follows the same rule with the /robust-in-only suffix, which Convert tells apart
            // from /in-only by the slash in front of it.
            return (RobustInOnly) store(this.factory.createRobustInOnlyExchange());
        } catch (MessagingException e) {
            throw Convert.convertMessagingException(e);
        }
    }

    /**
     * Stores the concrete exchange under its id, where send and sendSync look it up
     * 
     * @param concrete
     *            The container's exchange
     * @return Its fake
     * @throws MessagingException
     *             The fake could not be built
     */
    private MessageExchange store(MessageExchange concrete) throws MessagingException {
        // The exchange is stored before its copy is built, so a failure while copying leaves it in
        // the map under its id. A second exchange with the same id replaces the first one.
        this.messages.put(concrete.getExchangeId(), concrete);
        // The container exchange's own pattern decides which type of copy is built.
        return Convert.convertConcreteMessageExchangeToFakeMessageExchange(concrete, concrete.getPattern());
    }
}
