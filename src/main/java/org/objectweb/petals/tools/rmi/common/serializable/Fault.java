/*
 * A fake normalized message that also has the JBI Fault type, so it can stand as an exchange's
 * fault.
 */
package org.objectweb.petals.tools.rmi.common.serializable;

/**
 * The serializable copy of a fault
 */
public class Fault extends NormalizedMessage implements javax.jbi.messaging.Fault {
    private static final long serialVersionUID = 1L;
}
