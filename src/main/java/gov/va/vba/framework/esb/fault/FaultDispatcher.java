/*
 * Builds SOAP faults for refused requests. getFault wraps a VbaWsFault in a SOAPFaultException,
 * which the code that refuses the request throws to send the fault. The test reads the code back
 * as the local part of the fault code, e.g. HDR or AUTH.
 */
package gov.va.vba.framework.esb.fault;

import gov.va.vba.framework.esb.proxy.handler.HandlerContext;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPFault;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.soap.SOAPFaultException;

public class FaultDispatcher {

	/**
	 * @return the exception that sends the fault to the caller: its code as fault code in the vaws
	 *         namespace, its message as fault string, and its detail where not empty
	 */
	public static SOAPFaultException getFault(VbaWsFault fault) {
		try {
			SOAPFault soapFault = SOAPFactory.newInstance().createFault(fault.getMessage(), new QName(
					HandlerContext.ATTR_HEADER_VAWSS_URI, fault.getCode(), HandlerContext.ATTR_HEADER_VAWSS_PREFIX));
			// Null is checked before isEmpty, so a fault built without detail gets no detail
			// element and does not throw.
			if (fault.getDetail() != null && !fault.getDetail().isEmpty()) {
				soapFault.addDetail().addTextNode(fault.getDetail());
			}
			return new SOAPFaultException(soapFault);
		} catch (SOAPException e) {
			// Turns the factory's checked SOAPException into an unchecked one, so getFault
			// declares nothing.
			throw new WebServiceException(e);
		}
	}
}
