/*
 * Immutable record of the transaction id, operation and service of the request being authorized,
 * kept on a UserContext. Only the operation and service names can be read back.
 */
package gov.va.vba.framework.esb.proxy.model;

/**
 * The request being authorized: its transaction (audit) id, operation and service.
 */
public class RequestContext {

	private final String transactionId;
	private final String operationName;
	private final String serviceName;

	public RequestContext(String transactionId, String operationName, String serviceName) {
		this.transactionId = transactionId;
		this.operationName = operationName;
		this.serviceName = serviceName;
	}

	public String getOperationName() {
		return operationName;
	}

	public String getServiceName() {
		return serviceName;
	}
}
