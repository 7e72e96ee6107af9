/*
 * Moves values in both directions between a container message exchange and its serializable copy.
 * Copies are built by convertConcreteMessageExchangeToFakeMessageExchange and refreshed by
 * setConcreteValueMEToFakeValueME. What the client changed goes back through
 * setFakeValueMEToConcreteValueME, which sets only values that differ, because the container may
 * refuse to set some values twice. Messages and the fault are copied only onto the side that lacks
 * them, and any value that fails a trial serialization is left off the copy. Endpoints travel as
 * service and endpoint names and are looked up again in the component context.
 */
package org.objectweb.petals.tools.rmi.server.util;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Objects;

import javax.jbi.component.ComponentContext;
import javax.jbi.messaging.Fault;
import javax.jbi.messaging.MessageExchange;
import javax.jbi.messaging.MessageExchange.Role;
import javax.jbi.messaging.MessagingException;
import javax.jbi.messaging.NormalizedMessage;
import javax.jbi.servicedesc.ServiceEndpoint;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.objectweb.petals.tools.rmi.common.serializable.InOnly;
import org.objectweb.petals.tools.rmi.common.serializable.InOptionalOut;
import org.objectweb.petals.tools.rmi.common.serializable.InOut;
import org.objectweb.petals.tools.rmi.common.serializable.RobustInOnly;

/**
 * Copies values between the container's message exchange (the "concrete") and its serializable
 * copy (the "fake") that crosses RMI. Only values that serialize are set in the fake.
 */
public final class Convert {

    /**
     * The names of the messages an exchange holds
     */
    private static final String[] MESSAGE_NAMES = {"in", "out"};

    private Convert() {
    }

    /**
     * Builds the fake of a concrete message exchange
     * 
     * @param concrete
     *            The container's exchange
     * @param pattern
     *            The pattern, which chooses whether the fake is an InOnly, InOut, InOptionalOut
     *            or RobustInOnly
     * @return The fake exchange
     * @throws MessagingException
     *             A message content could not be read
     */
    public static org.objectweb.petals.tools.rmi.common.serializable.MessageExchange convertConcreteMessageExchangeToFakeMessageExchange(
            MessageExchange concrete, URI pattern) throws MessagingException {
        org.objectweb.petals.tools.rmi.common.serializable.MessageExchange fake = null;
        String id = concrete.getExchangeId();
        // String.valueOf turns a null pattern into "null", which matches no suffix and so gives a
        // plain copy.
        String mep = String.valueOf(pattern);

        // The suffix checks include the slash, so a pattern ending in /robust-in-only does not
        // match /in-only: in that pattern the character before in-only is a dash.
        if (mep.endsWith("/in-only")) {
            fake = new InOnly(id, pattern, concrete.getRole(), concrete.isTransacted());
        } else if (mep.endsWith("/in-out")) {
            fake = new InOut(id, pattern, concrete.getRole(), concrete.isTransacted());
        } else if (mep.endsWith("/in-opt-out")) {
            fake = new InOptionalOut(id, pattern, concrete.getRole(), concrete.isTransacted());
        } else if (mep.endsWith("/robust-in-only")) {
            fake = new RobustInOnly(id, pattern, concrete.getRole(), concrete.isTransacted());
        } else {
            fake = new org.objectweb.petals.tools.rmi.common.serializable.MessageExchange(id, pattern,
                    concrete.getRole(), concrete.isTransacted());
        }

        // The addressing fields are copied onto the fake only here;
        // setConcreteValueMEToFakeValueME does not copy them.
        fake.setService(concrete.getService());
        fake.setInterfaceName(concrete.getInterfaceName());
        fake.setOperation(concrete.getOperation());
        // The endpoint goes onto the fake as its serializable copy, or as null.
        fake.setEndpoint(convertConcreteServiceEndpointToFakeServiceEndpoint(concrete.getEndpoint()));

        // Messages, fault, error, status and properties
        setConcreteValueMEToFakeValueME(null, concrete, fake);

        return fake;
    }

    /**
     * Sets on the concrete exchange what the client set on the fake one. The container refuses,
     * for instance, a second "in" message, so only what changed is set.
     * 
     * @param context
     *            The component context, which gives the container's endpoints
     * @param fake
     *            The fake exchange sent by the client
     * @param concrete
     *            The container's exchange
     * @throws MessagingException
     *             The container refused a value
     */
    public static void setFakeValueMEToConcreteValueME(ComponentContext context,
            org.objectweb.petals.tools.rmi.common.serializable.MessageExchange fake, MessageExchange concrete)
            throws MessagingException {
        // Adds only the messages and fault that the container's exchange does not hold yet, so a
        // message it already has is never set a second time.
        copyMessages(fake, concrete);

        // The error is set only once, and a null error on the copy never clears the container's
        // error.
        if (fake.getError() != null && concrete.getError() == null) {
            concrete.setError(fake.getError());
        }

        // A status the client left unchanged is skipped, so sending back an untouched copy sets no
        // status on the container.
        if (fake.getStatus() != concrete.getStatus()) {
            concrete.setStatus(fake.getStatus());
        }

        // Only the names on the copy are walked, so a property removed on the client stays on the
        // container. A value that equals the container's value is skipped.
        for (Object name : fake.getPropertyNames()) {
            Object value = fake.getProperty((String) name);
            if (!Objects.equals(value, concrete.getProperty((String) name))) {
                concrete.setProperty((String) name, value);
            }
        }

        // Only a consumer addresses the exchange
        if (fake.getRole() == Role.CONSUMER) {
            if (!Objects.equals(fake.getService(), concrete.getService())) {
                concrete.setService(fake.getService());
            }
            if (!Objects.equals(fake.getInterfaceName(), concrete.getInterfaceName())) {
                concrete.setInterfaceName(fake.getInterfaceName());
            }
            if (!Objects.equals(fake.getOperation(), concrete.getOperation())) {
                concrete.setOperation(fake.getOperation());
            }
            ServiceEndpoint endpoint = fake.getEndpoint();
            ServiceEndpoint current = concrete.getEndpoint();
            // Endpoints are compared by service and endpoint names, because the copy is never the
            // container's own object. A null endpoint on the copy leaves the container's endpoint
            // as it is.
            if (endpoint != null
                    && (current == null || !endpoint.getServiceName().equals(current.getServiceName())
                            || !endpoint.getEndpointName().equals(current.getEndpointName()))) {
                // The endpoint is looked up by names in the context; if none is found, null is
                // set.
                concrete.setEndpoint(convertFakeServiceEndpointToConcreteServiceEndpoint(context, endpoint));
            }
        }
    }

    /**
     * Brings the values of the concrete exchange onto the fake one: the messages and fault it
     * does not hold yet, the error, the status and the properties.
     * 
     * @param context
     *            The component context
     * @param concrete
     *            The container's exchange
     * @param fake
     *            The fake exchange
     * @throws MessagingException
     *             A message content could not be read
     */
    public static void setConcreteValueMEToFakeValueME(ComponentContext context, MessageExchange concrete,
            org.objectweb.petals.tools.rmi.common.serializable.MessageExchange fake) throws MessagingException {
        // The context is not read in this method, so callers may pass null, as the copy builder
        // does. Messages and a fault that the copy lacks are built from the container's.
        copyMessages(concrete, fake);

        // An error that fails the trial serialization stays off the copy; null passes the check,
        // so a null error is set as well.
        if (serializes(concrete.getError())) {
            fake.setError(concrete.getError());
        }

        // The status is always set, so a copy built here never has an unset status.
        fake.setStatus(concrete.getStatus());

        // Properties whose values do not serialize are dropped from the copy without any report.
        for (Object name : concrete.getPropertyNames()) {
            Object value = concrete.getProperty((String) name);
            if (serializes(value)) {
                fake.setProperty((String) name, value);
            }
        }
    }

    /**
     * Gives a MessagingException that a client without the container's classes can deserialize:
     * the message and the stack trace of the original, without its cause.
     * 
     * @param e
     *            The container's exception
     * @return The exception to throw to the client
     */
    public static MessagingException convertMessagingException(MessagingException e) {
        MessagingException converted = new MessagingException(e.getMessage());
        converted.setStackTrace(e.getStackTrace());
        return converted;
    }

    /**
     * @param endpoint
     *            A container's endpoint, or null
     * @return Its serializable copy, or null
     */
    public static ServiceEndpoint convertConcreteServiceEndpointToFakeServiceEndpoint(ServiceEndpoint endpoint) {
        // The interface array is taken exactly as the container returns it.
        return endpoint == null ? null
                : new org.objectweb.petals.tools.rmi.common.serializable.ServiceEndpoint(endpoint.getServiceName(),
                        endpoint.getEndpointName(), endpoint.getInterfaces());
    }

    /**
     * @param context
     *            The component context
     * @param endpoint
     *            A serializable endpoint, or null
     * @return The container's endpoint of the same service and endpoint names, or null
     */
    public static ServiceEndpoint convertFakeServiceEndpointToConcreteServiceEndpoint(ComponentContext context,
            ServiceEndpoint endpoint) {
        // If the context has no endpoint with those names, the result is null.
        return endpoint == null ? null : context.getEndpoint(endpoint.getServiceName(), endpoint.getEndpointName());
    }

    /**
     * Copies onto one exchange the messages and the fault that the other holds and it does not
     */
    private static void copyMessages(MessageExchange from, MessageExchange to) throws MessagingException {
        // Only "in" and "out" are copied; a message under any other name stays on its own side.
        for (String name : MESSAGE_NAMES) {
            // A name the target already holds is skipped, not overwritten.
            if (from.getMessage(name) != null && to.getMessage(name) == null) {
                // The target creates the message, so it is of the target's own kind: a container
                // message on one side and a fake on the other.
                NormalizedMessage message = to.createMessage();
                copyMessage(from.getMessage(name), message);
                to.setMessage(message, name);
            }
        }

        if (from.getFault() != null && to.getFault() == null) {
            // Likewise, the target creates the fault, so a fake exchange gets a serializable
            // Fault.
            Fault fault = to.createFault();
            copyMessage(from.getFault(), fault);
            to.setFault(fault);
        }
    }

    /**
     * Copies the content, the properties that serialize and the security subject. A stream reads
     * once, so a stream content is read into a DOM that both messages then hold.
     */
    private static void copyMessage(NormalizedMessage from, NormalizedMessage to) throws MessagingException {
        Source content = from.getContent();
        // A fake's content always comes as a StreamSource, so here it is parsed into a DOM that
        // can be read more than once.
        if (content instanceof StreamSource) {
            try {
                DOMResult result = new DOMResult();
                TransformerFactory.newInstance().newTransformer().transform(content, result);
                content = new DOMSource(result.getNode());
            } catch (TransformerException e) {
                throw new MessagingException(e);
            }
            // The DOM is put back on the source message so it still holds readable content after
            // the stream was read; on a fake, this writes the DOM back into the same text.
            from.setContent(content);
        }
        // Both messages now hold the same DOMSource; a fake target turns it into its own text.
        to.setContent(content);
        // Property values that fail the trial serialization are left off.
        for (Object name : from.getPropertyNames()) {
            Object value = from.getProperty((String) name);
            if (serializes(value)) {
                to.setProperty((String) name, value);
            }
        }
        // Subject is serializable, so it is copied without a check.
        to.setSecuritySubject(from.getSecuritySubject());
    }

    /**
     * @return Whether the value serializes; null does
     */
    private static boolean serializes(Object value) {
        try {
            // Writes the value to a stream that throws its bytes away. NotSerializableException
            // and other write failures are IOExceptions, so they give false; null writes without
            // error and gives true.
            new ObjectOutputStream(OutputStream.nullOutputStream()).writeObject(value);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
