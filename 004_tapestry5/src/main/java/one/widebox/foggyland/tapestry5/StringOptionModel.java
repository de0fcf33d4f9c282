/*
 * Option whose value is the wrapped string and whose label is the same text, or an empty label
 * when the string is null.
 */
package one.widebox.foggyland.tapestry5;

public class StringOptionModel extends AbstractOptionModel {
    private String value;

    public StringOptionModel(String value) {
        this.value = value;
    }

    @Override
    public String getLabel() {
        return value == null ? "" : value;
    }

    @Override
    public Object getValue() {
        return value;
    }
}
