/*
 * Option with a fixed value and label, both set once in the constructor.
 */
package one.widebox.foggyland.tapestry5;

public class DefaultOptionModel extends AbstractOptionModel {
	private Object value;
	private String label;

	public DefaultOptionModel(Object value, String label) {
		this.value = value;
		this.label = label;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public Object getValue() {
		return value;
	}
}
