/*
 * Lists course questionnaire answers in a paged grid and can export the filtered set as a report.
 * The filter fields are kept in the session, so getCriteria rebuilds the same Hibernate query on
 * every render and every download. beginRender wraps that query in a grid data source; the search
 * and clear actions only reset the page or the filters before the next render. The download runs
 * the query in full, ordered by org, training and id, and hands the rows to the injected report
 * printer.
 */
package one.widebox.dsejims.components;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.widebox.dsejims.entities.Answer;
import one.widebox.dsejims.entities.enums.QuestionnaireType;
import one.widebox.dsejims.entities.enums.YesOrNo;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.internal.grid.StandardGridDataSource;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportPrinter;
import one.widebox.foggyland.tapestry5.utils.TapestryHelper;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.apache.tapestry5.services.BeanModelSource;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class CourseAnswerListing extends BaseComponent {
    @Component
    private MyGrid grid;

    @InjectService("printer_Course_Answer")
    private ReportPrinter printer_Course_Answer;
    @Inject
    private Messages messages;
    @Inject
    private AlertManager alertManager;
    @Inject
    private BeanModelSource beanModelSource;
    @Inject
    private Session session;
    @Inject
    private Dao dao;

    @Property
    private StandardGridDataSource<Answer> source;
    @Property
    private Answer row;

    @Persist
    @Property
    private String trainingNo;
    @Persist
    @Property
    private String orgCode;
    @Persist
    @Property
    private Date beginDate;
    @Persist
    @Property
    private Date endDate;
    @Persist
    @Property
    private YesOrNo submitted;
    @Persist
    @Property
    private Long answerId;
    @Persist
    @Property
    private String code;

    /**
     * A new search goes back to page one, so a shorter result set does not leave the grid on a
     * page past its end.
     */
    public void onSelectedFromSearch() {
        grid.setCurrentPage(1);
    }

    public void onSelectedFromClear() {
        grid.setCurrentPage(1);
        trainingNo = null;
        orgCode = null;
        beginDate = null;
        endDate = null;
        submitted = null;
        answerId = null;
        code = null;
    }

    /**
     * When there are rows and no sort has been chosen, sorting falls back to id.
     */
    @BeginRender
    public void beginRender() {
        source = new StandardGridDataSource<Answer>(Answer.class, getCriteria(), getSortColumnMapping());
        if (source.getAvailableRows() > 0
                && grid.getSortModel().getSortConstraints().size() == 0) {
            grid.getSortModel().updateSort("id");
        }
    }

    /**
     * Always limited to course answers. Every other filter is added only when it is set, so with
     * no filters the query returns all course answers.
     */
    private Criteria getCriteria() {
        Criteria crits = session.createCriteria(Answer.class);
        crits.add(Restrictions.eq("questionnaireType", QuestionnaireType.COURSE));
        if (StringHelper.isNotBlank(trainingNo)) {
            crits.add(Restrictions.eq("trainingNo", trainingNo));
        }
        if (StringHelper.isNotBlank(orgCode)) {
            crits.add(Restrictions.eq("orgCode", orgCode));
        }
        if (beginDate != null) {
            crits.add(Restrictions.ge("answerTime", beginDate));
        }
        // The upper bound is exclusive and one day past endDate, so answers on the end day itself
        // are kept.
        if (endDate != null) {
            Date end = CalendarHelper.increaseDays(endDate, 1);
            crits.add(Restrictions.lt("answerTime", end));
        }
        // Y keeps rows that have an answerTime, and any other value keeps rows without one. With a
        // date bound also set, the second case matches no rows, because both conditions test
        // answerTime.
        if (submitted != null) {
            if (YesOrNo.Y.equals(submitted)) {
                crits.add(Restrictions.isNotNull("answerTime"));
            } else {
                crits.add(Restrictions.isNull("answerTime"));
            }
        }
        if (answerId != null) {
            crits.add(Restrictions.idEq(answerId));
        }
        // Case-insensitive match of code anywhere inside the stored value.
        if (code != null) {
            crits.add(Restrictions.ilike("code", code, MatchMode.ANYWHERE));
        }
        return crits;
    }


    private Map<String, String> getSortColumnMapping() {
        Map<String, String> map = new HashMap<String, String>();
        return map;
    }

    public BeanModel<Answer> getModel() {
        BeanModel<Answer> model = beanModelSource.createDisplayModel(Answer.class, messages);
        TapestryHelper.unSortAllColumns(model);
        return model;
    }

    /**
     * Builds a fresh query from the persisted filters rather than reading the grid, so the file
     * holds the grid's rows in a fixed order. Up to exactly 60000 rows are printed. At 60001 or
     * more an error alert is shown, and returning this re-renders the same page.
     */
    public Object onActionFromDownload() {
        List<Answer> answers = getCriteria().addOrder(Order.asc("orgId"))
                .addOrder(Order.asc("trainingId")).addOrder(Order.asc("id")).list();
        if (answers.size() > 60000) {
            alertManager.error(messages.get("beyond-the-limit"));
            return this;
        } else {
            ReportCondition condition = new ReportCondition();
            condition.put("answers", answers);
            return printer_Course_Answer.print(condition);
        }
    }

    /**
     * Relies on source having been set by beginRender during the same render.
     */
    public boolean isShowDownload() {
        if (source.getAvailableRows() > 0) {
            return true;
        } else {
            return false;
        }
    }
}
