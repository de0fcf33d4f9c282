package one.widebox.dsejims.base;

import one.widebox.dsejims.components.BaseComponent;

import org.apache.tapestry5.EventContext;

// A page open to anyone: the sign-in (Sso) and the public questionnaires
public abstract class PublicPage extends BaseComponent {

	public Object onActivate(EventContext eventContext) {
		return null;
	}

	public void beginRender() {
	}

	public void afterRender() {
	}
}
