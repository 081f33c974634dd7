/*
 * Code AUTH, with an optional cause. The test expects this fault code when the request names a
 * user that BEP does not know.
 */
package gov.va.vba.framework.exception.authorization;

import gov.va.vba.framework.exception.BaseWsServiceException;

/**
 * BEP refused the caller, or the resolved user could not be written into the request.
 */
public class AuthorizationException extends BaseWsServiceException {

	public AuthorizationException(String message) {
		this(message, null);
	}

	public AuthorizationException(String message, Throwable cause) {
		super("AUTH", message, cause);
	}
}
