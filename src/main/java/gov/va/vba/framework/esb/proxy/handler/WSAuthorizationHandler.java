/*
 * Authorizes each inbound SOAP request and audits its outcome as a JAX-WS SOAP handler. On the
 * inbound pass it finds the WS-Security element and the custom header block inside it, and
 * validates them. It then reads the client, station, application, user and external identity
 * values and passes a UserContext to the authorization delegate. The returned context is written
 * back into the SOAP and HTTP headers and stored, with an AuditContext and a start time, as
 * application-scoped message context properties. The outbound pass and handleFault read those
 * properties back to audit the result with the elapsed time, while inbound failures are audited in
 * place and turned into a SOAP fault.
 */
package gov.va.vba.framework.esb.proxy.handler;

import gov.va.vba.framework.auditing.AuditIDGenerator;
import gov.va.vba.framework.auditing.WebServiceAuditer;
import gov.va.vba.framework.common.AuditContext;
import gov.va.vba.framework.common.SystemUtils;
import gov.va.vba.framework.esb.authorization.BepAuthorizationDelegate;
import gov.va.vba.framework.esb.authorization.BepAuthorizationFactory;
import gov.va.vba.framework.esb.fault.FaultDispatcher;
import gov.va.vba.framework.esb.fault.VbaWsFault;
import gov.va.vba.framework.esb.proxy.model.ExternalIdentity;
import gov.va.vba.framework.esb.proxy.model.RequestContext;
import gov.va.vba.framework.esb.proxy.model.UserContext;
import gov.va.vba.framework.esb.transformation.SOAPParser;
import gov.va.vba.framework.exception.BaseWsServiceException;
import gov.va.vba.framework.exception.HeaderValidationException;
import gov.va.vba.framework.exception.SOAPHeaderMalformedException;
import gov.va.vba.framework.exception.authorization.AuthorizationException;
import gov.va.vba.framework.logging.Logger;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

public class WSAuthorizationHandler extends WSFrameworkHandler implements SOAPHandler<SOAPMessageContext> {
	
	/**
	 * Longest ExternalUid or ExternalKey value accepted: a 39-character value passes the check
	 * below, while a 40-character one is rejected.
	 */
	private static final int MAX_EXTERNAL_BUFFER_SIZE = 39;
	
	protected static Logger logger = Logger.getLogger(WSAuthorizationHandler.class);
	private static String version = "1.6.3";

	/**
	 * Read from system properties when the handler instance is created; when true, both external
	 * identity headers must be present and non-blank. The setter below can replace it.
	 */
	private Boolean isExternal = SystemUtils.getBooleanProperty(SystemUtils.Key.EXTERNAL);
	
	@PostConstruct
	public void init() {
		logger.info("Handler has been initialized..." + this + " V:" + version);
	}

	@PreDestroy
	public void destroy() {
		logger.info("Handler is about to be destroyed..." + this);
	}


	/**
	 * Runs for both directions: the inbound branch either completes authorization or throws a
	 * fault, and the outbound branch only audits. Every path that does not throw returns true, so
	 * processing continues.
	 */
	public boolean handleMessage(SOAPMessageContext messageContext) {
		
		if (logger.isDebugEnabled()) {
			logger.debug("WSHandler : [" + version + "] - " + this);
		}
		SOAPMessage message = messageContext.getMessage();
		String operationName = "default"; 
		String serviceName = "";
		UserContext uctx = null;
		String transactionId = null;
		
		// A fresh audit context with a new audit ID is made for every message; on the inbound pass
		// that ID doubles as the transaction ID prefixed to each log line.
		AuditContext auditContext = new AuditContext();
		auditContext.setAuditID(AuditIDGenerator.generateAuditID());
		 

		if (isInbound(messageContext)) {
			// Set by every failure path below so the finally block records a failed audit; it
			// stays false on success because success is audited later, on the outbound pass.
			boolean auditWSFailure = false;

			// Failure to resolve the operation or service name is only logged; the request goes on
			// with operationName "default" and an empty serviceName, which then appear in the
			// request context and audit records.
			try {
				transactionId = auditContext.getAuditID();
				operationName = getOperationName(transactionId, messageContext);
				serviceName = getServiceName(transactionId, messageContext);
				if (logger.isInfoEnabled()) {
					logger.info(new StringBuilder("[").append(transactionId).append("] V").append(version)
							.append(" received request for operation>>>").append(operationName).append(" for service name: ")
							.append(serviceName));
				}


			} catch (Exception e) {
				logger.error(new StringBuilder("[").append(transactionId).append("] V").append(version)
						.append(" received request for operation but resulted in error: ").append(e));
				logger.error(e);
			}

			try {

				if (logger.isDebugEnabled()) {
					logger.debug("[" + transactionId + "] V" + version + " INBOUND!!!WSHandler: Original Message:");
					logger.debug(getMessageForLog(message));
				}

				// Start Authroization process
				SOAPEnvelope envelope;
				SOAPParser parser;
				SOAPElement vaWsHeaders;
				// A SOAPException while reading the envelope or headers is rethrown as
				// SOAPHeaderMalformedException, so it reaches the outer catch blocks in place of
				// the raw parser error.
				try {
					envelope = messageContext.getMessage().getSOAPPart().getEnvelope();
					parser = new SOAPParser(envelope);
					SOAPHeader header = envelope.getHeader();

					// Validate Headers
					SOAPElement securityEl = parser.getSecurityElement(header);
					// The custom header block is looked up inside the WS-Security element, so a
					// request without that element is rejected before any further parsing.
					if (securityEl == null) {
						throw new HeaderValidationException("No SECURITY headers found");
					}

					vaWsHeaders = parser.getVaHeaderElement(securityEl);

				} catch (SOAPException soape) {
					throw new SOAPHeaderMalformedException("WS BEP HEADER IS MALFORMED", soape);
				}

				if (vaWsHeaders == null) {
					throw new HeaderValidationException("No WS_HEADER found: Expected: "
							+ HandlerContext.ATTR_HEADER_VAWSS_HEADER + "-" + HandlerContext.ATTR_HEADER_VAWSS_URI);
				}

				parser.validateHeaders(vaWsHeaders);
				// End Header Validation

				HashMap<String, SOAPElement> properties = parser.getVaWSSHeaders(envelope);

				// Each field defaults to an empty string when its header is absent, so later code
				// sees "" rather than null for missing headers.
				String clientIpAddress = properties.containsKey(HandlerContext.ATTR_HEADER_VAWSS_MACHINEIP) ? properties
						.get(HandlerContext.ATTR_HEADER_VAWSS_MACHINEIP).getValue() : "";
				String stationId = properties.containsKey(HandlerContext.ATTR_HEADER_VAWSS_STATION) ? properties
						.get(HandlerContext.ATTR_HEADER_VAWSS_STATION).getValue() : "";
				String appName = properties.containsKey(HandlerContext.ATTR_HEADER_VAWSS_APPNAME) ? properties
						.get(HandlerContext.ATTR_HEADER_VAWSS_APPNAME).getValue() : "";
				String userName = properties.containsKey(HandlerContext.ATTR_HEADER_VAWSS_USERNAME) ? properties
						.get(HandlerContext.ATTR_HEADER_VAWSS_USERNAME).getValue() : "";
				String extKeyId = properties.containsKey(HandlerContext.ATTR_HEADER_VAWSS_EXTUID) ? properties
						.get(HandlerContext.ATTR_HEADER_VAWSS_EXTUID).getValue() : "";
				String extKeyInfo = properties.containsKey(HandlerContext.ATTR_HEADER_VAWSS_EXTKEY) ? properties
						.get(HandlerContext.ATTR_HEADER_VAWSS_EXTKEY).getValue() : "";

				
				// Blank values count as missing: an ExternalUid of only spaces trims to "" and is
				// rejected when the handler is external.
				if (isExternal) {
					if (extKeyId == null || "".equals(extKeyId.trim()) || extKeyInfo == null
							|| "".equals(extKeyInfo.trim())) {
						throw new HeaderValidationException("The required external domain headers ExternalUID or ExternalKey where missing or empty");
					}
				}
				
				// Applies whether or not the handler is external, and measures the untrimmed
				// length.
				if ((extKeyId != null && extKeyId.length() > MAX_EXTERNAL_BUFFER_SIZE) || 
					(extKeyInfo != null && extKeyInfo.length() > MAX_EXTERNAL_BUFFER_SIZE)) {
					throw new HeaderValidationException("The lenght of the EXTERNAL_UID or EXTERNAL_KEY exceeds the maximum 39 characters allowed");
				}
				
				// Create UserContext
				uctx = new UserContext();
				uctx.setStationId(stationId);
				uctx.setClientIpAddress(clientIpAddress);
				uctx.setApplicationName(appName);
				uctx.getUserProfile().setUserName(userName);

				// The transaction ID, operation name and service name stored here are what
				// auditOutboundOrFault later reads back to label the audit record.
				uctx.setRequestContext(new RequestContext(transactionId, operationName, serviceName));

				// Because absent headers became "" above, an ExternalIdentity is set, possibly
				// with empty values, unless both header values came back null.
				if (extKeyId == null && extKeyInfo == null) {
					uctx.setUserExternalIdentity(null);
				} else {
					uctx.setUserExternalIdentity(new ExternalIdentity(extKeyId, extKeyInfo));
				}

				// Grab the user context from BEP
				BepAuthorizationDelegate delegate = BepAuthorizationFactory.newInstance();
				// The delegate returns the context used from here on; the local reference is
				// replaced, so the fields set above serve only as its input.
				uctx = delegate.getUserContext(uctx);
				auditContext = createAuditContext(auditContext, uctx);
				
				//set param to use and remeber it for outbound message
				messageContext.put(HandlerContext.ATTR_AUDIT_CONTEXT, auditContext);
				messageContext.setScope(HandlerContext.ATTR_AUDIT_CONTEXT, MessageContext.Scope.APPLICATION);
				messageContext.put(HandlerContext.ATTR_START_TIME, new GregorianCalendar().getTimeInMillis());
				messageContext.setScope(HandlerContext.ATTR_START_TIME, MessageContext.Scope.APPLICATION);
				
				// Both encodings write the authorized context into the message; if either fails,
				// the request is audited as a failure and reported as an authorization error.
				try {
					parser.encodeSOAPHeaders(vaWsHeaders, uctx);

				} catch (SOAPException soape) {
					auditWSFailure = true;
					throw new AuthorizationException("FAILED TO ENCODE THE ATTRIBUTES INTO SOAP HEADER", soape);
				}

				try {
					parser.encodeHTTPHeaders(messageContext, uctx);
				} catch (Exception exc) {
					auditWSFailure = true;
					throw new AuthorizationException("FAILED TO ENCODE THE ATTRIBUTES INTO SOAP HEADER", exc);
				}
				// Stored only after both encodings succeed: a request that failed earlier leaves
				// no user context, so auditOutboundOrFault records nothing for it and the finally
				// block's failure audit is the only record.
				messageContext.put(HandlerContext.ATTR_CTX_USERCONTEXT, uctx);
				messageContext.setScope(HandlerContext.ATTR_CTX_USERCONTEXT, MessageContext.Scope.APPLICATION);

				// End Authorization process
				if (logger.isDebugEnabled()) {
					logger.debug("[" + transactionId + "] V" + version + " WSHandler INJECTED:");
					logger.debug(getMessageForLog(message));
				}

				if (logger.isInfoEnabled()) {
					logger.info(new StringBuilder("[").append(transactionId).append("] V").append(version)
							.append(" completed processing headers for request for operation>>>").append(operationName)
							.append(" for service name: ").append(serviceName));
				}

			} catch (BaseWsServiceException exception) {
				// Log
				logger.error(new StringBuilder("[").append(transactionId).append("] V").append(version).append(" ")
						.append(exception).append(" \nINCOMING: version: [").append(version).append("] ")
						.append(getMessageForLog(message)),
						exception);
				// Service exceptions keep their own code in the fault, and the full incoming
				// message is logged with the error.
				auditWSFailure = true;
				// Let the following propagate Failure
				throw FaultDispatcher.getFault(new VbaWsFault(exception.getCode(), exception.getMessage(), ""));
			} catch (Exception ex) {
				// Any other exception is reduced to its message under the generic code SYS; the
				// AuthorizationException is built only to carry that message into the log and the
				// fault.
				AuthorizationException ae = new AuthorizationException(ex.getMessage());
				// Log
				logger.error(new StringBuilder("[").append(transactionId).append("] V").append(version).append(" GENERAL AUTH: ")
						.append(ae).append(" \nINCOMING: version: [").append(version).append("] ")
						.append(getMessageForLog(message)),
						ex);
				auditWSFailure = true;
				// Let the following propagate Failure
				throw FaultDispatcher.getFault(new VbaWsFault("SYS", ae.getMessage(), ""));
			} finally {
				// Runs before the fault propagates. Exceptions from auditing are swallowed so they
				// cannot replace the fault being thrown, and the execution time is recorded as 0
				// for these failures.
				if (auditWSFailure)
				{
					try
					{
						WebServiceAuditer auditer = new WebServiceAuditer();
						//log failure and do not update exec time 
						auditer.audit(auditContext, false, serviceName, operationName, 0L);
					}
					catch (Exception ex) {
					}
				}
			}
		} else {
			// Outbound errors are logged and swallowed, so a failed audit never blocks the
			// response.
			try {
				// pull auditcontext and send to Auditing

				if (logger.isDebugEnabled()) {
					logger.debug("V" + version + " OUTBOUND MESSAGE: WSHandler ");
					logger.debug(getMessageForLog(message));
				}
				auditOutboundOrFault(messageContext, true);
			} catch (Exception e) {
				logger.error("V" + version + " WSHandler Error on out:", e);
			}
		}
		return true;

	}

	/**
	 * The JAX-WS runtime sets MESSAGE_OUTBOUND_PROPERTY on each message context; the cast and
	 * unboxing rely on it being present.
	 */
	private boolean isInbound(SOAPMessageContext messageContext) {
		return !(Boolean) messageContext.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);
	}

	private boolean isOutbound(SOAPMessageContext messageContext) {
		return (Boolean) messageContext.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);
	}

	/**
	 * Declares the WS-Security root, its UsernameToken and the custom header block as headers this
	 * handler processes, so the runtime accepts them when they are marked mustUnderstand. A new
	 * set is built on each call.
	 */
	public Set<QName> getHeaders() {
		Set<QName> headers = new HashSet<QName>();

		// WS-Security Root
		QName wssecHeaderRoot = new QName(HandlerContext.ATTR_HEADER_WSSEC_URI, HandlerContext.ATTR_HEADER_WSSEC_ROOT_LOCAL_NAME,
				HandlerContext.ATTR_HEADER_WSSEC_PREFIX);
		headers.add(wssecHeaderRoot);

		// WS-Security UsernameToken
		QName wssecUserNameTokenHeader = new QName(HandlerContext.ATTR_HEADER_WSSEC_URI, HandlerContext.ATTR_HEADER_WSSEC_UNT_LOCAL_NAME,
				HandlerContext.ATTR_HEADER_WSSEC_PREFIX);
		headers.add(wssecUserNameTokenHeader);

		// VaWSSHeader Root
		QName vawssHeaderRoot = new QName(HandlerContext.ATTR_HEADER_VAWSS_URI, HandlerContext.ATTR_HEADER_VAWSS_HEADER,
				HandlerContext.ATTR_HEADER_VAWSS_PREFIX);
		headers.add(vawssHeaderRoot);

		return headers;
	}

	/**
	 * Audits the fault as a failure, with the elapsed time measured the same way as for a normal
	 * response; returning true lets fault processing continue.
	 */
	public boolean handleFault(SOAPMessageContext messageContext) {
		auditOutboundOrFault(messageContext, false);
		return true;
	}

	public void close(MessageContext context) {
		// do nothing
	}
	
	/**
	 * Audits only when the message context holds a user context with a request context, which the
	 * inbound pass stores only after authorization succeeds. Elapsed time is the current time
	 * minus the stored start: a start at 1000 ms and a finish at 1250 ms give 250.
	 */
	private void auditOutboundOrFault(MessageContext messageContext, boolean success)
	{
		if (messageContext != null)
		{
			UserContext userCtx = 
				(UserContext) messageContext.get(HandlerContext.ATTR_CTX_USERCONTEXT);
			
			if (userCtx != null)
			{
				RequestContext requestContext = userCtx.getRequestContext();

				if (requestContext != null) {
					String serviceName = requestContext.getServiceName();
					String operationName = requestContext.getOperationName();
					AuditContext auditContext = 
							(AuditContext) messageContext.get(HandlerContext.ATTR_AUDIT_CONTEXT);
					// Unboxing needs the start time to be present; the inbound pass stores it
					// before the user context, so it exists whenever this line is reached.
					long startTime = (Long) messageContext.get(HandlerContext.ATTR_START_TIME);
					long executionTime = new GregorianCalendar().getTimeInMillis()-startTime;
					WebServiceAuditer auditer = new WebServiceAuditer();
					auditer.audit(auditContext, success, serviceName, operationName, executionTime);
				}
			}
		}
	}
	
	/**
	 * Exposes the external-mode flag; setting it to false skips the required-header check but not
	 * the length check.
	 */
	public Boolean getIsExternal() {
		return isExternal;
	}

	public void setIsExternal(Boolean isExternal) {
		this.isExternal = isExternal;
	}
}
