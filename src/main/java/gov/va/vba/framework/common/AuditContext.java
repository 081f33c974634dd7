/*
 * Holds the five values of one audit record. The audit id is set by whoever creates the record.
 * The user name, station, application and client IP are copied from a UserContext by
 * WSFrameworkHandler.createAuditContext. WebServiceAuditer reads all five, and any left unset
 * print as null.
 */
package gov.va.vba.framework.common;

/**
 * What an audit record says of a request: its audit id and who called.
 */
public class AuditContext {

	private String auditID;
	private String userName;
	private String stationId;
	private String applicationName;
	private String clientIpAddress;

	public String getAuditID() {
		return auditID;
	}

	public void setAuditID(String auditID) {
		this.auditID = auditID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getClientIpAddress() {
		return clientIpAddress;
	}

	public void setClientIpAddress(String clientIpAddress) {
		this.clientIpAddress = clientIpAddress;
	}
}
