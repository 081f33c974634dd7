/*
 * Always code MALFORMED, and it keeps the parse failure as its cause.
 */
package gov.va.vba.framework.exception;

/**
 * The SOAP envelope or its header can't be read.
 */
public class SOAPHeaderMalformedException extends BaseWsServiceException {

	public SOAPHeaderMalformedException(String message, Throwable cause) {
		super("MALFORMED", message, cause);
	}
}
