/*
 * Creates a new BEP delegate on every call, by reflection, from the class named in the
 * BEP_DELEGATE property.
 */
package gov.va.vba.framework.esb.authorization;

import gov.va.vba.framework.common.SystemUtils;
import gov.va.vba.framework.exception.authorization.AuthorizationException;

public class BepAuthorizationFactory {

	/**
	 * @return a new delegate of the class that the BEP_DELEGATE property names
	 * @throws AuthorizationException when that class can't be created as a delegate
	 */
	public static BepAuthorizationDelegate newInstance() throws AuthorizationException {
		String className = SystemUtils.getProperty(SystemUtils.Key.BEP_DELEGATE);
		try {
			// Needs a public no-argument constructor. Every failure is caught: an unset property
			// (Class.forName(null) throws NullPointerException), an unknown class, or a class that
			// is not a delegate. Each ends as "No BEP delegate: <name>", with code AUTH.
			return (BepAuthorizationDelegate) Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new AuthorizationException("No BEP delegate: " + className, e);
		}
	}
}
