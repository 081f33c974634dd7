/*
 * Makes audit ids from random (version 4) UUIDs in their 36-character text form.
 */
package gov.va.vba.framework.auditing;

import java.util.UUID;

public class AuditIDGenerator {

	/**
	 * @return a new unique id on each call
	 */
	public static String generateAuditID() {
		return UUID.randomUUID().toString();
	}
}
