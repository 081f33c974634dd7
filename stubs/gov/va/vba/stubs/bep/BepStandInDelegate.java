/*
 * Fills the profile from six comma-separated fields of the user's line in bep-users.properties,
 * reread on every call; unknown users get AuthorizationException.
 */
package gov.va.vba.stubs.bep;

import gov.va.vba.framework.esb.authorization.BepAuthorizationDelegate;
import gov.va.vba.framework.esb.proxy.model.UserContext;
import gov.va.vba.framework.esb.proxy.model.UserProfile;
import gov.va.vba.framework.exception.authorization.AuthorizationException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * A stand-in for BEP, the benefits platform's user service, which can't be had here. It looks the
 * request's Username up in bep-users.properties and fills the user profile from that line; a user
 * that the file lacks is refused.
 */
public class BepStandInDelegate implements BepAuthorizationDelegate {

	public UserContext getUserContext(UserContext userContext) throws AuthorizationException {
		Properties users = new Properties();
		try (InputStream in = getClass().getResourceAsStream("/bep-users.properties")) {
			users.load(in);
		} catch (IOException e) {
			throw new AuthorizationException("BEP users file can't be read", e);
		}
		UserProfile profile = userContext.getUserProfile();
		String user = users.getProperty(profile.getUserName());
		if (user == null) {
			throw new AuthorizationException("BEP does not know user " + profile.getUserName());
		}
		String[] values = user.split(",");
		profile.setParticipantId(values[0]);
		profile.setSsn(values[1]);
		profile.setLockedInd(values[2]);
		profile.setSecurityLevel(values[3]);
		profile.setLocationId(values[4]);
		profile.setClientName(values[5]);
		return userContext;
	}
}
