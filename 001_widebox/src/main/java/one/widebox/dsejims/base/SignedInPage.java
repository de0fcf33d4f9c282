package one.widebox.dsejims.base;

import java.net.MalformedURLException;
import java.net.URL;

import one.widebox.dsejims.components.BaseComponent;
import one.widebox.dsejims.pages.Home;
import one.widebox.dsejims.services.AppConfigService;

import org.apache.tapestry5.EventConstants;
import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.OnEvent;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.ioc.annotations.Inject;

// A page behind sign-in (Sso sets the session values); AdminPage and InspectorPage say which levels it admits
public abstract class SignedInPage extends BaseComponent {
	@Inject
	private AppConfigService appConfigService;

	@Persist
	private String activeCategory;

	protected abstract boolean isLevelAllowed();

	// runs before onActivate (a class's handlers run in name order); a result ends the activation
	@OnEvent(EventConstants.ACTIVATE)
	Object checkUser() throws MalformedURLException {
		if (getUserLevel() == null) {
			return new URL(appConfigService.findAppConfig().getLoginUrl());
		}
		return isLevelAllowed() ? null : Home.class;
	}

	public Object onActivate(EventContext eventContext) {
		return null;
	}

	public void beginRender() {
	}

	// the tab links of a page that shows one block by its active category
	public void onSwitchCategory(String category) {
		activeCategory = category;
	}

	public String getCategoryCss(String category) {
		return category.equals(activeCategory) ? "active" : "";
	}

	public String getActiveCategory() {
		return activeCategory;
	}

	public void setActiveCategory(String activeCategory) {
		this.activeCategory = activeCategory;
	}
}
