/*
 * Select model of integer options without groups. The options are either every number in an
 * inclusive range or an explicit list, kept in the order given.
 */
package one.widebox.foggyland.tapestry5;

import java.util.ArrayList;
import java.util.List;

import org.apache.tapestry5.OptionGroupModel;
import org.apache.tapestry5.OptionModel;
import org.apache.tapestry5.util.AbstractSelectModel;

public class IntegerSelectModel extends AbstractSelectModel {
	private List<OptionModel> options;

	public IntegerSelectModel(int start, int end) {
		// The range is inclusive: start 3 and end 5 give options 3, 4 and 5. If end is one below
		// start, the list is empty. If end is two or more below start, the capacity is negative
		// and ArrayList throws IllegalArgumentException.
		options = new ArrayList<OptionModel>(end - start + 1);
		for (int i = start; i <= end; i++) {
			options.add(new IntegerOptionModel(i));
		}
	}

	public IntegerSelectModel(int... numbers) {
		options = new ArrayList<OptionModel>(numbers.length);
		for (int number : numbers) {
			options.add(new IntegerOptionModel(number));
		}
	}

	@Override
	public List<OptionGroupModel> getOptionGroups() {
		return null;
	}

	@Override
	public List<OptionModel> getOptions() {
		return options;
	}
}
