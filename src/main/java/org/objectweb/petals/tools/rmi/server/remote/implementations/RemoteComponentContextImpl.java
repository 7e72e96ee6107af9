/*
 * Exposes the container's component context to an RMI client and forwards each call to it.
 * Endpoints are swapped for their serializable copies on the way out and looked up again by
 * service and endpoint name on the way in. It also owns the map of pending exchanges: every
 * delivery channel it hands out gets the same map, so an exchange stored through one channel or
 * factory can be found through any other. The map is a ConcurrentHashMap because RMI may run
 * remote calls on several threads at once.
 */
package org.objectweb.petals.tools.rmi.server.remote.implementations;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import javax.jbi.JBIException;
import javax.jbi.component.ComponentContext;
import javax.jbi.management.MBeanNames;
import javax.jbi.messaging.MessageExchange;
import javax.jbi.messaging.MessagingException;
import javax.jbi.servicedesc.ServiceEndpoint;
import javax.management.MBeanServer;
import javax.naming.InitialContext;
import javax.xml.namespace.QName;

import org.objectweb.petals.tools.rmi.server.remote.interfaces.RemoteComponentContext;
import org.objectweb.petals.tools.rmi.server.remote.interfaces.RemoteDeliveryChannel;
import org.objectweb.petals.tools.rmi.server.util.Convert;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;

/**
 * The class implements the interface RemoteComponentContext {@link RemoteComponentContext} on the
 * container's component context. Endpoints reach the client as their serializable copies.
 */
public class RemoteComponentContextImpl extends UnicastRemoteObject implements RemoteComponentContext {
    private static final long serialVersionUID = 1L;

    /**
     * The component context of the current component
     */
    private ComponentContext context;

    /**
     * The repository of pending exchanges, shared by every channel and factory
     */
    private Map<String, MessageExchange> messages = new ConcurrentHashMap<String, MessageExchange>();

    /**
     * The logger
     */
    private Logger logger;

    /**
     * Constructor
     * 
     * @param context
     *            The global context of the component
     * @throws JBIException
     *             The context gave no logger
     * @throws RemoteException
     *             RMI error
     */
    public RemoteComponentContextImpl(ComponentContext context) throws JBIException, RemoteException {
        // The UnicastRemoteObject constructor exports the object on an anonymous port, so it can
        // take calls as soon as it is built.
        super();
        this.context = context;
        // Uses the root logger name with no resource bundle; the same logger goes to every
        // delivery channel.
        this.logger = context.getLogger("", null);
    }

    public ServiceEndpoint activateEndpoint(QName serviceName, QName name, String endpointName)
            throws JBIException, RemoteException {
        // The endpoint the container activates goes back to the client as its serializable copy.
        return Convert.convertConcreteServiceEndpointToFakeServiceEndpoint(
                this.context.activateEndpoint(serviceName, endpointName));
    }

    public void deactivateEndpoint(ServiceEndpoint endpoint) throws JBIException, RemoteException {
        // The client's copy is turned back into the container's endpoint by service and endpoint
        // names; if the container finds no such endpoint, null is passed on.
        this.context.deactivateEndpoint(Convert.convertFakeServiceEndpointToConcreteServiceEndpoint(this.context,
                endpoint));
    }

    public void deregisterExternalEndpoint(ServiceEndpoint externalEndpoint) throws JBIException, RemoteException {
        this.context.deregisterExternalEndpoint(externalEndpoint);
    }

    public String getComponentName() throws RemoteException {
        return this.context.getComponentName();
    }

    public RemoteDeliveryChannel getDeliveryChannel() throws MessagingException, RemoteException {
        // Each call builds a new remote channel, but all the channels share this context's
        // messages map and logger.
        return new RemoteDeliveryChannelImpl(this.context.getDeliveryChannel(), this.context, this.messages,
                this.logger);
    }

    public ServiceEndpoint getEndpoint(QName service, String edp) throws RemoteException {
        // A null endpoint from the container comes back as null.
        return Convert.convertConcreteServiceEndpointToFakeServiceEndpoint(this.context.getEndpoint(service, edp));
    }

    public Document getEndpointDescriptor(ServiceEndpoint endpoint) throws JBIException, RemoteException {
        return this.context.getEndpointDescriptor(Convert.convertFakeServiceEndpointToConcreteServiceEndpoint(
                this.context, endpoint));
    }

    public ServiceEndpoint[] getEndpoints(QName interfaceName) throws RemoteException {
        // Each of the container's endpoints is copied, in order, by convert.
        return convert(this.context.getEndpoints(interfaceName));
    }

    public ServiceEndpoint[] getEndpointsForService(QName serviceName) throws RemoteException {
        return convert(this.context.getEndpointsForService(serviceName));
    }

    public ServiceEndpoint[] getExternalEndpoints(QName interfaceName) throws RemoteException {
        return convert(this.context.getExternalEndpoints(interfaceName));
    }

    public ServiceEndpoint[] getExternalEndpointsForService(QName serviceName) throws RemoteException {
        return convert(this.context.getExternalEndpointsForService(serviceName));
    }

    public String getInstallRoot() throws RemoteException {
        return this.context.getInstallRoot();
    }

    public Logger getLogger(String loggerName, String resourceBundleName) throws JBIException, RemoteException {
        return this.context.getLogger(loggerName, resourceBundleName);
    }

    public MBeanNames getMBeanNames() throws RemoteException {
        return this.context.getMBeanNames();
    }

    public MBeanServer getMBeanServer() throws RemoteException {
        return this.context.getMBeanServer();
    }

    public InitialContext getNamingContext() throws RemoteException {
        return this.context.getNamingContext();
    }

    public Object getTransactionManager() throws RemoteException {
        return this.context.getTransactionManager();
    }

    public String getWorkspaceRoot() throws RemoteException {
        return this.context.getWorkspaceRoot();
    }

    public void registerExternalEndpoint(ServiceEndpoint externalEndpoint) throws JBIException, RemoteException {
        this.context.registerExternalEndpoint(externalEndpoint);
    }

    public ServiceEndpoint resolveEndpointReference(DocumentFragment endpoint) throws RemoteException {
        // A null result stays null; otherwise the client gets the endpoint's serializable copy.
        return Convert.convertConcreteServiceEndpointToFakeServiceEndpoint(
                this.context.resolveEndpointReference(endpoint));
    }

    /**
     * @param endpoints
     *            The container's endpoints
     * @return Their serializable copies
     */
    private ServiceEndpoint[] convert(ServiceEndpoint[] endpoints) {
        // Makes one copy per endpoint in the same order; a null entry stays null, because the
        // converter passes null through.
        ServiceEndpoint[] fakes = new ServiceEndpoint[endpoints.length];
        for (int i = 0; i < endpoints.length; i++) {
            fakes[i] = Convert.convertConcreteServiceEndpointToFakeServiceEndpoint(endpoints[i]);
        }
        return fakes;
    }
}
