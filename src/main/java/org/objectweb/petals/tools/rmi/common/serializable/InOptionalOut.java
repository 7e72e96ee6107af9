/*
 * A fake exchange with the JBI InOptionalOut type; all its state and behaviour come from the fake
 * MessageExchange.
 */
package org.objectweb.petals.tools.rmi.common.serializable;

import java.net.URI;

/**
 * The serializable copy of a container's InOptionalOut exchange
 */
public class InOptionalOut extends MessageExchange implements javax.jbi.messaging.InOptionalOut {
    private static final long serialVersionUID = 1L;

    /**
     * Passes every value to the parent, which keeps the role only as a consumer flag.
     */
    public InOptionalOut(String id, URI mep, Role role, boolean isTransacted) {
        super(id, mep, role, isTransacted);
    }
}
