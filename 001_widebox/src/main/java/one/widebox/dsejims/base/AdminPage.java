package one.widebox.dsejims.base;

import one.widebox.dsejims.pages.Home;

// A page of the coordinators, supervisors and administrators (the tabs of Border); pages check finer levels themselves
public abstract class AdminPage extends SignedInPage {

	// Home is the start page of every level, the inspector's too
	@Override
	protected boolean isLevelAllowed() {
		return !isInspectorLevel() || Home.class.isInstance(this);
	}

	public void afterRender() {
	}
}
