/*
 * Always code HDR, with no cause; the message names the header.
 */
package gov.va.vba.framework.exception;

/**
 * A required header is missing, blank or too long.
 */
public class HeaderValidationException extends BaseWsServiceException {

	public HeaderValidationException(String message) {
		super("HDR", message, null);
	}
}
