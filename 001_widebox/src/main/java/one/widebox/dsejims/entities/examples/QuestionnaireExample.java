/*
 * Subclass of Questionnaire that re-declares the name, type and status getters. Each delegates
 * straight to the parent, so results match Questionnaire and no state is added.
 */
package one.widebox.dsejims.entities.examples;

import one.widebox.dsejims.entities.Questionnaire;
import one.widebox.dsejims.entities.enums.QuestionnaireStatus;
import one.widebox.dsejims.entities.enums.QuestionnaireType;

public class QuestionnaireExample extends Questionnaire{
	private static final long serialVersionUID = 1L;

	public String getName(){
        return super.getName();
    }
    public QuestionnaireType getType(){
        return super.getType();
    }
    public QuestionnaireStatus getStatus(){
        return super.getStatus();
    }
}
