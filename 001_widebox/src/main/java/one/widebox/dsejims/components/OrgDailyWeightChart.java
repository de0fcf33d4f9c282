/*
 * Renders a line chart of one organization's daily weight and its 30, 90 and 180 day averages over
 * a persisted date range. The range is clamped in beginRender, and a clear action resets it to the
 * last 180 days. After render, the rows for the range are loaded and spread over every calendar
 * day into parallel value lists, with "null" for days that have no row. Those lists are joined
 * into text and passed, with a formatted title, to the echartsData script module.
 */
package one.widebox.dsejims.components;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.widebox.dsejims.entities.OrgDailyWeight;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.services.OrgWeightService;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.annotations.AfterRender;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;

public class OrgDailyWeightChart extends BaseComponent {
    /**
     * Length of the default window in days, counted back from the end date.
     */
    public static final Integer RECENT_180 = 180;

    @Parameter(name = "organizationId", required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
    @Property
    private Long organizationId;

    @Inject
    private Messages messages;

    @Inject
    private JavaScriptSupport javaScriptSupport;

    @Inject
    private OrgWeightService orgWeightService;

    @Property
    private List<OrgDailyWeight> rows;

    /**
     * Persisted, so a range chosen by the user survives later requests until it is cleared or
     * clamped.
     */
    @Persist
    @Property
    private Date beginDate;

    @Persist
    @Property
    private Date endDate;


    public void onSelectedFromSearch() {

    }

    /**
     * Resets the range to the 180 days ending today, the same window beginRender picks when no
     * dates are set.
     */
    public void onSelectedFromClear() {
        Date today = CalendarHelper.today();
        endDate = today;
        beginDate = CalendarHelper.increaseDays(endDate, -RECENT_180);
    }

    /**
     * Runs before the chart is drawn, so afterRender always has both dates set. A missing or
     * future end date becomes today. A missing or future begin date becomes 180 days before the
     * end date, which is already clamped.
     */
    @BeginRender
    public void beginRender() {
        Date today = CalendarHelper.today();
        if (endDate == null || endDate.compareTo(today) > 0)
            endDate = today;
        if (beginDate == null || beginDate.compareTo(today) > 0)
            beginDate = CalendarHelper.increaseDays(endDate, -RECENT_180);
    }

    /**
     * Fills the five caller-supplied lists in step, one entry per date from start to end, so every
     * series lines up index by index with the day labels. It returns them as JSON-style text in
     * the order weight, avg30, avg90, avg180, days. Example: a two-day range with a row only on
     * the first day gives weights "[w,null]" and days "d1,d2".
     */
    private String[] init(List<OrgDailyWeight> odws,
                      List<String> weights, List<String> avg30s, List<String> avg90s, List<String> avg180s,
                      List<String> days, Date start, Date end) {
        String[] array = new String[5];
        Map<String, OrgDailyWeight> map = getMap(odws);
        Date[] dates = CalendarHelper.getDatesBetween(start, end);
        for (int i = 0; i < dates.length; i++) {
            String date = StringHelper.format(dates[i]);
            // A day with no row still gets an entry, so the chart shows a gap there rather than
            // shifting the later values.
            if (map.containsKey(date)) {
                OrgDailyWeight odw = map.get(date);
                // A missing value becomes the bare word null, which the joined text carries into
                // the chart data as a JSON null.
                weights.add(odw.getWeight() == null ? "null" : StringHelper.toString(odw.getWeight()));
                avg30s.add(odw.getAvg30() == null ? "null" : StringHelper.toString(odw.getAvg30()));
                avg90s.add(odw.getAvg90() == null ? "null" : StringHelper.toString(odw.getAvg90()));
                avg180s.add(odw.getAvg180() == null ? "null" : StringHelper.toString(odw.getAvg180()));
            } else {
                weights.add("null");
                avg30s.add("null");
                avg90s.add("null");
                avg180s.add("null");
            }
            days.add(date);
        }
        array[0] = getJsonText(weights,false);
        array[1] = getJsonText(avg30s,false);
        array[2] = getJsonText(avg90s,false);
        array[3] = getJsonText(avg180s,false);
        array[4] = getJsonText(days,true);
        return array;
    }

    /**
     * Indexes rows by their date text; if two rows share a date, the later one in the list wins.
     * init only finds a row when getDateText gives the same text as StringHelper.format for that
     * day.
     */
    public Map<String, OrgDailyWeight> getMap(List<OrgDailyWeight> odws) {
        Map<String, OrgDailyWeight> map = new HashMap<>();
        for (OrgDailyWeight odw : odws) {
            map.put(odw.getDateText(), odw);
        }
        return map;
    }

    public String getTitleText() {
        return messages.format("title",
                new Object[]{StringHelper.format(beginDate), StringHelper.format(endDate)});
    }

    /**
     * Value series are wrapped in brackets to form an array literal, while the day list (day true)
     * is returned as plain comma-separated text. Empty lists give "[]" or "".
     */
    public String getJsonText(List<String> texts, boolean day) {
        StringBuffer text = new StringBuffer();
        if (!day) {
            text.append("[");
        }
        text.append(StringUtils.join(texts.iterator(), ","));
        if (!day) {
            text.append("]");
        }
        return text.toString();
    }

    /**
     * Loading happens after render, using the dates beginRender has already clamped.
     */
    @AfterRender
    public void afterRender() {
        rows = orgWeightService.listOrgDailyWeight(organizationId, beginDate, endDate);
        List<String> weights = new ArrayList<>();
        List<String> avg30s = new ArrayList<>();
        List<String> avg90s = new ArrayList<>();
        List<String> avg180s = new ArrayList<>();
        List<String> days = new ArrayList<>();
        String[] json = init(rows, weights, avg30s, avg90s, avg180s, days, beginDate, endDate);
        String weight = json[0];
        String avg30 = json[1];
        String avg90 = json[2];
        String avg180 = json[3];
        String day = json[4];
        String title = getTitleText();
        // The echartsData module receives its arguments by position, so this order has to match
        // its parameters.
        javaScriptSupport.require("echartsData").with(
                weight, avg30, avg90, avg180, day, title);
    }

}
