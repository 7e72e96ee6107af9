/*
 * Boots the container through Host once for the whole class and calls Convert directly on
 * exchanges made by a ServiceMix client, so that a failing rule shows here as a plain assertion.
 * The tests check three rules. Converting a concrete exchange to a fake keeps the properties that
 * serialize and leaves the content readable on both sides. An endpoint set on the fake comes back
 * as the container's own endpoint object. A converted MessagingException keeps its text and stack
 * trace but loses its cause.
 */
package org.objectweb.petals.tools.rmi.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.StringReader;

import javax.jbi.messaging.InOut;
import javax.jbi.messaging.MessageExchange;
import javax.jbi.messaging.MessagingException;
import javax.jbi.messaging.NormalizedMessage;
import javax.xml.transform.stream.StreamSource;

import org.apache.servicemix.client.DefaultServiceMixClient;
import org.apache.servicemix.jbi.container.JBIContainer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.objectweb.petals.tools.rmi.common.serializable.ServiceEndpoint;
import org.objectweb.petals.tools.rmi.server.util.Convert;

/**
 * Convert's rules on real exchanges of the container, where the jobs through RMI would not show a
 * fault.
 */
public class ConvertTest {

    private static JBIContainer container;

    private static DefaultServiceMixClient client;

    /**
     * Runs once before all tests; the container and client are shared until stop shuts the
     * container down.
     */
    @BeforeClass
    public static void start() throws Exception {
        container = Host.start();
        client = new DefaultServiceMixClient(container);
    }

    @AfterClass
    public static void stop() throws Exception {
        container.shutDown();
    }

    @Test
    public void fakeKeepsWhatSerializesAndLeavesTheConcreteReadable() throws Exception {
        InOut concrete = client.createInOutExchange();
        concrete.setProperty("kept", "value");
        // A plain Object is not Serializable, and the conversion leaves this property out of the
        // fake.
        concrete.setProperty("dropped", new Object());
        NormalizedMessage in = concrete.getInMessage();
        in.setContent(new StreamSource(new StringReader("<a/>")));

        MessageExchange fake = Convert.convertConcreteMessageExchangeToFakeMessageExchange(concrete,
                concrete.getPattern());
        assertEquals("value", fake.getProperty("kept"));
        assertFalse(fake.getPropertyNames().contains("dropped"));
        assertEquals("<a/>", Client.text(fake.getMessage("in").getContent()));
        // Copying the content into the fake must not use up the concrete message's stream; the
        // original still yields the same XML.
        assertEquals("<a/>", Client.text(in.getContent()));
    }

    @Test
    public void fakeEndpointComesBackAsTheContainersOwn() throws Exception {
        InOut concrete = client.createInOutExchange();
        MessageExchange fake = Convert.convertConcreteMessageExchangeToFakeMessageExchange(concrete,
                concrete.getPattern());
        // The fake carries a serializable endpoint that names the echo service and endpoint, with
        // null interfaces.
        fake.setEndpoint(new ServiceEndpoint(Host.ECHO_SERVICE, Host.ECHO_ENDPOINT, null));

        Convert.setFakeValueMEToConcreteValueME(client.getContext(),
                (org.objectweb.petals.tools.rmi.common.serializable.MessageExchange) fake, concrete);
        // assertSame rather than assertEquals: the concrete exchange must hold the very endpoint
        // instance the container returns, not an equal copy.
        assertSame(client.getContext().getEndpoint(Host.ECHO_SERVICE, Host.ECHO_ENDPOINT), concrete.getEndpoint());
    }

    @Test
    public void convertedExceptionKeepsTextAndTraceWithoutCause() {
        MessagingException original = new MessagingException("refused", new IllegalStateException());
        MessagingException converted = Convert.convertMessagingException(original);
        assertEquals("refused", converted.getMessage());
        assertArrayEquals(original.getStackTrace(), converted.getStackTrace());
        // The IllegalStateException given as cause does not carry over to the converted exception.
        assertNull(converted.getCause());
    }
}
