/*
 * Serves a SOAP Provider that answers each request with two body elements of name=value lines: the
 * children of vaws:VaServiceHeaders inside wsse:Security, then the request's MIME headers. invoke
 * reads the message only after the inbound handlers have run, so the echo shows whatever those
 * handlers wrote into it. publish sets the BEP_DELEGATE system property before publishing, so
 * later reads of that property (BepAuthorizationFactory.newInstance) create BepStandInDelegate.
 * main wraps publish in a console start and stop.
 */
package gov.va.vba.example;

import gov.va.vba.framework.common.SystemUtils;
import gov.va.vba.framework.esb.transformation.SOAPParser;
import gov.va.vba.stubs.bep.BepStandInDelegate;

import java.io.IOException;
import java.util.Iterator;

import javax.jws.HandlerChain;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.Endpoint;
import javax.xml.ws.Provider;
import javax.xml.ws.Service;
import javax.xml.ws.ServiceMode;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceProvider;

import org.w3c.dom.NodeList;

/**
 * An example service that uses the framework: the JAX-WS RI runs WSAuthorizationHandler (named in
 * handlers.xml) before it. It answers with what it received: each child of vaws:VaServiceHeaders
 * and each MIME header of the message, as name=value lines. Without a WSDL the RI would take each
 * request as one-way and drop the handler's fault.
 */
@WebServiceProvider(serviceName = "EchoService", portName = "EchoPort", targetNamespace = "http://example.vba.va.gov/",
		wsdlLocation = "gov/va/vba/example/echo.wsdl")
@ServiceMode(Service.Mode.MESSAGE)
@HandlerChain(file = "handlers.xml")
public class EchoService implements Provider<SOAPMessage> {

	/**
	 * @throws WebServiceException, a SOAP fault to the caller, when the body holds no element
	 */
	public SOAPMessage invoke(SOAPMessage request) {
		try {
			// Throws SOAPException unless the body holds exactly one element, and the catch below
			// turns that into a fault. The document it returns is discarded.
			request.getSOAPBody().extractContentAsDocument();
			SOAPParser parser = new SOAPParser(request.getSOAPPart().getEnvelope());
			// The wildcard match returns every descendant element in document order, not only
			// direct children. Both wsse:Security and vaws:VaServiceHeaders must be present, since
			// neither lookup result is checked for null here.
			NodeList children = parser.getVaHeaderElement(parser.getSecurityElement(request.getSOAPHeader()))
					.getElementsByTagNameNS("*", "*");
			StringBuilder vaHeaders = new StringBuilder();
			for (int i = 0; i < children.getLength(); i++) {
				// Example: an STN_ID element holding 317 adds the line "STN_ID=317".
				vaHeaders.append(children.item(i).getLocalName()).append('=').append(children.item(i).getTextContent())
						.append('\n');
			}
			StringBuilder mimeHeaders = new StringBuilder();
			// Includes the HTTP headers the handler set through encodeHTTPHeaders, so the resolved
			// user values appear here as well; the test expects them as the last lines.
			for (Iterator<MimeHeader> headers = request.getMimeHeaders().getAllHeaders(); headers.hasNext();) {
				MimeHeader header = headers.next();
				mimeHeaders.append(header.getName()).append('=').append(header.getValue()).append('\n');
			}
			SOAPMessage response = MessageFactory.newInstance().createMessage();
			// Both blocks are text of unqualified body elements, so a reader of the whole body
			// text sees them run together, separated only by the trailing newline.
			response.getSOAPBody().addChildElement("VaServiceHeaders").addTextNode(vaHeaders.toString());
			response.getSOAPBody().addChildElement("MimeHeaders").addTextNode(mimeHeaders.toString());
			return response;
		} catch (SOAPException e) {
			// Unchecked, so the runtime returns it to the caller as a SOAP fault.
			throw new WebServiceException(e);
		}
	}

	/**
	 * Publishes the service at the address, with BEP answered by the stand-in.
	 */
	public static Endpoint publish(String address) {
		// A system-wide property, so it also applies to every later delegate lookup in the JVM,
		// including other endpoints.
		System.setProperty(SystemUtils.Key.BEP_DELEGATE.getPropertyName(), BepStandInDelegate.class.getName());
		return Endpoint.publish(address, new EchoService());
	}

	/**
	 * Serves at the address that the first argument gives, or http://localhost:8080/echo, until
	 * Enter is pressed.
	 */
	public static void main(String[] args) throws IOException {
		Endpoint endpoint = publish(args.length > 0 ? args[0] : "http://localhost:8080/echo");
		System.out.println("EchoService is up; press Enter to stop it.");
		// Blocks until any byte arrives on standard input, not only Enter.
		System.in.read();
		endpoint.stop();
	}
}
