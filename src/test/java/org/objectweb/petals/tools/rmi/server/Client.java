/*
 * Looks up the remote component context in the RMI registry on localhost, takes its delivery
 * channel, builds an in-out exchange for the echo service with the XML as its in message, sends it
 * synchronously and prints the XML of the out message. The reply is then marked DONE and sent
 * back, which ends the exchange on the host's side. The text method turns any XML source into a
 * string, and the tests use it to compare contents.
 */
package org.objectweb.petals.tools.rmi.server;

import java.io.StringReader;
import java.io.StringWriter;
import java.rmi.registry.LocateRegistry;

import javax.jbi.messaging.ExchangeStatus;
import javax.jbi.messaging.InOut;
import javax.jbi.messaging.NormalizedMessage;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.objectweb.petals.tools.rmi.server.remote.interfaces.RemoteComponentContext;
import org.objectweb.petals.tools.rmi.server.remote.interfaces.RemoteDeliveryChannel;

/**
 * Client example: sends the XML of its second argument to the host's echo service and prints the
 * reply. Arguments: the registry's port on localhost, the XML.
 */
public final class Client {

    private Client() {
    }

    public static void main(String[] args) throws Exception {
        // args[0] must parse as an int port; a bad port, a missing argument or a name not bound in
        // that registry throws out of main.
        RemoteComponentContext context = (RemoteComponentContext) LocateRegistry.getRegistry("localhost",
                Integer.parseInt(args[0])).lookup(RMIComponent.DEFAULT_NAME);
        RemoteDeliveryChannel channel = context.getDeliveryChannel();

        InOut exchange = channel.createExchangeFactoryForService(Host.ECHO_SERVICE).createInOutExchange();
        NormalizedMessage in = exchange.createMessage();
        in.setContent(new StreamSource(new StringReader(args[1])));
        exchange.setInMessage(in);

        // sendSync blocks until the echo reply returns; the cast holds because an in-out exchange
        // was sent.
        InOut reply = (InOut) channel.sendSync(exchange);
        System.out.println(text(reply.getOutMessage().getContent()));

        // Without DONE and the send back, the channel keeps holding the exchange; RemoteTest
        // checks it is gone after this step.
        reply.setStatus(ExchangeStatus.DONE);
        channel.send(reply);
    }

    /**
     * @return The XML text of the content, without an XML declaration
     */
    public static String text(Source content) throws TransformerException {
        // An identity transformer copies the source unchanged; leaving out the declaration lets
        // results compare equal to plain strings such as "<a/>".
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter writer = new StringWriter();
        transformer.transform(content, new StreamResult(writer));
        return writer.toString();
    }
}
