/*
 * Serves as the container-side JBI component and as its own life cycle, and exposes its component
 * context to other processes over RMI. The container calls init, which keeps the context, and then
 * start, which creates a registry on the configured port and binds a remote wrapper of that
 * context there. stop unbinds the wrapper and unexports both the wrapper and the registry. init
 * must run before start, because start builds the wrapper from the stored context. Every other
 * Component method gives a fixed answer: no service unit manager, no descriptions, no extension
 * MBean, and every exchange is accepted.
 */
package org.objectweb.petals.tools.rmi.server;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import javax.jbi.JBIException;
import javax.jbi.component.Component;
import javax.jbi.component.ComponentContext;
import javax.jbi.component.ComponentLifeCycle;
import javax.jbi.component.ServiceUnitManager;
import javax.jbi.messaging.MessageExchange;
import javax.jbi.servicedesc.ServiceEndpoint;
import javax.management.ObjectName;

import org.objectweb.petals.tools.rmi.server.remote.implementations.RemoteComponentContextImpl;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;

/**
 * The JBI component the container starts. Its start creates an RMI registry and binds there the
 * remote view of its component context, through which a client in another process works as a
 * component would. The port and the binding name come from the system properties
 * {@value #PORT_PROPERTY} (default {@value #DEFAULT_PORT}) and {@value #NAME_PROPERTY} (default
 * {@value #DEFAULT_NAME}).
 */
public class RMIComponent implements Component, ComponentLifeCycle {

    public static final String PORT_PROPERTY = "rmi.component.port";

    public static final int DEFAULT_PORT = 1099;

    public static final String NAME_PROPERTY = "rmi.component.name";

    public static final String DEFAULT_NAME = "RemoteComponentContext";

    /**
     * The component context given by the container
     */
    private ComponentContext context;

    /**
     * The registry created by start
     */
    private Registry registry;

    /**
     * The remote component context bound in the registry
     */
    private RemoteComponentContextImpl remoteContext;

    /**
     * The component is its own life cycle, so init, start and stop all work on this instance's
     * fields.
     */
    public ComponentLifeCycle getLifeCycle() {
        return this;
    }

    public ServiceUnitManager getServiceUnitManager() {
        return null;
    }

    public Document getServiceDescription(ServiceEndpoint endpoint) {
        return null;
    }

    /**
     * Accepts every exchange without checking the endpoint or the exchange.
     */
    public boolean isExchangeWithConsumerOkay(ServiceEndpoint endpoint, MessageExchange exchange) {
        return true;
    }

    public boolean isExchangeWithProviderOkay(ServiceEndpoint endpoint, MessageExchange exchange) {
        return true;
    }

    public ServiceEndpoint resolveEndpointReference(DocumentFragment epr) {
        return null;
    }

    public ObjectName getExtensionMBeanName() {
        return null;
    }

    public void init(ComponentContext context) throws JBIException {
        this.context = context;
    }

    public void start() throws JBIException {
        try {
            // Integer.getInteger reads the system property and falls back to DEFAULT_PORT when the
            // property is unset or not a number. If the port cannot be used, createRegistry throws
            // a RemoteException, which reaches the container as a JBIException.
            this.registry = LocateRegistry.createRegistry(Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT));
            this.remoteContext = new RemoteComponentContextImpl(this.context);
            // rebind replaces any object already bound under the same name.
            this.registry.rebind(System.getProperty(NAME_PROPERTY, DEFAULT_NAME), this.remoteContext);
        } catch (RemoteException e) {
            throw new JBIException(e);
        }
    }

    public void stop() throws JBIException {
        try {
            // Unbinding comes first, so clients cannot look up a context that is about to be
            // unexported. The name is read from the property again, so it has to match the one
            // used in start.
            this.registry.unbind(System.getProperty(NAME_PROPERTY, DEFAULT_NAME));
            // Passing true unexports the object even while calls are still running. Unexporting
            // the registry also frees its port for a later start.
            UnicastRemoteObject.unexportObject(this.remoteContext, true);
            UnicastRemoteObject.unexportObject(this.registry, true);
        } catch (RemoteException | NotBoundException e) {
            throw new JBIException(e);
        }
    }

    public void shutDown() throws JBIException {
        // stop has already unbound and unexported the remote context
    }
}
