/*
 * Immutable pair that a UserContext stores through setUserExternalIdentity; it exposes neither
 * value.
 */
package gov.va.vba.framework.esb.proxy.model;

/**
 * The caller's identity in an external domain, from the ExternalUid and ExternalKey headers.
 */
public class ExternalIdentity {

	private final String externalUid;
	private final String externalKey;

	public ExternalIdentity(String externalUid, String externalKey) {
		this.externalUid = externalUid;
		this.externalKey = externalKey;
	}
}
