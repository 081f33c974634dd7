/*
 * Mutable holder of one request's caller. Station, client IP and application come from the request
 * headers, the embedded UserProfile is filled by the BEP delegate, and the request and
 * external-identity records hang off it. It goes to BepAuthorizationDelegate.getUserContext, then
 * to createAuditContext and SOAPParser's encode methods.
 */
package gov.va.vba.framework.esb.proxy.model;

/**
 * Who calls: the values of the request's headers, and the user profile that BEP resolves.
 */
public class UserContext {

	private String stationId;
	private String clientIpAddress;
	private String applicationName;
	/**
	 * Final and created with the context, so a delegate fills this profile in place and never
	 * replaces it.
	 */
	private final UserProfile userProfile = new UserProfile();
	private RequestContext requestContext;
	private ExternalIdentity userExternalIdentity;

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public String getClientIpAddress() {
		return clientIpAddress;
	}

	public void setClientIpAddress(String clientIpAddress) {
		this.clientIpAddress = clientIpAddress;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public UserProfile getUserProfile() {
		return userProfile;
	}

	public RequestContext getRequestContext() {
		return requestContext;
	}

	public void setRequestContext(RequestContext requestContext) {
		this.requestContext = requestContext;
	}

	public void setUserExternalIdentity(ExternalIdentity userExternalIdentity) {
		this.userExternalIdentity = userExternalIdentity;
	}
}
