package one.widebox.dsejims.base;

// A page of the inspector's own tasks and working time
public abstract class InspectorPage extends SignedInPage {

	@Override
	protected boolean isLevelAllowed() {
		return isInspectorLevel();
	}
}
