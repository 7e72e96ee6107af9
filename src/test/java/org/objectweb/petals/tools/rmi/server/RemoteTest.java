/*
 * Boots the host once with the registry on port 11099, looks up the remote context under the
 * default name and keeps its delivery channel for every test. Each test drives the remote
 * interfaces through RMI as a client would. They cover synchronous and asynchronous consumer
 * exchanges with the echo service, a remote provider endpoint answering a ServiceMix client, the
 * exchange factories and patterns, endpoint queries, external endpoints and error messages.
 * Because all tests share the container and the channel, each test ends the exchanges it opens.
 * Whether an ended exchange is gone from the channel is checked by sending it again.
 */
package org.objectweb.petals.tools.rmi.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.net.URI;
import java.rmi.registry.LocateRegistry;

import javax.jbi.messaging.ExchangeStatus;
import javax.jbi.messaging.InOnly;
import javax.jbi.messaging.InOptionalOut;
import javax.jbi.messaging.InOut;
import javax.jbi.messaging.MessageExchange;
import javax.jbi.messaging.MessagingException;
import javax.jbi.messaging.NormalizedMessage;
import javax.jbi.messaging.RobustInOnly;
import javax.jbi.servicedesc.ServiceEndpoint;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.apache.servicemix.client.DefaultServiceMixClient;
import org.apache.servicemix.jbi.container.JBIContainer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.objectweb.petals.tools.rmi.server.remote.interfaces.RemoteComponentContext;
import org.objectweb.petals.tools.rmi.server.remote.interfaces.RemoteDeliveryChannel;
import org.objectweb.petals.tools.rmi.server.remote.interfaces.RemoteMessageExchangeFactory;

/**
 * The jobs of the remote interfaces, called through RMI as a client calls them, with the RMI
 * component and the echo service in the embedded container.
 */
public class RemoteTest {

    private static final int PORT = 11099;

    private static JBIContainer container;

    private static RemoteComponentContext context;

    private static RemoteDeliveryChannel channel;

    @BeforeClass
    public static void start() throws Exception {
        // Set before the host starts, so the component binds its registry on this port.
        System.setProperty(RMIComponent.PORT_PROPERTY, String.valueOf(PORT));
        container = Host.start();
        context = (RemoteComponentContext) LocateRegistry.getRegistry("localhost", PORT).lookup(
                RMIComponent.DEFAULT_NAME);
        channel = context.getDeliveryChannel();
    }

    @AfterClass
    public static void stop() throws Exception {
        container.shutDown();
    }

    /**
     * Creates the message through the exchange itself, with the XML as a stream source, and
     * returns it without attaching it.
     */
    private static NormalizedMessage message(MessageExchange exchange, String xml) throws Exception {
        NormalizedMessage message = exchange.createMessage();
        message.setContent(new StreamSource(new StringReader(xml)));
        return message;
    }

    private static InOut inOut(RemoteMessageExchangeFactory factory, String xml) throws Exception {
        InOut exchange = factory.createInOutExchange();
        exchange.setInMessage(message(exchange, xml));
        return exchange;
    }

    /**
     * Reads the message named "out" and renders it as XML text.
     */
    private static String out(MessageExchange exchange) throws Exception {
        return Client.text(exchange.getMessage("out").getContent());
    }

    /**
     * Sending an exchange the channel no longer holds must fail with the channel's not-present
     * message; a send that succeeds fails the test.
     */
    private static void assertNotInMap(MessageExchange exchange) throws Exception {
        try {
            channel.send(exchange);
            fail();
        } catch (MessagingException e) {
            assertTrue(e.getMessage().startsWith("This message exchange is not present in the HashMap"));
        }
    }

    @Test
    public void consumerSendSyncThenDone() throws Exception {
        MessageExchange reply = channel.sendSync(inOut(channel.createExchangeFactoryForService(Host.ECHO_SERVICE),
                "<a>1</a>"));
        assertEquals("<a>1</a>", out(reply));
        // The reply is still ACTIVE; the consumer has to set DONE and send it back to end the
        // exchange.
        assertEquals(ExchangeStatus.ACTIVE, reply.getStatus());

        reply.setStatus(ExchangeStatus.DONE);
        channel.send(reply);
        // After the DONE send the channel has dropped the exchange, so a second send is refused.
        assertNotInMap(reply);
    }

    @Test
    public void consumerSendSyncWithTimeout() throws Exception {
        // The same round trip with a 10000 ms timeout, which the echo reply arrives within.
        MessageExchange reply = channel.sendSync(inOut(channel.createExchangeFactoryForService(Host.ECHO_SERVICE),
                "<b/>"), 10000);
        assertEquals("<b/>", out(reply));
        reply.setStatus(ExchangeStatus.DONE);
        channel.send(reply);
    }

    @Test
    public void consumerSendThenAccept() throws Exception {
        InOut exchange = inOut(channel.createExchangeFactoryForService(Host.ECHO_SERVICE), "<c/>");
        channel.send(exchange);
        // send returns at once, and the echo reply arrives through accept, carrying the same
        // exchange id.
        MessageExchange reply = channel.accept(10000);
        assertEquals(exchange.getExchangeId(), reply.getExchangeId());
        assertEquals("<c/>", out(reply));
        reply.setStatus(ExchangeStatus.DONE);
        channel.send(reply);
    }

    @Test
    public void provider() throws Exception {
        QName service = new QName("urn:rmi-component", "provided");
        // Activates an endpoint named remote on a new service through the remote context, so
        // exchanges addressed to that service are delivered to this channel.
        ServiceEndpoint endpoint = context.activateEndpoint(service, null, "remote");

        DefaultServiceMixClient consumer = new DefaultServiceMixClient(container);
        InOut exchange = consumer.createInOutExchange();
        exchange.setService(service);
        exchange.getInMessage().setContent(new StreamSource(new StringReader("<question/>")));
        consumer.send(exchange);

        InOut accepted = (InOut) channel.accept(10000);
        // The accepted exchange is in the provider role because the remote side owns the endpoint.
        assertEquals(MessageExchange.Role.PROVIDER, accepted.getRole());
        assertEquals("<question/>", Client.text(accepted.getInMessage().getContent()));
        accepted.setOutMessage(message(accepted, "<answer/>"));
        // Setting the out message and sending returns the answer to the ServiceMix consumer.
        channel.send(accepted);

        MessageExchange answered = consumer.receive(10000);
        assertEquals("<answer/>", out(answered));
        consumer.done(answered);
        // The consumer's done arrives back through accept as a DONE status, which closes the
        // exchange on the provider side as well.
        assertEquals(ExchangeStatus.DONE, channel.accept(10000).getStatus());

        context.deactivateEndpoint(endpoint);
        // After deactivation the endpoint can no longer be found by service and name.
        assertNull(context.getEndpoint(service, "remote"));
    }

    @Test
    public void factories() throws Exception {
        QName interfaceName = new QName("urn:rmi-component", "itf");
        // A factory built for an interface name stamps that name on each exchange it creates; one
        // built for a service stamps the service.
        assertEquals(interfaceName, channel.createExchangeFactory(interfaceName).createInOutExchange()
                .getInterfaceName());
        assertEquals(Host.ECHO_SERVICE, channel.createExchangeFactoryForService(Host.ECHO_SERVICE)
                .createInOutExchange().getService());

        ServiceEndpoint echo = context.getEndpoint(Host.ECHO_SERVICE, Host.ECHO_ENDPOINT);
        // A factory bound to the concrete endpoint returned by getEndpoint reaches the echo
        // component as well.
        MessageExchange reply = channel.sendSync(inOut(channel.createExchangeFactory(echo), "<d/>"));
        assertEquals("<d/>", out(reply));
        reply.setStatus(ExchangeStatus.DONE);
        channel.send(reply);

        RemoteMessageExchangeFactory factory = channel.createExchangeFactory();
        String wsdl = "http://www.w3.org/2004/08/wsdl/";
        // Each WSDL pattern URI yields the matching exchange type.
        assertTrue(factory.createExchange(URI.create(wsdl + "in-only")) instanceof InOnly);
        assertTrue(factory.createExchange(URI.create(wsdl + "in-out")) instanceof InOut);
        assertTrue(factory.createExchange(URI.create(wsdl + "in-opt-out")) instanceof InOptionalOut);
        assertTrue(factory.createExchange(URI.create(wsdl + "robust-in-only")) instanceof RobustInOnly);
        assertTrue(factory.createInOnlyExchange() instanceof InOnly);
        assertTrue(factory.createInOptionalOutExchange() instanceof InOptionalOut);
        assertTrue(factory.createRobustInOnlyExchange() instanceof RobustInOnly);

        // The two-QName createExchange sets its first argument as the service; the second is
        // passed as it stands.
        MessageExchange byService = factory.createExchange(Host.ECHO_SERVICE, interfaceName);
        assertEquals(Host.ECHO_SERVICE, byService.getService());
    }

    @Test
    public void endpoints() throws Exception {
        // The echo endpoint is the only one registered for its service in this container.
        ServiceEndpoint[] echo = context.getEndpointsForService(Host.ECHO_SERVICE);
        assertEquals(1, echo.length);
        assertEquals(Host.ECHO_ENDPOINT, echo[0].getEndpointName());
        assertEquals(Host.ECHO_SERVICE, context.getEndpoint(Host.ECHO_SERVICE, Host.ECHO_ENDPOINT).getServiceName());

        QName service = new QName("urn:rmi-component", "external");
        ServiceEndpoint external = new org.objectweb.petals.tools.rmi.common.serializable.ServiceEndpoint(service,
                "outside", new QName[0]);
        // The external endpoint is passed as the serializable ServiceEndpoint with no interfaces;
        // deregistering it leaves none for the service.
        context.registerExternalEndpoint(external);
        assertEquals("outside", context.getExternalEndpointsForService(service)[0].getEndpointName());
        context.deregisterExternalEndpoint(external);
        assertEquals(0, context.getExternalEndpointsForService(service).length);
    }

    @Test
    public void errors() throws Exception {
        try {
            // A null exchange is refused with a message that names the send operation.
            channel.send(null);
            fail();
        } catch (MessagingException e) {
            assertEquals("send: The MessageExchange is null", e.getMessage());
        }

        // No endpoint provides this service, so sendSync fails with a message that names it.
        InOut exchange = inOut(channel.createExchangeFactoryForService(new QName("urn:rmi-component", "nobody")),
                "<e/>");
        try {
            channel.sendSync(exchange);
            fail();
        } catch (MessagingException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("nobody"));
        }
        // A sendSync that fails leaves no entry for the exchange in the channel's map.
        assertNotInMap(exchange);
    }
}
