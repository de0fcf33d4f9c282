/*
 * Select model that also serves as its own value encoder. It turns each option's value into its
 * label for the client, and a submitted label back into the value, through two hash maps built
 * once from the option list. It provides no option groups.
 */
package one.widebox.foggyland.tapestry5;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.tapestry5.OptionGroupModel;
import org.apache.tapestry5.OptionModel;
import org.apache.tapestry5.ValueEncoder;
import org.apache.tapestry5.util.AbstractSelectModel;

public class DefaultSelectModel extends AbstractSelectModel implements ValueEncoder<Object> {
	private Map<Object, String> valueMap;
	private Map<String, Object> labelMap;
	private List<? extends OptionModel> options;

	public DefaultSelectModel(List<? extends OptionModel> options) {
		this.options = options;
		valueMap = new HashMap<Object, String>();
		labelMap = new HashMap<String, Object>();
		// Both maps are filled in list order. If two options share a label or a value, the later
		// option replaces the earlier entry, so lookups resolve to the last one.
		for (OptionModel optionModel : options) {
			String label = optionModel.getLabel();
			Object value = optionModel.getValue();
			valueMap.put(value, label);
			labelMap.put(label, value);
		}
	}

	@Override
	public List<OptionGroupModel> getOptionGroups() {
		return null;
	}

	@Override
	public List<OptionModel> getOptions() {
		return (List<OptionModel>) options;
	}

	@Override
	public String toClient(Object value) {
		// A value that is not among the options gives null.
		return valueMap.get(value);
	}

	@Override
	public Object toValue(String label) {
		// A label that matches no option gives null.
		return labelMap.get(label);
	}
}
