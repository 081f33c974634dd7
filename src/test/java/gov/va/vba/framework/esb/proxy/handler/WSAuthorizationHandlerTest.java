/*
 * Drives the handler end to end over HTTP. The endpoint is published once on a free port,
 * request.xml is posted with one text replacement per call, and each answer's body or fault is
 * checked against the audit lines captured from WebServiceAuditer's logger. audits is shared
 * static state that every send clears, so the tests must not run concurrently. BepStandInDelegate
 * answers the BEP lookups, so the resolved values asserted here come from bep-users.properties.
 */
package gov.va.vba.framework.esb.proxy.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gov.va.vba.example.EchoService;
import gov.va.vba.framework.auditing.WebServiceAuditer;
import gov.va.vba.framework.common.SystemUtils;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.ws.Endpoint;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the handler as the JAX-WS RI runs it: example/request.xml, changed where a test says, is
 * posted to the example endpoint with the BEP stand-in, and the audit log is read back.
 */
public class WSAuthorizationHandlerTest {

	private static final java.util.logging.Logger auditLog = java.util.logging.Logger
			.getLogger(WebServiceAuditer.class.getName());
	private static final List<String> audits = new CopyOnWriteArrayList<String>();
	private static String request;
	private static String address;
	private static Endpoint endpoint;

	@BeforeClass
	public static void publish() throws Exception {
		// The filter records the raw message and returns the result of add, which is always true
		// for this list, so records are still logged. The framework Logger passes no parameters,
		// so getMessage is the final text.
		auditLog.setFilter(record -> audits.add(record.getMessage()));
		// The \A delimiter makes next() return the whole resource as one token.
		request = new Scanner(EchoService.class.getResourceAsStream("/request.xml"), "UTF-8").useDelimiter("\\A").next();
		// Binds port 0 only to learn a free port number; the socket is closed before publish binds
		// that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			address = "http://localhost:" + socket.getLocalPort() + "/echo";
		}
		endpoint = EchoService.publish(address);
	}

	@AfterClass
	public static void stop() {
		endpoint.stop();
	}

	/**
	 * Posts request.xml with text replaced, and returns the answer's body.
	 */
	private static SOAPBody send(String address, String text, String replacement) throws Exception {
		// Cleared first, so afterwards the list holds only the records logged while this call ran.
		audits.clear();
		// String.replace changes every occurrence, so the text must appear exactly once in
		// request.xml for a single edit.
		byte[] message = request.replace(text, replacement).getBytes("UTF-8");
		return SOAPConnectionFactory.newInstance().createConnection()
				.call(MessageFactory.newInstance().createMessage(null, new ByteArrayInputStream(message)), address)
				.getSOAPBody();
	}

	private static void assertRefused(String address, String code, String text, String replacement) throws Exception {
		// The replacement is the assertion message, so a failure shows which edit went wrong.
		assertEquals(replacement, code, send(address, text, replacement).getFault().getFaultCodeAsQName().getLocalPart());
		assertEquals(1, audits.size());
		// time=0ms marks a request refused before the service ran, as the auditer's parameter doc
		// states.
		assertTrue(audits.get(0), audits.get(0).endsWith("success=false time=0ms"));
	}

	@Test
	public void authorizesRequestAndAuditsResponse() throws Exception {
		// Inserts a forged PTCPNT_ID before STN_ID. The answer must show the caller's three VA
		// headers followed by the six resolved values, end with the same six as MIME headers, and
		// contain no SPOOFED anywhere.
		String answer = send(address, "<vaws:STN_ID>", "<vaws:PTCPNT_ID>SPOOFED</vaws:PTCPNT_ID><vaws:STN_ID>")
				.getTextContent();
		String resolved = "PTCPNT_ID=600012345\nSSN=796123456\nlockedind=N\nSEC_LEVEL=8\nLCTN_ID=317\n"
				+ "CLIENT_NAME=Claims Workstation\n";
		assertTrue(answer, answer.startsWith("CLIENT_MACHINE=127.0.0.1\nSTN_ID=317\napplicationName=ClaimsApp\n"
				+ resolved) && answer.endsWith(resolved) && !answer.contains("SPOOFED"));
		assertEquals(1, audits.size());
		// The audit names user jdoe, taken from the request, and operation findClaims.
		assertTrue(audits.get(0), audits.get(0).matches(".* user=jdoe station=317 application=ClaimsApp "
				+ "client=127.0.0.1 service=EchoService operation=findClaims success=true time=\\d+ms"));
	}

	/**
	 * Checked here, as the RI takes every header as understood by a MESSAGE mode Provider.
	 */
	@Test
	public void declaresSecurityHeaders() {
		Set<QName> headers = new WSAuthorizationHandler().getHeaders();
		assertTrue(headers.contains(new QName(HandlerContext.ATTR_HEADER_WSSEC_URI, "Security"))
				&& headers.contains(new QName(HandlerContext.ATTR_HEADER_VAWSS_URI, "VaServiceHeaders")));
	}

	@Test
	public void refusesBadRequestsWithFaultAndFailureAudit() throws Exception {
		// Puts an xmlns:wsse declaration for urn:other where mustUnderstand was, so that element
		// no longer matches the WS-Security namespace and the request is refused with HDR.
		assertRefused(address, "HDR", "S:mustUnderstand=\"1\"", "xmlns:wsse=\"urn:other\"");
		// A VaServiceHeaders element redeclared in urn:other counts as absent, which also gives
		// HDR.
		assertRefused(address, "HDR", "<vaws:VaServiceHeaders>", "<vaws:VaServiceHeaders xmlns:vaws=\"urn:other\">");
		assertRefused(address, "HDR", ">317</vaws:STN_ID>", "> </vaws:STN_ID>");
		// An ExternalUid of 39 x characters is accepted, while the one made from it next has 40
		// and is refused with HDR, so 39 characters is the longest value allowed.
		String uid = "<vaws:ExternalUid>" + new String(new char[39]).replace('\0', 'x') + "</vaws:ExternalUid><vaws:STN_ID>";
		assertFalse(send(address, "<vaws:STN_ID>", uid).hasFault());
		assertRefused(address, "HDR", "<vaws:STN_ID>", uid.replace(">x", ">xx"));
		// An unknown user passes the header checks and is refused by BEP with AUTH.
		assertRefused(address, "AUTH", ">jdoe<", ">nobody<");
	}

	@Test
	public void externalModeRequiresBothExternalHeaders() throws Exception {
		// The property is set only while publishing and is cleared right after, so the test relies
		// on the handler reading it when the endpoint is created. The shared endpoint keeps its
		// non-external behaviour.
		System.setProperty(SystemUtils.Key.EXTERNAL.getPropertyName(), "true");
		String external = address + "/external";
		Endpoint endpoint = EchoService.publish(external);
		System.clearProperty(SystemUtils.Key.EXTERNAL.getPropertyName());
		try {
			String uid = "<vaws:ExternalUid>u</vaws:ExternalUid><vaws:STN_ID>";
			// In external mode, an ExternalUid without an ExternalKey is refused with HDR, and the
			// same request with both headers passes.
			assertRefused(external, "HDR", "<vaws:STN_ID>", uid);
			assertFalse(send(external, "<vaws:STN_ID>", "<vaws:ExternalKey>k</vaws:ExternalKey>" + uid).hasFault());
		} finally {
			endpoint.stop();
		}
	}

	@Test
	public void auditsFaultAsFailureWithElapsedTime() throws Exception {
		// Removing findClaims empties the body, so EchoService throws. The handler still audits
		// user jdoe, now with success=false and an elapsed time.
		assertTrue(send(address, "<findClaims/>", "").hasFault());
		assertEquals(1, audits.size());
		assertTrue(audits.get(0), audits.get(0).matches(".* user=jdoe .* success=false time=\\d+ms"));
	}
}
