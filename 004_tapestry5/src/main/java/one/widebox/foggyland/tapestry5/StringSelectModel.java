package one.widebox.foggyland.tapestry5;

import java.util.ArrayList;
import java.util.List;

import org.apache.tapestry5.OptionGroupModel;
import org.apache.tapestry5.OptionModel;
import org.apache.tapestry5.util.AbstractSelectModel;

/**
 * Select model with one StringOptionModel per string, in list order, and no option groups.
 */
public class StringSelectModel extends AbstractSelectModel {
	private List<OptionModel> options;

	public StringSelectModel(List<String> values) {
		options = new ArrayList<OptionModel>(values.size());
		for (String value : values) {
			options.add(new StringOptionModel(value));
		}
	}

	@Override
	public List<OptionGroupModel> getOptionGroups() {
		// Null means the model has no option groups.
		return null;
	}

	@Override
	public List<OptionModel> getOptions() {
		return options;
	}
}
