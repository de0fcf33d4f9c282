/*
 * Partial option model in which getPorLabel and getEngLabel both return the subclass's getLabel,
 * with no extra attributes and every option enabled.
 */
package one.widebox.foggyland.tapestry5;

import java.util.Map;

import org.apache.tapestry5.OptionModel;
import org.apache.tapestry5.beaneditor.NonVisual;

public abstract class AbstractGovOptionModel implements OptionModel {
	public String getPorLabel() {
		return getLabel();
	}

	public String getEngLabel() {
		return getLabel();
	}

	public Map<String, String> getAttributes() {
		return null;
	}

	@NonVisual
	public boolean isDisabled() {
		return false;
	}
}
