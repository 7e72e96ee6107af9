/*
 * A fake exchange with the JBI InOut type; all its state and behaviour come from the fake
 * MessageExchange.
 */
package org.objectweb.petals.tools.rmi.common.serializable;

import java.net.URI;

/**
 * The serializable copy of a container's InOut exchange
 */
public class InOut extends MessageExchange implements javax.jbi.messaging.InOut {
    private static final long serialVersionUID = 1L;

    /**
     * Passes every value to the parent, which keeps the role only as a consumer flag.
     */
    public InOut(String id, URI mep, Role role, boolean isTransacted) {
        super(id, mep, role, isTransacted);
    }
}
