/*
 * Holds shared string constants: the local names of the individual header fields, the element
 * names, prefixes and namespace URIs used to find the custom header block and the WS-Security
 * header, and the keys under which the authorization handler stores its user context, audit
 * context and start time in the message context.
 */
package gov.va.vba.framework.esb.proxy.handler;

public class HandlerContext
{
    public static final String ATTR_HEADER_VAWSS_PTCPNTID = "PTCPNT_ID";

    public static final String ATTR_HEADER_VAWSS_SSN = "SSN";

    public static final String ATTR_HEADER_VAWSS_LOCKEDIND = "lockedind";

    public static final String ATTR_HEADER_VAWSS_MACHINEIP = "CLIENT_MACHINE";

    public static final String ATTR_HEADER_VAWSS_CLIENT_NAME = "CLIENT_NAME";

    public static final String ATTR_HEADER_VAWSS_STATION = "STN_ID";

    public static final String ATTR_HEADER_VAWSS_STATION_LCTN = "LCTN_ID";

    public static final String ATTR_HEADER_VAWSS_SECLEVEL = "SEC_LEVEL";

    public static final String ATTR_HEADER_VAWSS_APPNAME = "applicationName";

    /**
     * Local name of the custom header block; together with the namespace and prefix below it forms
     * one of the QNames the handler declares in getHeaders.
     */
    public static final String ATTR_HEADER_VAWSS_HEADER = "VaServiceHeaders";

    public static final String ATTR_HEADER_VAWSS_SECURITY = "Security";

    public static final String ATTR_HEADER_VAWSS_UNT = "UsernameToken";

    public static final String ATTR_HEADER_VAWSS_USERNAME = "Username";

    public static final String ATTR_HEADER_VAWSS_PWD = "Password";

    public static final String ATTR_HEADER_VAWSS_EXTUID = "ExternalUid";

    public static final String ATTR_HEADER_VAWSS_EXTKEY = "ExternalKey";

    public static final String ATTR_HEADER_VAWSS_PREFIX = "vaws";

    public static final String ATTR_HEADER_VAWSS_URI = "http://vbawebservices.vba.domain/vawss";

    public static final String ATTR_HEADER_WSSEC_URI =
            "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

    public static final String ATTR_HEADER_WSSEC_ROOT_LOCAL_NAME = "Security";

    public static final String ATTR_HEADER_WSSEC_UNT_LOCAL_NAME = "UsernameToken";

    public static final String ATTR_HEADER_WSSEC_PREFIX = "wsse";

    /**
     * Property keys in the message context; the handler writes these on the inbound pass and reads
     * them back when auditing the response or a fault.
     */
    public static final String ATTR_CTX_USERCONTEXT = "gov.va.vba.framework.esb.proxy.model.usercontext";

    public static final String ATTR_AUDIT_CONTEXT = "gov.va.vba.framework.common.AuditContext";

    public static final String ATTR_START_TIME = "startTime";
}
