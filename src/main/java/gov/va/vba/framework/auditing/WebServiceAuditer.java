/*
 * Formats one AuditContext, together with the service, operation, outcome and time, into a single
 * line and logs it at info level. The JUL logger behind it carries this class's name, which is
 * where the test reads the audit records from.
 */
package gov.va.vba.framework.auditing;

import gov.va.vba.framework.common.AuditContext;
import gov.va.vba.framework.logging.Logger;

/**
 * Writes the audit trail: one info record for each audited request.
 */
public class WebServiceAuditer {

	private static Logger logger = Logger.getLogger(WebServiceAuditer.class);

	/**
	 * @param executionTime milliseconds from the inbound start, 0 for a refused request
	 */
	public void audit(AuditContext auditContext, boolean success, String serviceName, String operationName,
			long executionTime) {
		// Example: id a1, user jdoe and station 317 give "AUDIT [a1] user=jdoe station=317 …" and
		// end with "success=true time=12ms". An unset field prints as null. Nothing is written
		// when INFO is disabled for this logger.
		logger.info(new StringBuilder("AUDIT [").append(auditContext.getAuditID()).append("] user=")
				.append(auditContext.getUserName()).append(" station=").append(auditContext.getStationId())
				.append(" application=").append(auditContext.getApplicationName()).append(" client=")
				.append(auditContext.getClientIpAddress()).append(" service=").append(serviceName)
				.append(" operation=").append(operationName).append(" success=").append(success)
				.append(" time=").append(executionTime).append("ms"));
	}
}
