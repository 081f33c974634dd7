package gov.va.vba.framework.esb.authorization;

import gov.va.vba.framework.esb.proxy.model.UserContext;
import gov.va.vba.framework.exception.authorization.AuthorizationException;

/**
 * The look-up of the caller in BEP, the benefits platform's user service.
 */
public interface BepAuthorizationDelegate {

	/**
	 * @return the context with the user profile filled, unless BEP refuses the user
	 */
	UserContext getUserContext(UserContext userContext) throws AuthorizationException;
}
