/*
 * First step of creating an inspection shift: a form collects a date, which is kept in the session
 * and, on success, passed to the second step page, which is then rendered.
 */
package one.widebox.dsejims.pages;

import java.util.Date;

import one.widebox.dsejims.base.AdminPage;

import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.InjectPage;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;

public class CreateInspectionShiftStepOne extends AdminPage {
    @Component
    private Form detailsForm;
    @InjectPage
    private CreateInspectionShiftStepTwo createInspectionShiftStepTwo;
    /**
     * Session-persisted, so the chosen date is still shown when the user returns to this step.
     */
    @Persist
    @Property
    private Date date;

    public Object onSuccess() {
        // The date is set on the injected page before it is returned, so step two renders with the
        // chosen value.
        createInspectionShiftStepTwo.setDate(date);
        return createInspectionShiftStepTwo;
    }

    public void beginRender() {
        super.beginRender();
    }
}
