/*
 * Checks what a fresh PageTester registry starts with: the settings row returned by
 * AppConfigService, a redirect of a signed-out home request to the configured login URL, and the
 * not-found page rendering its message.
 */
package one.widebox.dsejims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import one.widebox.dsejims.entities.AppConfig;
import one.widebox.dsejims.services.AppConfigService;

import org.apache.tapestry5.dom.Document;
import org.apache.tapestry5.test.PageTester;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
	private static PageTester tester;

	@BeforeClass
	public static void start() {
		tester = new PageTester("one.widebox.dsejims", "app", "src/main/webapp");
	}

	@AfterClass
	public static void shutdown() {
		tester.shutdown();
	}

	@Test
	public void startsWithTheDefaultSettingsRow() {
		AppConfig appConfig = tester.getService(AppConfigService.class).findAppConfig();
		// The row found carries AppConfig.DEFAULT_ID, the settings row that the other test classes
		// edit.
		assertEquals(AppConfig.DEFAULT_ID, appConfig.getId());
		assertEquals("http://localhost:8090/login", appConfig.getLoginUrl());
		assertFalse(appConfig.getProduction());
	}

	@Test
	public void signedOutVisitorIsSentToTheSignIn() {
		// The redirect target is the same login URL as in the default settings row, so changing
		// that default affects both assertions.
		assertEquals("http://localhost:8090/login", tester.renderPageAndReturnResponse("home").getRedirectURL());
	}

	@Test
	public void notFoundPageRenders() {
		Document page = tester.renderPage("error404");
		assertTrue(page.toString().contains("您要找的頁面不存在。"));
	}
}
