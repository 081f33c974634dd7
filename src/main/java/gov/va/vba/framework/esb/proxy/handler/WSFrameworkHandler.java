/*
 * Shared helpers for the framework's handlers: they name the current message's operation and
 * service, render a message as text for logging, and copy the caller into an AuditContext. The
 * class keeps no fields, so one instance can serve messages concurrently.
 */
package gov.va.vba.framework.esb.proxy.handler;

import gov.va.vba.framework.common.AuditContext;
import gov.va.vba.framework.esb.proxy.model.UserContext;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPMessageContext;

public abstract class WSFrameworkHandler {

	/**
	 * @return the local part of the WSDL operation; where the runtime gives none (an endpoint
	 *         without WSDL), the local name of the first element in the SOAP body
	 * @throws java.util.NoSuchElementException when the body holds no element
	 */
	protected String getOperationName(String transactionId, SOAPMessageContext messageContext) throws SOAPException {
		QName operation = (QName) messageContext.get(MessageContext.WSDL_OPERATION);
		if (operation != null) {
			return operation.getLocalPart();
		}
		// The runtime gave no operation, so the body is read instead.
		Iterator<?> children = messageContext.getMessage().getSOAPBody().getChildElements();
		Object child = children.next();
		// getChildElements also yields text nodes, such as the whitespace before the first tag, so
		// those are skipped. Example: a body of a newline and then <findClaims/> gives findClaims.
		while (!(child instanceof SOAPElement)) {
			child = children.next();
		}
		return ((SOAPElement) child).getLocalName();
	}

	protected String getServiceName(String transactionId, SOAPMessageContext messageContext) {
		// Unlike getOperationName there is no fallback, so this needs the runtime to set
		// WSDL_SERVICE. For the example endpoint it gives EchoService, as the test's audit shows.
		return ((QName) messageContext.get(MessageContext.WSDL_SERVICE)).getLocalPart();
	}

	/**
	 * @return the message as text, or the error's text where it can't be written
	 */
	protected String getMessageForLog(SOAPMessage message) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Any Exception while writing or decoding is caught, so building a log message never
			// throws one.
			message.writeTo(out);
			return out.toString("UTF-8");
		} catch (Exception e) {
			return e.toString();
		}
	}

	/**
	 * Copies who called, from the user context into the audit context.
	 */
	protected AuditContext createAuditContext(AuditContext auditContext, UserContext userContext) {
		// getUserProfile is never null, because UserContext creates its profile as a final field,
		// but the user name stays null until it is set from the request.
		auditContext.setUserName(userContext.getUserProfile().getUserName());
		auditContext.setStationId(userContext.getStationId());
		auditContext.setApplicationName(userContext.getApplicationName());
		auditContext.setClientIpAddress(userContext.getClientIpAddress());
		// The audit id is left as the caller set it, and the same object is returned, not a copy.
		return auditContext;
	}
}
