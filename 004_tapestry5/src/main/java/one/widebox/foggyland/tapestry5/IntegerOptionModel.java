/*
 * Option that wraps one Integer as its value and shows its decimal text as the label, or an empty
 * label for null.
 */
package one.widebox.foggyland.tapestry5;

public class IntegerOptionModel extends AbstractOptionModel {
	private Integer value;

	public IntegerOptionModel(Integer value) {
		this.value = value;
	}

	@Override
	public String getLabel() {
		return value == null ? "" : value.toString();
	}

	@Override
	public Object getValue() {
		return value;
	}
}
