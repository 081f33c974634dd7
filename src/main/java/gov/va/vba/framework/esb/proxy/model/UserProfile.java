/*
 * Mutable bean for the user. The user name comes from the request, and the other six values are
 * filled by the BEP delegate. SOAPParser.resolvedValues writes those six, in a fixed order, into
 * the request as VA headers and as HTTP headers, so the service behind the handler receives them.
 * In the test, user jdoe resolves to participant 600012345, security level 8 and location 317.
 */
package gov.va.vba.framework.esb.proxy.model;

/**
 * The user: the name the request gives, and the values BEP resolves for it.
 */
public class UserProfile {

	private String userName;
	private String participantId;
	private String ssn;
	private String lockedInd;
	private String securityLevel;
	private String locationId;
	private String clientName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getParticipantId() {
		return participantId;
	}

	public void setParticipantId(String participantId) {
		this.participantId = participantId;
	}

	public String getSsn() {
		return ssn;
	}

	public void setSsn(String ssn) {
		this.ssn = ssn;
	}

	public String getLockedInd() {
		return lockedInd;
	}

	public void setLockedInd(String lockedInd) {
		this.lockedInd = lockedInd;
	}

	public String getSecurityLevel() {
		return securityLevel;
	}

	public void setSecurityLevel(String securityLevel) {
		this.securityLevel = securityLevel;
	}

	public String getLocationId() {
		return locationId;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}
}
