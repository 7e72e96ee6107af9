/*
 * Builds and starts an embedded JBI container that uses no MBean server and keeps its files under
 * target/jbi. It then activates an echo component on a fixed service and endpoint, and then the
 * RMI component. The tests call start and shut the returned container down themselves. main runs
 * the container as a standalone host, shuts it down when the JVM exits and prints the binding name
 * and port, taken from system properties or RMIComponent's defaults.
 */
package org.objectweb.petals.tools.rmi.server;

import javax.xml.namespace.QName;

import org.apache.servicemix.components.util.EchoComponent;
import org.apache.servicemix.jbi.container.ActivationSpec;
import org.apache.servicemix.jbi.container.JBIContainer;

/**
 * Host launcher: it only does the container's part. It boots the embedded JBI container, activates
 * the container's own echo component as the service {@link #ECHO_SERVICE} and the RMI component,
 * which the container then starts, and runs until it is stopped.
 */
public final class Host {

    /**
     * Client and the tests address the echo component by this service and endpoint name; changing
     * either changes where their exchanges go.
     */
    public static final QName ECHO_SERVICE = new QName("urn:rmi-component", "echo");

    public static final String ECHO_ENDPOINT = "echo";

    private Host() {
    }

    /**
     * @return The started container, hosting the echo service and the RMI component
     */
    public static JBIContainer start() throws Exception {
        JBIContainer container = new JBIContainer();
        container.setEmbedded(true);
        container.setUseMBeanServer(false);
        container.setCreateMBeanServer(false);
        container.setMonitorInstallationDirectory(false);
        container.setRootDir("target/jbi");
        // The container is initialised and started before any component is activated in it.
        container.init();
        container.start();

        ActivationSpec echo = new ActivationSpec("echo", new EchoComponent());
        echo.setService(ECHO_SERVICE);
        echo.setEndpoint(ECHO_ENDPOINT);
        container.activateComponent(echo);
        // The RMI component is activated after the echo endpoint exists, so the echo service can
        // already be found once the remote context is bound.
        container.activateComponent(new ActivationSpec("rmi", new RMIComponent()));
        return container;
    }

    public static void main(String[] args) throws Exception {
        final JBIContainer container = start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                try {
                    container.shutDown();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Shows the system property when set, otherwise the default from RMIComponent.
        System.out.println("RMI component bound as " + System.getProperty(RMIComponent.NAME_PROPERTY,
                RMIComponent.DEFAULT_NAME) + " on port " + Integer.getInteger(RMIComponent.PORT_PROPERTY,
                RMIComponent.DEFAULT_PORT) + ", echo service " + ECHO_SERVICE);
        // Joining its own thread never returns, so main blocks until the JVM is stopped and the
        // shutdown hook runs.
        Thread.currentThread().join();
    }
}
