/*
 * Starts the host with the registry port and binding name taken from system properties. It checks
 * that the context bound under that name reports the component name rmi, then shuts the container
 * down and expects the same lookup to fail.
 */
package org.objectweb.petals.tools.rmi.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;

import org.apache.servicemix.jbi.container.JBIContainer;
import org.junit.Test;
import org.objectweb.petals.tools.rmi.server.remote.interfaces.RemoteComponentContext;

/**
 * The container starts the component, which binds the remote context, and shuts it down, which
 * unbinds it.
 */
public class RMIComponentTest {

    @Test
    public void startBindsAndShutDownUnbinds() throws Exception {
        // A port of its own, apart from the 11099 that RemoteTest uses.
        System.setProperty(RMIComponent.PORT_PROPERTY, "11098");
        System.setProperty(RMIComponent.NAME_PROPERTY, "context");
        try {
            JBIContainer container = Host.start();
            RemoteComponentContext context = (RemoteComponentContext) LocateRegistry.getRegistry("localhost", 11098)
                    .lookup("context");
            assertEquals("rmi", context.getComponentName());

            container.shutDown();
            try {
                // A fresh registry stub is fetched; the lookup must fail with a RemoteException,
                // which an unreachable registry also gives.
                LocateRegistry.getRegistry("localhost", 11098).lookup("context");
                fail();
            } catch (RemoteException e) {
                // the registry is gone with the binding
            }
        } finally {
            System.clearProperty(RMIComponent.NAME_PROPERTY);
        }
    }
}
