/*
 * Remote operations that build JBI message exchanges: either generically, from a service and
 * interface name pair or from a pattern URI, or directly as one of four typed exchange kinds.
 */
package org.objectweb.petals.tools.rmi.server.remote.interfaces;

import java.net.URI;
import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.jbi.messaging.InOnly;
import javax.jbi.messaging.InOptionalOut;
import javax.jbi.messaging.InOut;
import javax.jbi.messaging.MessageExchange;
import javax.jbi.messaging.MessagingException;
import javax.jbi.messaging.RobustInOnly;
import javax.xml.namespace.QName;

/**
 * RemoteMessageExchangeFactoryImpl_Stub resolves these methods by name and parameter types when it
 * loads, so renaming or re-typing one here breaks that stub's initialization.
 */
public interface RemoteMessageExchangeFactory extends Remote
{
    public abstract MessageExchange createExchange(
            QName service,
            QName interfaceName) throws MessagingException, RemoteException;
    
    public abstract MessageExchange createExchange(
            URI pattern) throws MessagingException, RemoteException;
    
    public abstract InOnly createInOnlyExchange() throws MessagingException, RemoteException;
    
    public abstract InOptionalOut createInOptionalOutExchange() throws MessagingException, RemoteException;
    
    public abstract InOut createInOutExchange() throws MessagingException, RemoteException;
    
    public abstract RobustInOnly createRobustInOnlyExchange() throws MessagingException, RemoteException;
}
