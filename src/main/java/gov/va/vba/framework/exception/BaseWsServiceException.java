/*
 * Checked base of refusals: each subclass fixes its code (HDR, MALFORMED or AUTH), and that code
 * becomes the fault code.
 */
package gov.va.vba.framework.exception;

/**
 * A refusal of a web-service request. Its code becomes the SOAP fault code.
 */
public abstract class BaseWsServiceException extends Exception {

	private final String code;

	protected BaseWsServiceException(String code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
