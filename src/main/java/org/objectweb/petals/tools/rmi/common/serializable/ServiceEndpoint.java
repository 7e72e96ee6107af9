/*
 * Carries an endpoint's service name, endpoint name and interface names as plain values that
 * serialize over RMI. Convert builds it from a container endpoint. On the way back, Convert asks
 * the component context for the endpoint with the same service and endpoint names.
 */
package org.objectweb.petals.tools.rmi.common.serializable;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.w3c.dom.DocumentFragment;

/**
 * The serializable copy of a service endpoint: service name, endpoint name and interfaces. The
 * server finds the container's endpoint again by the service and endpoint names.
 */
public class ServiceEndpoint implements javax.jbi.servicedesc.ServiceEndpoint, Serializable {
    private static final long serialVersionUID = 1L;

    private QName serviceName;

    private String endpointName;

    /**
     * Holds the array that was given to the constructor, not a copy; getInterfaces returns that
     * same array.
     */
    private QName[] interfaces;

    /**
     * Constructor
     * 
     * @param service
     *            The service name
     * @param name
     *            The endpoint name
     * @param interfaceNames
     *            The interfaces the endpoint implements
     */
    public ServiceEndpoint(QName service, String name, QName[] interfaceNames) {
        this.serviceName = service;
        this.endpointName = name;
        this.interfaces = interfaceNames;
    }

    /**
     * No endpoint reference is kept in the copy
     */
    public DocumentFragment getAsReference(QName operationName) {
        return null;
    }

    public String getEndpointName() {
        return this.endpointName;
    }

    public QName[] getInterfaces() {
        return this.interfaces;
    }

    public QName getServiceName() {
        return this.serviceName;
    }
}
