/*
 * Subclass of InspectionTask whose three getters return the parent's values unchanged;
 * construction clears version and submitStep2.
 */
package one.widebox.dsejims.entities.examples;

import java.util.Date;

import one.widebox.dsejims.entities.InspectionTask;

public class InspectionTaskExample extends InspectionTask{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Both are set to null after the parent constructor has run.
	 */
	public InspectionTaskExample(){
		setVersion(null);
		setSubmitStep2(null);
	}

	public String getNo(){
		return super.getNo();
	}

	public Date getDate(){
		return super.getDate();
	}

	public Integer getStudentNum(){
		return super.getStudentNum();
	}
}
