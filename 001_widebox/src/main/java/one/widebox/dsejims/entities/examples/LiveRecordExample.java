/*
 * Subclass of LiveRecord that re-declares four getters, idx, name, type and status. Each returns
 * the parent's value unchanged, and the class adds no fields or behavior.
 */
package one.widebox.dsejims.entities.examples;

import one.widebox.dsejims.entities.LiveRecord;
import one.widebox.dsejims.entities.enums.DataStatus;
import one.widebox.dsejims.entities.enums.InspectionTaskType;

public class LiveRecordExample extends LiveRecord{
	private static final long serialVersionUID = 1L;

	public Integer getIdx(){
		return super.getIdx();
	}
	public String getName(){
		return super.getName();
	}
	public InspectionTaskType getType(){
		return super.getType();
	}
	public DataStatus getStatus(){
		return super.getStatus();
	}
	
}
