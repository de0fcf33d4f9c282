package one.widebox.dsejims;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import one.widebox.dsejims.entities.AppConfig;
import one.widebox.dsejims.entities.User;
import one.widebox.dsejims.entities.enums.UserStatus;
import one.widebox.dsejims.entities.enums.UserType;
import one.widebox.dsejims.entities.immutable.Staff;
import one.widebox.dsejims.services.AppConfigService;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;

import org.apache.tapestry5.dom.Document;
import org.apache.tapestry5.dom.Element;
import org.apache.tapestry5.hibernate.HibernateSessionManager;
import org.apache.tapestry5.internal.InternalConstants;
import org.apache.tapestry5.internal.test.TestableRequest;
import org.apache.tapestry5.internal.test.TestableResponse;
import org.apache.tapestry5.internal.test.TestableResponseImpl;
import org.apache.tapestry5.ioc.MappedConfiguration;
import org.apache.tapestry5.ioc.ObjectCreator;
import org.apache.tapestry5.ioc.OrderedConfiguration;
import org.apache.tapestry5.services.DelegatingRequest;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.RequestFilter;
import org.apache.tapestry5.services.RequestGlobals;
import org.apache.tapestry5.services.RequestHandler;
import org.apache.tapestry5.services.Response;
import org.apache.tapestry5.test.PageTester;
import org.apache.tapestry5.upload.services.MultipartDecoder;
import org.apache.tapestry5.upload.services.UploadedFile;

import stubs.SsoStub;

/** What the page tests share: sign-in of a staff user through the SSO stand-in, links, downloads */
public class PageTests {

	/** Signs in a new staff user of the given type, as Sso does for a sid of the stand-in */
	public static void signIn(PageTester tester, String loginId, UserType type) throws Exception {
		// The finally block stops the SSO server even when signing in fails.
		SsoStub sso = new SsoStub(0, "http://localhost/sso");
		try {
			AppConfigService appConfigService = tester.getService(AppConfigService.class);
			AppConfig appConfig = appConfigService.findAppConfig();
			// The app's auth call goes to the SSO server, so the sid below is checked there.
			appConfig.setAuthApiUrl(sso.getUrl() + "/auth");
			appConfigService.saveOrUpdateAppConfig(appConfig);
			Dao dao = tester.getService(Dao.class);
			Staff staff = new Staff();
			staff.setId("S-" + loginId);
			staff.setLoginId(loginId);
			staff.setChiName(loginId);
			dao.saveOrUpdate(staff);
			User user = new User();
			user.setStaffId(staff.getId());
			user.setLoginId(loginId);
			user.setType(type);
			user.setStatus(UserStatus.NORMAL);
			dao.saveOrUpdate(user);
			// The commit comes before the request so that the sign-in finds the staff and user.
			tester.getService(HibernateSessionManager.class).commit();
			open(tester, "/sso?sid=" + sso.issueSid(loginId));
		} finally {
			sso.stop();
		}
	}

	public static TestableResponse open(PageTester tester, String uri) {
		// a refused form re-renders in its own request, which sets this attribute; TestableRequest would keep it
		tester.getService(TestableRequest.class).setAttribute(InternalConstants.BYPASS_ACTIVATION, null);
		// A link built in a new document lets clickLinkAndReturnResponse follow any address.
		Element link = new Document().newRootElement("a");
		link.attribute("href", uri);
		return tester.clickLinkAndReturnResponse(link);
	}

	/** The first link of the page whose address ends with the pattern */
	public static String href(Document page, String pattern) {
		// The pattern is a regular expression placed as it is, and a query string after it may
		// follow. For example, "download/\\d+" matches href="/x/download/12?t=1". Only the first
		// match counts.
		Matcher link = Pattern.compile("href=\"([^\"]*" + pattern + "(\\?[^\"]*)?)\"", Pattern.CASE_INSENSITIVE).matcher(page.toString());
		assertTrue(pattern, link.find());
		// Links come from rendered HTML, so &amp; has to be turned back into &.
		return link.group(1).replace("&amp;", "&");
	}

	/** The bytes a link answers (a printed sheet) */
	public static byte[] download(PageTester tester, String uri) throws Exception {
		return bytes(open(tester, uri));
	}

	/** The bytes of a response: TestableResponse.getOutput() decodes them as text */
	public static byte[] bytes(TestableResponse proxy) throws Exception {
		Object response = null;
		// The response is a proxy. Its ObjectCreator field yields the TestableResponseImpl behind
		// it.
		for (Field field : proxy.getClass().getDeclaredFields()) {
			field.setAccessible(true);
			if (field.get(proxy) instanceof ObjectCreator) {
				response = ((ObjectCreator<?>) field.get(proxy)).createObject();
			}
		}
		// The private output field holds the raw bytes, before any decoding as text.
		Field output = TestableResponseImpl.class.getDeclaredField("output");
		output.setAccessible(true);
		return ((ByteArrayOutputStream) output.get(response)).toByteArray();
	}

	/**
	 * PageTester runs no servlet container: this module gives its requests the servlet request that the code reads
	 * through WebSupport (a session with an id, the body of a POST), and the method the test sets.
	 */
	public static class ServletRequestModule {
		/**
		 * These are static and read by every request, so a test sets them before it sends one.
		 */
		public static String method = "POST", body = "";

		public static void contributeRequestHandler(OrderedConfiguration<RequestFilter> configuration,
				final RequestGlobals requestGlobals) {
			// UploadProgressCache is read under this session id, "page-tests".
			final HttpSession session = stub(HttpSession.class, "getId", "page-tests");
			// Running before every other filter stores the servlet request before any of them
			// reads it.
			configuration.add("ServletRequest", new RequestFilter() {
				@Override
				public boolean service(Request request, Response response, RequestHandler handler) throws IOException {
					requestGlobals.storeServletRequestResponse((HttpServletRequest) Proxy.newProxyInstance(
							HttpServletRequest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
							new InvocationHandler() {
								@Override
								public Object invoke(Object proxy, Method m, Object[] args) {
									// Each getReader call returns a new reader over the body.
									// Every other method answers null.
									return "getReader".equals(m.getName()) ? new BufferedReader(new StringReader(body))
											: "getSession".equals(m.getName()) ? session : null;
								}
							}), null);
					return handler.service(new DelegatingRequest(request) {
						@Override
						public String getMethod() {
							return method;
						}
					}, response);
				}
			}, "before:*");
		}

		private static <T> T stub(Class<T> type, final String methodName, final Object value) {
			return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
				@Override
				public Object invoke(Object proxy, Method method, Object[] args) {
					if (method.getName().equals(methodName)) {
						return value;
					}
					// Only boolean and int get a default. A method returning another primitive
					// type would unbox null and throw.
					return method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null;
				}
			}));
		}
	}

	/** Stands for the multipart request of a browser (PageTester sends none): the upload fields receive the file the test sets */
	public static class UploadModule {
		/**
		 * The file stays set until the test clears it; null means no upload.
		 */
		public static UploadedFile file;

		public static void contributeServiceOverride(MappedConfiguration<Class<?>, Object> configuration) {
			// Every method other than getFileUpload answers null.
			configuration.add(MultipartDecoder.class, Proxy.newProxyInstance(MultipartDecoder.class.getClassLoader(),
					new Class<?>[] { MultipartDecoder.class }, (proxy, method, args) -> method.getName().equals("getFileUpload") ? file : null));
		}
	}

	/** A file as a browser uploads it */
	public static class Upload implements UploadedFile {
		private final String fileName, contentType;
		private final byte[] content;

		public Upload(String fileName, String contentType, byte[] content) {
			this.fileName = fileName;
			this.contentType = contentType;
			this.content = content;
		}

		public String getContentType() {
			return contentType;
		}

		public String getFileName() {
			return fileName;
		}

		public String getFilePath() {
			// The path is the same as the name.
			return fileName;
		}

		public long getSize() {
			return content.length;
		}

		public InputStream getStream() {
			// A new stream on each call lets the content be read more than once.
			return new ByteArrayInputStream(content);
		}

		public boolean isInMemory() {
			return true;
		}

		/**
		 * Nothing is written to the file.
		 */
		public void write(File file) {
		}
	}
}
