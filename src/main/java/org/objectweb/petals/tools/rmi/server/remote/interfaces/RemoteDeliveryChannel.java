/*
 * Remote form of a JBI delivery channel through which a client accepts, sends and synchronously
 * exchanges messages, and from which it obtains exchange factories as remote objects.
 */
package org.objectweb.petals.tools.rmi.server.remote.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.jbi.messaging.MessageExchange;
import javax.jbi.messaging.MessagingException;
import javax.jbi.servicedesc.ServiceEndpoint;
import javax.xml.namespace.QName;

public interface RemoteDeliveryChannel extends Remote
{
    public abstract MessageExchange accept() throws MessagingException, RemoteException;
    
    public abstract MessageExchange accept(
            long timeout) throws MessagingException, RemoteException;
    
    public abstract void close() throws MessagingException, RemoteException;
    
    /**
     * Each factory variant returns a RemoteMessageExchangeFactory, whose client-side calls go
     * through RemoteMessageExchangeFactoryImpl_Stub. Unlike accept and send, these declare no
     * MessagingException.
     */
    public abstract RemoteMessageExchangeFactory createExchangeFactory() throws RemoteException;
    
    public abstract RemoteMessageExchangeFactory createExchangeFactory(
            QName interfaceName) throws RemoteException;
    
    public abstract RemoteMessageExchangeFactory createExchangeFactory(
            ServiceEndpoint reference) throws RemoteException;
    
    public abstract RemoteMessageExchangeFactory createExchangeFactoryForService(
            QName serviceName) throws RemoteException;
    
    public abstract void send(
            MessageExchange exchange) throws MessagingException, RemoteException;
    
    public abstract MessageExchange sendSync(
            MessageExchange exchange) throws MessagingException, RemoteException;
    
    public abstract MessageExchange sendSync(
            MessageExchange exchange,
            long timeout) throws MessagingException, RemoteException;
}
