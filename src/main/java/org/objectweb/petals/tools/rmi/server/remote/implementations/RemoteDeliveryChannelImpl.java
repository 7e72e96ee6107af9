package org.objectweb.petals.tools.rmi.server.remote.implementations;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;
import java.util.logging.Logger;

import javax.jbi.component.ComponentContext;
import javax.jbi.messaging.DeliveryChannel;
import javax.jbi.messaging.ExchangeStatus;
import javax.jbi.messaging.MessageExchange;
import javax.jbi.messaging.MessageExchangeFactory;
import javax.jbi.messaging.MessagingException;
import javax.jbi.servicedesc.ServiceEndpoint;
import javax.xml.namespace.QName;

import org.objectweb.petals.tools.rmi.server.remote.interfaces.RemoteDeliveryChannel;
import org.objectweb.petals.tools.rmi.server.remote.interfaces.RemoteMessageExchangeFactory;
import org.objectweb.petals.tools.rmi.server.util.Convert;

/**
 * The class implements the interface RemoteDeliveryChannel
 * {@link RemoteDeliveryChannel}.The methods of this class are invoked by the
 * client. This class implements a proxy server for each client
 * <p>
 * For the other methods see the JavaDoc documentation of this interface
 * </p>
 *
 */
public class RemoteDeliveryChannelImpl extends UnicastRemoteObject implements RemoteDeliveryChannel {
    private static final long serialVersionUID = -864958310638895099L;

    /**
     * Thrown by send and sendSync when no entry exists under the exchange id. The lookup cannot
     * tell the two causes in the text apart.
     */
    private static final String INTERNAL_ERROR_MSG =
        "This message exchange is not present in the HashMap\n"
            + "Either the message exchange has been created by another message exchange factory\n"
            + "or the message exchange is terminated (It has already been deleted of the HashMap)";

    /**
     * The delivery channel to use
     */
    private DeliveryChannel deliveryChannel;

    /**
     * The component context of the current component
     */
    private ComponentContext componentContext;

    /**
     * The repository of pending exchanges
     */
    private Map<String, MessageExchange> messages;

    /**
     * The logger
     */
    private Logger logger;

    /**
     * Constructor
     * 
     * @param deliveryChannel
     *            The delivery channel used
     * @param componentContext
     *            The global context of the component
     * @param messages
     *            The shared map that stores the active message exchange
     * @param logger
     *            Logger to log the trace messages
     * @throws RemoteException
     *             RMI error
     */
    public RemoteDeliveryChannelImpl(DeliveryChannel deliveryChannel, ComponentContext componentContext,
            Map<String, MessageExchange> messages, Logger logger)
            throws RemoteException {
        // Exports this object through UnicastRemoteObject, which is why the constructor can throw
        // RemoteException. The map is kept by reference, so entries written here are seen by every
        // other holder of the same map.
        super();
        // Set the delivery channel used
        this.deliveryChannel = deliveryChannel;
        // Set the shared map
        this.messages = messages;
        // Set the logger
        this.logger = logger;
        // Set the global context of the component
        this.componentContext = componentContext;
    }

    /*
     * (non-Javadoc)
     * @see
     * org.objectweb.petals.tools.rmi.server.remote.interfaces.RemoteDeliveryChannel#accept
     * ()
     */
    public MessageExchange accept() throws MessagingException, RemoteException {
        // Initilize the fake message exchange object to return by the method one
        MessageExchange fake = null;
        // Initialize the concrete ME returned by the delivery channel
        MessageExchange concrete = null;

        // After the channel call the steps run in a fixed order. First the concrete exchange is
        // stored under the fake's id, but only while it is ACTIVE. Then any entry under that id is
        // dropped if the fake is not ACTIVE, so a DONE or ERROR exchange leaves no entry behind. A
        // null from the channel skips both steps, and null is returned.
        try {
            concrete = this.deliveryChannel.accept();
        } catch (MessagingException e) {
            // The channel's exception is converted before it is thrown back over RMI to the
            // client.
            throw Convert.convertMessagingException(e);
        }

        // if the concrete message exchange is not null, store it in a shared
        // map with its id and create the fake (or image) of the concrete one
        if (concrete != null) {

            // Build the fake exchange
            // Serialization of the MessageExchange : only serializable value are set in the fake ME
            fake =
                    Convert.convertConcreteMessageExchangeToFakeMessageExchange(concrete, concrete.getPattern());

            // Check the status and store the message exchange if it is active
            checkAndStorageMessageExchange(fake, concrete);

            // Remove the message exchange of the map if it is not active
            getConcreteMessageOrRemoveIfNotActive(fake);

            // fake is used without a null check; this line runs only when the channel returned an
            // exchange.
            this.logger.finest("Return the Accept() method, exchange Id : " + fake.getExchangeId());
        }

        return fake;
    }

    /*
     * (non-Javadoc)
     * @see
     * org.objectweb.petals.tools.rmi.server.remote.interfaces.RemoteDeliveryChannel#accept
     * (long)
     */
    public MessageExchange accept(long timeoutMS) throws MessagingException, RemoteException {
        // Initilize the fake message exchange object to return by the method one
        MessageExchange fake = null;
        // Initialize the concrete ME returned by the delivery channel
        MessageExchange concrete = null;

        // Same sequence as accept(). The timeout goes to the channel unchanged, and when the
        // channel returns null the client gets null.
        try {
            concrete = this.deliveryChannel.accept(timeoutMS);
        } catch (MessagingException e) {
            throw Convert.convertMessagingException(e);
        }

        // if the concrete message exchange is not null, store it in a shared
        // map with its id and create the fake (or image) of the concrete one
        if (concrete != null) {

            // Build the fake exchange
            // Serialization of the MessageExchange : only serializable value are set in the fake ME
            fake =
                    Convert.convertConcreteMessageExchangeToFakeMessageExchange(concrete, concrete.getPattern());

            // Check the status and store the message exchange if it is active
            checkAndStorageMessageExchange(fake, concrete);

            // Remove the message exchange of the map if it is not active
            getConcreteMessageOrRemoveIfNotActive(fake);

            this.logger.finest("Return the Accept(timeoutMS) method, exchange Id : " + fake.getExchangeId());
        }

        return fake;
    }

    /*
     * (non-Javadoc)
     * @see org.objectweb.petals.tools.rmi.server.remote.interfaces.RemoteDeliveryChannel#close()
     */
    public void close() throws MessagingException, RemoteException {
        // Not implemented
        throw new NoSuchMethodError("Not implemented.");
    }

    /*
     * (non-Javadoc)
     * @see
     * org.objectweb.petals.tools.rmi.server.remote.interfaces.RemoteDeliveryChannel#createExchangeFactory
     * ()
     */
    public RemoteMessageExchangeFactory createExchangeFactory() throws RemoteException {
        // Initialize the fake message exchange factory
        RemoteMessageExchangeFactoryImpl remoteMEF = null;

        // Create the concrete message exchange factory
        MessageExchangeFactory mef = this.deliveryChannel.createExchangeFactory();

        // Create the Fake message exchange factory
        remoteMEF = new RemoteMessageExchangeFactoryImpl(this.messages, mef);

        // The factory gets the same map that send and sendSync read. An exchange the client later
        // sends must have an entry there under its id, or those methods throw INTERNAL_ERROR_MSG.
        return remoteMEF;
    }

    /*
     * (non-Javadoc)
     * @see
     * org.objectweb.petals.tools.rmi.server.remote.interfaces.RemoteDeliveryChannel#createExchangeFactory
     * (javax.xml.namespace.QName)
     */
    public RemoteMessageExchangeFactory createExchangeFactory(QName interfaceName)
            throws RemoteException {
        // Initialize the fake message exchange factory
        RemoteMessageExchangeFactoryImpl remoteMEF = null;

        // Create the concrete message exchange factory
        MessageExchangeFactory mef = this.deliveryChannel.createExchangeFactory(interfaceName);

        // Create the Fake message exchange factory
        remoteMEF = new RemoteMessageExchangeFactoryImpl(this.messages, mef);

        // Shares the same map as createExchangeFactory().
        return remoteMEF;
    }

    /*
     * (non-Javadoc)
     * @see
     * org.objectweb.petals.tools.rmi.server.remote.interfaces.RemoteDeliveryChannel#createExchangeFactory
     * (javax.jbi.servicedesc.ServiceEndpoint)
     */
    public RemoteMessageExchangeFactory createExchangeFactory(ServiceEndpoint endpoint)
            throws RemoteException {
        // Initialize the fake message exchange factory
        RemoteMessageExchangeFactoryImpl remoteMEF = null;

        // Create the concrete message exchange factory
        MessageExchangeFactory mef = this.deliveryChannel.createExchangeFactory(
                Convert.convertFakeServiceEndpointToConcreteServiceEndpoint(this.componentContext, endpoint));

        // Create the Fake message exchange factory
        remoteMEF = new RemoteMessageExchangeFactoryImpl(this.messages, mef);

        // Shares the same map as createExchangeFactory().
        return remoteMEF;
    }

    /*
     * (non-Javadoc)
     * @see
     * org.objectweb.petals.tools.rmi.server.remote.interfaces.RemoteDeliveryChannel#createExchangeFactoryForService
     * (javax.xml.namespace.QName)
     */
    public RemoteMessageExchangeFactory createExchangeFactoryForService(QName serviceName)
            throws RemoteException {
        // Initialize the fake message exchange factory
        RemoteMessageExchangeFactoryImpl remoteMEF = null;

        // Create the concrete message exchange factory
        MessageExchangeFactory mef = this.deliveryChannel.createExchangeFactoryForService(serviceName);

        // Create the Fake message exchange factory
        remoteMEF = new RemoteMessageExchangeFactoryImpl(this.messages, mef);

        return remoteMEF;
    }

    /*
     * (non-Javadoc)
     * @see org.objectweb.petals.tools.rmi.server.remote.interfaces.RemoteDeliveryChannel#send(javax.jbi.messaging.MessageExchange)
     */
    public void send(MessageExchange exchange) throws MessagingException, RemoteException {
        // Order: look up the concrete exchange, copy the client's values onto it, send, then clean
        // up. The fake's status at lookup decides the map. ACTIVE keeps the entry for later calls.
        // Anything else removes it but still returns the concrete exchange, so a final DONE or
        // ERROR send can go through.
        MessageExchange concrete = null;

        if (exchange == null) {
            throw new MessagingException("send: The MessageExchange is null");
        }

        // Only this serializable class carries the values Convert copies. The casts below rely on
        // this check.
        if (!(exchange instanceof org.objectweb.petals.tools.rmi.common.serializable.MessageExchange)) {
            throw new MessagingException("send: Invalid object");
        }

        // Get the concrete ME on the HashMap and remove it if it is not active
        concrete = getConcreteMessageOrRemoveIfNotActive(exchange);

        // Null means no entry under this id: it was never stored, or an earlier call removed it
        // after seeing a non-ACTIVE status.
        if (concrete == null) {
            throw new MessagingException(INTERNAL_ERROR_MSG);
        }

        // Copy fake values to the concrete ME.
        Convert.setFakeValueMEToConcreteValueME(this.componentContext,
                (org.objectweb.petals.tools.rmi.common.serializable.MessageExchange) exchange, concrete);

        // On failure the entry is dropped so a failed exchange does not stay in the shared map. A
        // MessagingException is converted, and a RuntimeException is rethrown unchanged.
        try {
            // Pass message exchange to the delivery channel
            this.deliveryChannel.send(concrete);
        } catch (MessagingException e) {
            this.messages.remove(exchange.getExchangeId());
            throw Convert.convertMessagingException(e);
        } catch (RuntimeException e) {
            this.messages.remove(exchange.getExchangeId());
            throw e;
        }

        // Remove the message exchange if it is not active
        getConcreteMessageOrRemoveIfNotActive(exchange);

        this.logger.finest("Return the send() method, exchange Id : " + exchange.getExchangeId());
    }

    /*
     * (non-Javadoc)
     * @see org.objectweb.petals.tools.rmi.server.remote.interfaces.RemoteDeliveryChannel#sendSync(javax.jbi.messaging.MessageExchange)
     */
    public MessageExchange sendSync(MessageExchange exchange) throws MessagingException, RemoteException {
        // Init local MessageExchange
        MessageExchange result = null;
        MessageExchange concrete = null;

        if (exchange == null) {
            throw new MessagingException("sendSync: The MessageExchange is null");
        }

        // Same checks and lookup as send; the casts below rely on this instanceof test.
        if (!(exchange instanceof org.objectweb.petals.tools.rmi.common.serializable.MessageExchange)) {
            throw new MessagingException("sendSync: Invalid object");
        }

        // Get the concrete ME on the HashMap and remove it if it is not active
        concrete = getConcreteMessageOrRemoveIfNotActive(exchange);

        if (concrete == null) {
            throw new MessagingException(INTERNAL_ERROR_MSG);
        }

        // Copy fake values to the concrete ME
        Convert.setFakeValueMEToConcreteValueME(this.componentContext,
                (org.objectweb.petals.tools.rmi.common.serializable.MessageExchange) exchange, concrete);

        // Pass MessageExchange
        try {
            boolean res = this.deliveryChannel.sendSync(concrete);

            // true means the exchange came back. Its concrete values are copied onto the client's
            // object, which is returned. The copy may change the fake's status, so the lookup
            // after the try removes the entry once that status is DONE or ERROR. false returns
            // null and leaves the fake and the entry unchanged.
            if (res) {
                Convert.setConcreteValueMEToFakeValueME(this.componentContext, concrete,
                        (org.objectweb.petals.tools.rmi.common.serializable.MessageExchange) exchange);
                result = exchange;
            } else {
                result = null;
            }
        } catch (MessagingException e) {
            // Same cleanup as in send: a failed exchange loses its map entry.
            this.messages.remove(exchange.getExchangeId());
            throw Convert.convertMessagingException(e);
        } catch (RuntimeException e) {
            this.messages.remove(exchange.getExchangeId());
            throw e;
        }

        // Remove the message exchange if it is not active
        getConcreteMessageOrRemoveIfNotActive(exchange);

        this.logger.finest("Return the sendSync() method, exchange Id : " + exchange.getExchangeId());

        return result;
    }

    /*
     * (non-Javadoc)
     * @see org.objectweb.petals.tools.rmi.server.remote.interfaces.RemoteDeliveryChannel#sendSync(javax.jbi.messaging.MessageExchange,
     * long)
     */
    public MessageExchange sendSync(MessageExchange exchange, long timeoutMS) throws MessagingException,
            RemoteException {
        MessageExchange result = null;
        MessageExchange concrete = null;
        if (exchange == null) {
            throw new MessagingException("sendSync with timeout: The MessageExchange is null");
        }

        if (!(exchange instanceof org.objectweb.petals.tools.rmi.common.serializable.MessageExchange)) {
            throw new MessagingException("sendSync with timeout: Invalid object");
        }

        // Get the concrete ME on the HashMap and remove it if it is not active
        concrete = getConcreteMessageOrRemoveIfNotActive(exchange);

        if (concrete == null) {
            throw new MessagingException(INTERNAL_ERROR_MSG);
        }

        // Copy fake values to the concrete ME.
        Convert.setFakeValueMEToConcreteValueME(this.componentContext,
                (org.objectweb.petals.tools.rmi.common.serializable.MessageExchange) exchange, concrete);

        // Pass MessageExchange to the delivery channel
        try {
            boolean res = this.deliveryChannel.sendSync(concrete, timeoutMS);

            // false also covers an expired timeout. Null is then returned, and an ACTIVE entry
            // stays in the map for a later call.
            if (res) {
                Convert.setConcreteValueMEToFakeValueME(this.componentContext, concrete,
                        (org.objectweb.petals.tools.rmi.common.serializable.MessageExchange) exchange);
                result = exchange;
            } else {
                result = null;
            }

        } catch (MessagingException e) {
            this.messages.remove(exchange.getExchangeId());
            throw Convert.convertMessagingException(e);
        } catch (RuntimeException e) {
            this.messages.remove(exchange.getExchangeId());
            throw e;
        }

        // Remove the message exchange if it is not active
        getConcreteMessageOrRemoveIfNotActive(exchange);

        this.logger.finest("Return the sendSync(timeoutMS) method, exchange Id : " + exchange.getExchangeId());

        return result;
    }

    /**
     * Check the status of the concrete message exchange and add it in a shared map if it is active
     * 
     * @param fake
     *            The message exchange fake
     * @param concrete
     *            The message exchange concrete encapsulated by the fake one
     */
    private void checkAndStorageMessageExchange(MessageExchange fake, MessageExchange concrete) {
        // Keyed by the fake's id. Later calls look the exchange up by the id of the object the
        // client sends back, so the two must match.
        if (concrete.getStatus() == ExchangeStatus.ACTIVE) {
            this.messages.put(fake.getExchangeId(), concrete);
        }
    }

    /**
     * Gets the concrete message exchange matching the fake one from the HashMap. If the status of the fake message
     * exchange is not active, the method removes the entry of this message exchange of the HashMap and return it
     * 
     * @param fake
     *            The message exchange fake
     * @return The concrete message exchange encapsulated by the fake one
     */
    private MessageExchange getConcreteMessageOrRemoveIfNotActive(MessageExchange fake) {
        MessageExchange concrete = null;
        // Status is read from the fake, not from the concrete exchange. A non-ACTIVE fake removes
        // and returns the entry in one step, so the caller still receives the concrete exchange.
        // Null from either branch means there was no entry.
        if (fake.getStatus() != ExchangeStatus.ACTIVE) {
            concrete = this.messages.remove(fake.getExchangeId());
        } else {
            concrete = this.messages.get(fake.getExchangeId());
        }

        return concrete;

    }
}
