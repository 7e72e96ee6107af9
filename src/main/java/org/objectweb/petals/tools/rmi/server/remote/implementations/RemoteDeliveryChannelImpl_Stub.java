/*
 * Client-side proxy for the RemoteDeliveryChannel interface: each method forwards its call through
 * the remote reference inherited from RemoteStub and returns the unmarshalled result. The static
 * block looks up one reflective Method per interface method. Every call passes that Method, the
 * arguments boxed into an Object array (or null when there are none) and a fixed per-method hash
 * to RemoteRef.invoke. RuntimeException, RemoteException and, where the interface declares it,
 * MessagingException are rethrown unchanged. Any other checked exception is wrapped in
 * UnexpectedException, so callers only see exceptions the interface declares.
 */
package org.objectweb.petals.tools.rmi.server.remote.implementations;

import java.rmi.Remote;
import java.rmi.server.RemoteStub;

import javax.jbi.servicedesc.ServiceEndpoint;
import javax.xml.namespace.QName;

import org.objectweb.petals.tools.rmi.server.remote.interfaces.RemoteDeliveryChannel;
import org.objectweb.petals.tools.rmi.server.remote.interfaces.RemoteMessageExchangeFactory;

/**
 * Holds no state of its own besides the inherited ref, so one instance can be shared by the caller
 * for every call; it is also Serializable through RemoteStub and can itself be passed over RMI.
 */
public final class RemoteDeliveryChannelImpl_Stub extends RemoteStub implements RemoteDeliveryChannel, Remote {
    /**
     * Fixed serial version; a serialized stub only deserializes on a side whose class declares the
     * same value, so changing it breaks exchanging stubs between differently built sides.
     */
    private static final long serialVersionUID = 2;

    /**
     * All ten Method fields are static, set once in the static block and never reassigned; they
     * tell the remote reference which interface method is being invoked.
     */
    private static java.lang.reflect.Method acceptMethod;

    private static java.lang.reflect.Method acceptTimeoutMethod;

    private static java.lang.reflect.Method closeMethod;

    private static java.lang.reflect.Method createExchangeFactoryMethod;

    /**
     * The endpoint and QName overloads share the name createExchangeFactory, so only the parameter
     * types passed to getMethod tell them apart.
     */
    private static java.lang.reflect.Method createExchangeFactoryEndpointMethod;

    private static java.lang.reflect.Method createExchangeFactoryNameMethod;

    /**
     * Takes a QName just like createExchangeFactoryNameMethod; the two are told apart only by
     * method name.
     */
    private static java.lang.reflect.Method createExchangeFactoryForServiceMethod;

    private static java.lang.reflect.Method sendMethod;

    private static java.lang.reflect.Method sendSyncMethod;

    private static java.lang.reflect.Method sendSyncTimeoutMethod;

    static {
        // Lookups go against the interface, not an implementation, with exact parameter types;
        // getMethod does no widening or boxing, so a wrong type here fails the whole block.
        try {
            acceptMethod =
                    RemoteDeliveryChannel.class.getMethod("accept",
                            new java.lang.Class[] {});
            // Long.TYPE is the primitive long; Long.class would look for accept(Long), which the
            // interface does not have.
            acceptTimeoutMethod =
                    RemoteDeliveryChannel.class.getMethod("accept",
                            new java.lang.Class[] {
                                    Long.TYPE
                            });
            closeMethod =
                    RemoteDeliveryChannel.class.getMethod("close",
                            new java.lang.Class[] {});
            createExchangeFactoryMethod =
                    RemoteDeliveryChannel.class.getMethod("createExchangeFactory",
                            new java.lang.Class[] {});
            createExchangeFactoryEndpointMethod =
                    RemoteDeliveryChannel.class.getMethod("createExchangeFactory",
                            new java.lang.Class[] {
                                ServiceEndpoint.class
                            });
            createExchangeFactoryNameMethod =
                    RemoteDeliveryChannel.class.getMethod("createExchangeFactory",
                            new java.lang.Class[] {
                                QName.class
                            });
            createExchangeFactoryForServiceMethod =
                    RemoteDeliveryChannel.class.getMethod("createExchangeFactoryForService",
                            new java.lang.Class[] {
                                QName.class
                            });
            sendMethod =
                    RemoteDeliveryChannel.class.getMethod("send",
                            new java.lang.Class[] {
                                javax.jbi.messaging.MessageExchange.class
                            });
            sendSyncMethod =
                    RemoteDeliveryChannel.class.getMethod("sendSync",
                            new java.lang.Class[] {
                                javax.jbi.messaging.MessageExchange.class
                            });
            sendSyncTimeoutMethod =
                    RemoteDeliveryChannel.class.getMethod(
                            "sendSync",
                            new java.lang.Class[] {
                                    javax.jbi.messaging.MessageExchange.class,
                                    Long.TYPE
                            });
        } catch (java.lang.NoSuchMethodException e) {
            // Being an Error, this propagates out of class initialization as is, and any later use
            // of the class then fails with NoClassDefFoundError; the NoSuchMethodException detail
            // is dropped.
            throw new java.lang.NoSuchMethodError(
                    "stub class initialization failed");
        }
    }

    // constructors
    public RemoteDeliveryChannelImpl_Stub(java.rmi.server.RemoteRef ref) {
        // The ref is kept by RemoteStub and used by every method below; a null ref would only fail
        // when a method is called.
        super(ref);
    }

    // implementation of accept()
    public javax.jbi.messaging.MessageExchange accept() throws java.rmi.RemoteException,
            javax.jbi.messaging.MessagingException {
        try {
            // Null stands for an empty argument list; the long literal is the method hash
            // RemoteRef.invoke uses with the Method to identify the operation.
            Object $result =
                    ref.invoke(this, acceptMethod, null, -3056607461882192405L);
            // A null result passes the cast unchanged, so accept can report that no exchange was
            // received by returning null.
            return ((javax.jbi.messaging.MessageExchange) $result);
        } catch (java.lang.RuntimeException e) {
            // RuntimeException is caught before the generic Exception so it is not wrapped; the
            // order of these catches decides what the caller sees.
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (javax.jbi.messaging.MessagingException e) {
            throw e;
        } catch (java.lang.Exception e) {
            // Reached only for checked exceptions the interface does not declare, such as an
            // unexpected server-side checked exception.
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of accept(long)
    public javax.jbi.messaging.MessageExchange accept(long timeoutMS) throws java.rmi.RemoteException,
            javax.jbi.messaging.MessagingException {
        try {
            // Long.valueOf boxes the timeout because invoke takes an Object array; it is unboxed
            // on the other side to call accept(long).
            Object $result =
                    ref.invoke(
                            this,
                            acceptTimeoutMethod,
                            new java.lang.Object[] {
                                    Long.valueOf(timeoutMS)
                            },
                            4366840806349877512L);
            return ((javax.jbi.messaging.MessageExchange) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (javax.jbi.messaging.MessagingException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of close()
    public void close() throws java.rmi.RemoteException, javax.jbi.messaging.MessagingException {
        try {
            // close returns void, so the invoke result is ignored; only the exceptions matter
            // here.
            ref.invoke(this, closeMethod, null, -4742752445160157748L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (javax.jbi.messaging.MessagingException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of createExchangeFactory()
    public RemoteMessageExchangeFactory createExchangeFactory() throws java.rmi.RemoteException {
        // createExchangeFactory declares no MessagingException, so any such exception coming back
        // lands in the generic catch and is wrapped as UnexpectedException.
        try {
            Object $result =
                    ref.invoke(this, createExchangeFactoryMethod, null, -8347578020619261776L);
            return ((RemoteMessageExchangeFactory) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of createExchangeFactory(ServiceEndpoint)
    public RemoteMessageExchangeFactory createExchangeFactory(ServiceEndpoint endpoint) throws java.rmi.RemoteException {
        try {
            // The endpoint is sent as an argument, so it has to be Serializable or Remote for
            // marshalling to succeed; otherwise invoke fails with a RemoteException.
            Object $result =
                    ref.invoke(this, createExchangeFactoryEndpointMethod, new java.lang.Object[] {
                        endpoint
                    }, -5485529386326058096L);
            return ((RemoteMessageExchangeFactory) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of createExchangeFactory(QName)
    public RemoteMessageExchangeFactory createExchangeFactory(QName interfaceName) throws java.rmi.RemoteException {
        try {
            Object $result =
                    ref.invoke(this, createExchangeFactoryNameMethod, new java.lang.Object[] {
                        interfaceName
                    }, -6090592150552292841L);
            return ((RemoteMessageExchangeFactory) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of createExchangeFactoryForService(QName)
    public RemoteMessageExchangeFactory createExchangeFactoryForService(QName serviceName) throws java.rmi.RemoteException {
        try {
            // serviceName travels the same way as interfaceName above; only the chosen Method
            // decides which factory the remote side builds.
            Object $result =
                    ref.invoke(this, createExchangeFactoryForServiceMethod,
                            new java.lang.Object[] {
                                serviceName
                            }, 5664048123026289196L);
            return ((RemoteMessageExchangeFactory) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of send(MessageExchange)
    public void send(javax.jbi.messaging.MessageExchange exchange) throws java.rmi.RemoteException,
            javax.jbi.messaging.MessagingException {
        try {
            // The exchange is marshalled by value; the remote side works on its own copy, so
            // changes it makes are not seen in this argument object.
            ref.invoke(this, sendMethod, new java.lang.Object[] {
                exchange
            }, 8844765896261709071L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (javax.jbi.messaging.MessagingException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of sendSync(MessageExchange)
    public javax.jbi.messaging.MessageExchange sendSync(javax.jbi.messaging.MessageExchange exchange) throws java.rmi.RemoteException,
            javax.jbi.messaging.MessagingException {
        try {
            // RMI returns a fresh deserialized object, not the argument, so callers must read the
            // updated exchange from the return value.
            Object $result =
                    ref.invoke(this, sendSyncMethod, new java.lang.Object[] {
                        exchange
                    }, 3463843604745933564L);
            // Null is a legal result here, for instance when the delivery channel reports that the
            // synchronous send did not complete.
            return ((javax.jbi.messaging.MessageExchange) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (javax.jbi.messaging.MessagingException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of sendSync(MessageExchange, long)
    public javax.jbi.messaging.MessageExchange sendSync(javax.jbi.messaging.MessageExchange exchange,
            long timeoutMS) throws java.rmi.RemoteException,
            javax.jbi.messaging.MessagingException {
        try {
            // Both the exchange and the boxed timeout are marshalled in declaration order,
            // matching the Long.TYPE parameter looked up for sendSyncTimeoutMethod.
            Object $result =
                    ref.invoke(
                            this,
                            sendSyncTimeoutMethod,
                            new java.lang.Object[] {
                                    exchange, Long.valueOf(timeoutMS)
                            },
                            -8923396978915266111L);
            // As with sendSync without timeout, the returned exchange is a new copy and may be
            // null.
            return ((javax.jbi.messaging.MessageExchange) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (javax.jbi.messaging.MessagingException e) {
            throw e;
        } catch (java.lang.Exception e) {
            // Same wrapping as every other method: only declared exceptions and runtime exceptions
            // reach the caller unchanged.
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
}
