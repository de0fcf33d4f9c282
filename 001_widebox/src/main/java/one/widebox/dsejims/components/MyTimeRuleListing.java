/*
 * Shows the time rules of one training in a grid. beginRender loads them by training id, getModel
 * supplies a display model with every column unsortable, and getAttendText renders the current
 * row's attend flag.
 */
package one.widebox.dsejims.components;

import java.util.List;

import one.widebox.dsejims.entities.immutable.TimeRule;
import one.widebox.dsejims.services.TrainingService;
import one.widebox.foggyland.tapestry5.utils.TapestryHelper;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;

public class MyTimeRuleListing extends BaseComponent {
	@Parameter(name="trainingId", required = true, allowNull = false, defaultPrefix = "prop")
	@Property
	private Long trainingId;
	
	@Component
	private MyGrid grid;
	
	@Inject
	private Messages messages;
	
	@Inject
	private BeanModelSource beanModelSource;
	
	@Inject
	private TrainingService trainingService;

	@Property
	private List<TimeRule> rows;
	
	@Property
	private TimeRule row;
	
	/**
	 * Reloaded at each render, so the grid always reflects the current rules for trainingId.
	 */
	@BeginRender
	public void beginRender() {
		rows = trainingService.listTimeRuleByTraining(trainingId);
	}

	public BeanModel<TimeRule> getModel() {
		BeanModel<TimeRule> model = beanModelSource.createDisplayModel(TimeRule.class, messages);
		TapestryHelper.unSortAllColumns(model);
		return model;
	}
	
	/**
	 * Only Boolean TRUE gives the key "YesOrNo.Y"; false and null both give "YesOrNo.N".
	 */
	public String getAttendText(){
		return messages.get("YesOrNo." + (Boolean.TRUE.equals(row.getAttend()) ? "Y" : "N"));
	}
}
