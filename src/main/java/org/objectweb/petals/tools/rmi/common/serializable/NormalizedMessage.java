/*
 * Keeps a message's content as XML text, along with its properties and security subject, so that
 * the message serializes across RMI. setContent writes any Source to text once. getContent hands
 * back a fresh stream over that text on each call, so the content can be read more than once.
 * Attachments are not supported: adding or removing one throws, and reading gives none.
 */
package org.objectweb.petals.tools.rmi.common.serializable;

import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.activation.DataHandler;
import javax.jbi.messaging.MessagingException;
import javax.security.auth.Subject;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * The serializable copy of a normalized message. The content is kept as XML text. Attachments
 * stay out, since their DataHandler does not serialize.
 */
public class NormalizedMessage implements javax.jbi.messaging.NormalizedMessage, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The content as XML text, or null
     */
    private String content;

    /**
     * Values must serialize for the message to cross RMI; Convert copies only those that do.
     */
    private Map<String, Object> properties = new HashMap<String, Object>();

    private Subject securitySubject;

    public void addAttachment(String id, DataHandler data) throws MessagingException {
        throw new MessagingException("Attachments do not cross RMI");
    }

    /**
     * @return a new source of the XML text each time, or null
     */
    public Source getContent() {
        // A new reader is built on each call, because a StreamSource is used up once it has been
        // read.
        return this.content == null ? null : new StreamSource(new StringReader(this.content));
    }

    public DataHandler getAttachment(String id) {
        return null;
    }

    public Set getAttachmentNames() {
        // Always empty, which matches getAttachment always returning null.
        return Collections.EMPTY_SET;
    }

    public void removeAttachment(String id) throws MessagingException {
        throw new MessagingException("Attachments do not cross RMI");
    }

    public void setContent(Source source) throws MessagingException {
        // A null source clears the content, so getContent returns null again.
        if (source == null) {
            this.content = null;
            return;
        }
        try {
            // An identity transform writes any kind of Source, DOM or stream, as text. For
            // example, a DOM element <a/> becomes the string <a/>, because the XML declaration is
            // omitted.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            transformer.transform(source, new StreamResult(writer));
            this.content = writer.toString();
        } catch (TransformerException e) {
            // A failed transform reaches the caller as a MessagingException, and the earlier
            // content stays, since the field is assigned only after the transform succeeds.
            throw new MessagingException(e);
        }
    }

    public void setProperty(String name, Object value) {
        this.properties.put(name, value);
    }

    public void setSecuritySubject(Subject subject) {
        this.securitySubject = subject;
    }

    public Set getPropertyNames() {
        return this.properties.keySet();
    }

    public Object getProperty(String name) {
        return this.properties.get(name);
    }

    public Subject getSecuritySubject() {
        return this.securitySubject;
    }
}
