/*
 * Client-side RMI proxy for the exchange factory: each call is forwarded through the RemoteRef
 * given to the constructor, and the returned exchange is cast to the type the interface declares.
 * A static initializer resolves one reflective Method per remote operation when the class loads.
 * Every call then passes that Method, its arguments and a per-method long to RemoteRef.invoke. All
 * six methods share one error rule: runtime, remote and messaging exceptions pass through
 * untouched, and any other checked exception is wrapped, so callers only ever see the declared
 * types.
 */
package org.objectweb.petals.tools.rmi.server.remote.implementations;

import java.lang.reflect.Method;
import java.net.URI;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import javax.jbi.messaging.InOnly;
import javax.jbi.messaging.InOptionalOut;
import javax.jbi.messaging.InOut;
import javax.jbi.messaging.MessageExchange;
import javax.jbi.messaging.MessagingException;
import javax.jbi.messaging.RobustInOnly;
import javax.xml.namespace.QName;

import org.objectweb.petals.tools.rmi.server.remote.interfaces.RemoteMessageExchangeFactory;

public final class RemoteMessageExchangeFactoryImpl_Stub
    extends RemoteStub
    implements RemoteMessageExchangeFactory, Remote
{
    /**
     * RemoteStub is Serializable, so instances of this stub can be serialized, and this value must
     * match on both ends of a transfer for deserialization to succeed.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * These Method fields are shared by all instances and set once in the static block. The two
     * createExchange overloads are told apart only by the parameter types passed to getMethod,
     * here a single URI.
     */
    private static Method createExchangeUriMethod;
    private static Method createExchangeQNamesMethod;
    private static Method createInOnlyExchangeMethod;
    private static Method createInOptionalOutExchangeMethod;
    private static Method createInOutExchangeMethod;
    private static Method createRobustInOnlyExchangeMethod;
    
    static {
        try {
            createExchangeUriMethod =
                RemoteMessageExchangeFactory.class
                    .getMethod(
                        "createExchange",
                        new Class[] { URI.class });
            
            // This resolves the two-QName overload, in the order service then interface name.
            createExchangeQNamesMethod =
                RemoteMessageExchangeFactory.class
                    .getMethod(
                        "createExchange",
                        new Class[] { QName.class, QName.class });
            
            // The no-argument operations are looked up with an empty parameter array.
            createInOnlyExchangeMethod =
                RemoteMessageExchangeFactory.class
                    .getMethod(
                        "createInOnlyExchange",
                        new Class[] {  });
            
            createInOptionalOutExchangeMethod =
                RemoteMessageExchangeFactory.class
                    .getMethod(
                        "createInOptionalOutExchange",
                        new Class[] {  });
            
            createInOutExchangeMethod =
                RemoteMessageExchangeFactory.class
                    .getMethod(
                        "createInOutExchange",
                        new Class[] {  });
            
            createRobustInOnlyExchangeMethod =
                RemoteMessageExchangeFactory.class
                    .getMethod(
                        "createRobustInOnlyExchange",
                        new Class[] {  });
        } catch (NoSuchMethodException e) {
            // NoSuchMethodError is an Error, so it leaves the initializer unwrapped and the class
            // stays unusable; later uses fail with NoClassDefFoundError. A renamed or re-typed
            // interface method therefore breaks the stub when it loads, not when it is called.
            throw new NoSuchMethodError(
                "stub class initialization failed");
        }
    }
    
    public RemoteMessageExchangeFactoryImpl_Stub(
        RemoteRef ref)
    {
        // RemoteStub keeps this reference in the protected ref field that every method below calls
        // invoke on.
        super(ref);
    }
    
    public MessageExchange createExchange(
        URI pattern)
        throws RemoteException, MessagingException
    {
        try {
            // The argument array must list values in the parameter order of the Method looked up
            // for this call. The long is this method's own operation number and differs for each
            // method, so it must not be copied into another call.
            Object ret =
                ref.invoke(this, createExchangeUriMethod, new Object[] { pattern }, -7756473871167907261L);
            
            // If the result has another type, the cast throws ClassCastException, which the
            // RuntimeException clause rethrows unchanged.
            return (MessageExchange)ret;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (MessagingException e) {
            throw e;
        } catch (Exception e) {
            // Only checked exceptions other than RemoteException and MessagingException reach this
            // clause. UnexpectedException is itself a RemoteException, so the throws clause still
            // holds. The more specific clauses above must stay before this one.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public MessageExchange createExchange(
        QName service,
        QName interfaceName)
        throws RemoteException, MessagingException
    {
        try {
            // Values go in as service then interfaceName, matching the QName pair resolved for
            // createExchangeQNamesMethod.
            Object ret =
                ref.invoke(this, createExchangeQNamesMethod, new Object[] { service, interfaceName }, -6048518891651420450L);
            
            return (MessageExchange)ret;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (MessagingException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public InOnly createInOnlyExchange()
        throws RemoteException, MessagingException
    {
        try {
            // With no parameters, the argument array is passed as null rather than as an empty
            // array.
            Object ret =
                ref.invoke(this, createInOnlyExchangeMethod, null, 9182573037108053355L);
            
            return (InOnly)ret;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (MessagingException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public InOptionalOut createInOptionalOutExchange()
        throws RemoteException, MessagingException
    {
        try {
            Object ret =
                ref.invoke(this, createInOptionalOutExchangeMethod, null, -4058269839867004693L);
            
            return (InOptionalOut)ret;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (MessagingException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public InOut createInOutExchange()
        throws RemoteException, MessagingException
    {
        try {
            Object ret =
                ref.invoke(this, createInOutExchangeMethod, null, 1663033965532828899L);
            
            return (InOut)ret;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (MessagingException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public RobustInOnly createRobustInOnlyExchange()
        throws RemoteException, MessagingException
    {
        try {
            Object ret =
                ref.invoke(this, createRobustInOnlyExchangeMethod, null, -6020565911466144602L);
            
            return (RobustInOnly)ret;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (MessagingException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
