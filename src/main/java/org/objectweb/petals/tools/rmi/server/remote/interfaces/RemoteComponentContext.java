/*
 * Remote-callable counterpart of a JBI component context. Each operation declares RemoteException
 * besides any JBI exception, so a client can look up, activate and register endpoints and read
 * component settings across RMI.
 */
package org.objectweb.petals.tools.rmi.server.remote.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.logging.Logger;

import javax.jbi.JBIException;
import javax.jbi.management.MBeanNames;
import javax.jbi.messaging.MessagingException;
import javax.jbi.servicedesc.ServiceEndpoint;
import javax.management.MBeanServer;
import javax.naming.InitialContext;
import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;

public interface RemoteComponentContext extends Remote
{
    /**
     * RMI marshals arguments and results, so each parameter and return type here must be
     * serializable or a remote object for a call to complete; otherwise the call fails with a
     * RemoteException.
     */
    public abstract ServiceEndpoint activateEndpoint(
            QName serviceName,
            QName name,
            String endpointName) throws JBIException, RemoteException;
    
    public abstract void deactivateEndpoint(
            ServiceEndpoint endpoint) throws JBIException, RemoteException;
    
    public abstract void deregisterExternalEndpoint(
            ServiceEndpoint externalEndpoint) throws JBIException, RemoteException;
    
    public abstract String getComponentName() throws RemoteException;
    
    /**
     * This returns the remote delivery channel interface rather than a local one, so later
     * messaging calls also travel over RMI.
     */
    public abstract RemoteDeliveryChannel getDeliveryChannel() throws MessagingException, RemoteException;
    
    /**
     * Unlike activateEndpoint, this lookup declares no JBIException; a remote failure is its only
     * checked error.
     */
    public abstract ServiceEndpoint getEndpoint(
            QName service,
            String edp)  throws RemoteException;
    
    public abstract Document getEndpointDescriptor(
            ServiceEndpoint endpoint) throws JBIException, RemoteException;
    
    public abstract ServiceEndpoint[] getEndpoints(
            QName interfaceName)  throws RemoteException;
    
    public abstract ServiceEndpoint[] getEndpointsForService(
            QName serviceName)  throws RemoteException;
    
    public abstract ServiceEndpoint[] getExternalEndpoints(
            QName interfaceName)  throws RemoteException;
    
    public abstract ServiceEndpoint[] getExternalEndpointsForService(
            QName serviceName)  throws RemoteException;
    
    public abstract String getInstallRoot()  throws RemoteException;
    
    public abstract Logger getLogger(
            String loggerName,
            String resourceBundleName) throws JBIException, RemoteException;
    
    public abstract MBeanNames getMBeanNames()  throws RemoteException;
    
    public abstract MBeanServer getMBeanServer()  throws RemoteException;
    
    public abstract InitialContext getNamingContext()  throws RemoteException;
    
    /**
     * The result is declared as Object, so callers have to cast it themselves.
     */
    public abstract Object getTransactionManager()  throws RemoteException;
    
    public abstract String getWorkspaceRoot()  throws RemoteException;
    
    public abstract void registerExternalEndpoint(
            ServiceEndpoint externalEndpoint) throws JBIException, RemoteException;
    
    public abstract ServiceEndpoint resolveEndpointReference(
            DocumentFragment endpoint)  throws RemoteException;
}
