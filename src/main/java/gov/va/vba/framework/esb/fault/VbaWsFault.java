/*
 * Immutable value holding a fault's code, message and optional detail, which
 * FaultDispatcher.getFault turns into a SOAP fault.
 */
package gov.va.vba.framework.esb.fault;

public class VbaWsFault {

	private final String code;
	private final String message;
	private final String detail;

	public VbaWsFault(String code, String message, String detail) {
		this.code = code;
		this.message = message;
		this.detail = detail;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getDetail() {
		return detail;
	}
}
