/*
 * Reads and rewrites the security headers of a SOAP envelope. Lookups go from the SOAP header to
 * wsse:Security, and from there to UsernameToken or vaws:VaServiceHeaders. Each lookup matches
 * both the namespace URI and the local name, so an element in another namespace counts as missing.
 * validateHeaders checks the required VA values, and getVaWSSHeaders flattens the lookup into a
 * map by local name. The two encode methods write the values that BEP resolved back into the
 * request: encodeSOAPHeaders as VA header elements, encodeHTTPHeaders as HTTP headers.
 */
package gov.va.vba.framework.esb.transformation;

import gov.va.vba.framework.esb.proxy.handler.HandlerContext;
import gov.va.vba.framework.esb.proxy.model.UserContext;
import gov.va.vba.framework.esb.proxy.model.UserProfile;
import gov.va.vba.framework.exception.HeaderValidationException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.ws.handler.soap.SOAPMessageContext;

/**
 * Reads the WS-Security and VA headers of a request, and writes the resolved user into them.
 */
public class SOAPParser {

	private final SOAPEnvelope envelope;

	public SOAPParser(SOAPEnvelope envelope) {
		this.envelope = envelope;
	}

	/**
	 * @return null when the header or its wsse:Security is absent
	 */
	public SOAPElement getSecurityElement(SOAPHeader header) {
		// A null header gives null instead of throwing, and a header without Security also gives
		// null, from child.
		return header == null ? null : child(header, HandlerContext.ATTR_HEADER_WSSEC_URI,
				HandlerContext.ATTR_HEADER_WSSEC_ROOT_LOCAL_NAME);
	}

	/**
	 * @return the vaws:VaServiceHeaders element inside Security, or null
	 */
	public SOAPElement getVaHeaderElement(SOAPElement security) {
		// Requires a non-null Security element, since child calls getChildElements on it.
		return child(security, HandlerContext.ATTR_HEADER_VAWSS_URI, HandlerContext.ATTR_HEADER_VAWSS_HEADER);
	}

	/**
	 * @throws HeaderValidationException naming the first required header that is missing or blank
	 */
	public void validateHeaders(SOAPElement vaHeaders) throws HeaderValidationException {
		// Checks the machine IP, station and application name headers in this order, and reports
		// only the first failure. Example: a station of a single space trims to empty, which
		// throws with code HDR.
		for (String name : new String[] { HandlerContext.ATTR_HEADER_VAWSS_MACHINEIP,
				HandlerContext.ATTR_HEADER_VAWSS_STATION, HandlerContext.ATTR_HEADER_VAWSS_APPNAME }) {
			SOAPElement header = child(vaHeaders, HandlerContext.ATTR_HEADER_VAWSS_URI, name);
			// getValue gives the first direct text child, so an empty element fails just as an
			// absent one does.
			if (header == null || header.getValue() == null || header.getValue().trim().isEmpty()) {
				throw new HeaderValidationException("Missing or blank header: " + name);
			}
		}
	}

	/**
	 * @return the children of UsernameToken and of VaServiceHeaders, by local name
	 */
	public HashMap<String, SOAPElement> getVaWSSHeaders(SOAPEnvelope envelope) throws SOAPException {
		// Reads the envelope passed in, not the one the parser was built with.
		SOAPElement security = getSecurityElement(envelope.getHeader());
		HashMap<String, SOAPElement> headers = new HashMap<String, SOAPElement>();
		putChildren(headers, child(security, HandlerContext.ATTR_HEADER_WSSEC_URI,
				HandlerContext.ATTR_HEADER_WSSEC_UNT_LOCAL_NAME));
		// VA headers are put after the token's children, so when a local name appears in both, the
		// VaServiceHeaders element wins. Within one parent, a later duplicate replaces an earlier
		// one.
		putChildren(headers, getVaHeaderElement(security));
		return headers;
	}

	/**
	 * Sets the resolved values as vaws children of VaServiceHeaders, in place of any element of
	 * the same name that the caller sent.
	 */
	public void encodeSOAPHeaders(SOAPElement vaHeaders, UserContext userContext) throws SOAPException {
		// resolvedValues keeps insertion order, so the six elements are appended after the
		// caller's remaining headers in a fixed order. The test expects PTCPNT_ID, SSN, lockedind,
		// SEC_LEVEL, LCTN_ID, CLIENT_NAME.
		for (Map.Entry<String, String> value : resolvedValues(userContext).entrySet()) {
			String uri = HandlerContext.ATTR_HEADER_VAWSS_URI;
			// Detaches every element the caller sent with that name in the vaws namespace, not
			// just the first, before adding the resolved one. A forged value can therefore not
			// survive beside it; the test sends SPOOFED and checks it is gone.
			for (SOAPElement sent; (sent = child(vaHeaders, uri, value.getKey())) != null;) {
				sent.detachNode();
			}
			vaHeaders.addChildElement(value.getKey(), HandlerContext.ATTR_HEADER_VAWSS_PREFIX, uri)
					.addTextNode(value.getValue());
		}
	}

	/**
	 * Sets the resolved values as HTTP headers of the message, which the endpoint receives.
	 */
	public void encodeHTTPHeaders(SOAPMessageContext messageContext, UserContext userContext) {
		// These are the same message's MIME headers that the endpoint later reads, so the values
		// reach it without a new message.
		MimeHeaders mimeHeaders = messageContext.getMessage().getMimeHeaders();
		for (Map.Entry<String, String> value : resolvedValues(userContext).entrySet()) {
			// setHeader overwrites the first header of that name, matched without regard to case,
			// removes any later ones, and adds the header when none exists. A value the client
			// sent under that name is therefore replaced.
			mimeHeaders.setHeader(value.getKey(), value.getValue());
		}
	}

	private static Map<String, String> resolvedValues(UserContext userContext) {
		UserProfile profile = userContext.getUserProfile();
		// Insertion order makes both encode methods write the six values in the same order.
		Map<String, String> values = new LinkedHashMap<String, String>();
		values.put(HandlerContext.ATTR_HEADER_VAWSS_PTCPNTID, profile.getParticipantId());
		values.put(HandlerContext.ATTR_HEADER_VAWSS_SSN, profile.getSsn());
		values.put(HandlerContext.ATTR_HEADER_VAWSS_LOCKEDIND, profile.getLockedInd());
		values.put(HandlerContext.ATTR_HEADER_VAWSS_SECLEVEL, profile.getSecurityLevel());
		values.put(HandlerContext.ATTR_HEADER_VAWSS_STATION_LCTN, profile.getLocationId());
		values.put(HandlerContext.ATTR_HEADER_VAWSS_CLIENT_NAME, profile.getClientName());
		return values;
	}

	private static SOAPElement child(SOAPElement parent, String uri, String localName) {
		// Only the first match is returned.
		Iterator<?> children = parent.getChildElements(new QName(uri, localName));
		return children.hasNext() ? (SOAPElement) children.next() : null;
	}

	private static void putChildren(HashMap<String, SOAPElement> headers, SOAPElement parent) {
		// A null parent counts as having no children.
		for (Iterator<?> children = parent == null ? null : parent.getChildElements(); children != null
				&& children.hasNext();) {
			Object child = children.next();
			// Text and other non-element nodes are skipped.
			if (child instanceof SOAPElement) {
				headers.put(((SOAPElement) child).getLocalName(), (SOAPElement) child);
			}
		}
	}
}
