/*
 * Renders a PNG line chart of one organization's daily weight and avg30 values over a window
 * running from 91 days before today to yesterday. getLineChartOfC1 sets a JFreeChart theme with a
 * bundled TrueType font, builds the chart from getDataset, styles its axes and writes the image to
 * bytes. getDataset reads OrgDailyWeight rows for the organization inside the window and fills two
 * series. It inserts null placeholders so the x-axis covers the whole window when data is absent
 * or starts late.
 */
package one.widebox.dsejims.services;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import one.widebox.dsejims.entities.OrgDailyWeight;
import one.widebox.dsejims.internal.IntervalCategoryAxis;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

public class ChartServiceImpl implements ChartService {

    @Inject
    private Dao dao;

    @Override
    public byte[] getLineChartOfC1(Long orgId, int width, int height) {

        // begin and end are 91 and 1 days before today; the query uses between, which includes
        // both ends.
        Date today = CalendarHelper.today();
        Date begin = CalendarHelper.increaseDays(today, -91);
        Date end = CalendarHelper.increaseDays(today, -1);

        final StandardChartTheme standardChartTheme = new StandardChartTheme("CN");

        final String path = "one/widebox/dsejims/services/reports/HanaMinA.ttf";
        // Any exception while creating the font, including a stream that cannot be read, makes the
        // method return null instead of image bytes.
        final InputStream is = getClass().getClassLoader().getResourceAsStream(path);
        final Font font;
        try {
            font = Font.createFont(Font.TRUETYPE_FONT, is).deriveFont(16f);
        } catch (Exception e) {
            System.out.println(e);
            return null;
        }

        standardChartTheme.setExtraLargeFont(font);
        standardChartTheme.setRegularFont(font);
        standardChartTheme.setLargeFont(font);

        // ChartFactory holds the theme statically, so it also applies to later charts created
        // through ChartFactory elsewhere in the JVM.
        ChartFactory.setChartTheme(standardChartTheme);

        JFreeChart chart = ChartFactory.createLineChart(
                StringHelper.format(begin) + "至" + StringHelper.format(end) + "權重",
                "",
                "",
                getDataset(orgId, begin, end),
                PlotOrientation.VERTICAL,
                true,
                true,
                false
        );
        chart.getLegend().setFrame(BlockBorder.NONE);
        final CategoryPlot plot = chart.getCategoryPlot();
        final NumberAxis numberAxis = (NumberAxis) plot.getRangeAxis();
        // Integer tick units keep the range-axis labels at whole numbers.
        numberAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

        // 頂部多出10 % 空間
        numberAxis.setUpperMargin(0.1);
        // 縱軸下限 0.5
        numberAxis.setLowerBound(0.5d);

        numberAxis.setAxisLineVisible(false);
        numberAxis.setTickMarksVisible(false);

        plot.setBackgroundPaint(Color.white);
        plot.setDomainGridlinePaint(Color.gray);
        plot.setRangeGridlinePaint(Color.gray);
        plot.setForegroundAlpha(1F);

        // 只顯示 x= 0, 10,20,30,40,50,60,70,80,90
        final CategoryAxis domainAxis = new IntervalCategoryAxis(10);
        domainAxis.setLabelFont(font);
        domainAxis.setAxisLineVisible(false);
        domainAxis.setUpperMargin(0);
        domainAxis.setLowerMargin(0D);
        plot.setDomainAxis(domainAxis);
        plot.setNoDataMessage("NO DATA!");

        BufferedImage image = chart.createBufferedImage(width, height);

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // On an IOException while encoding, the stack trace is printed and whatever bytes were
        // written, possibly none, are returned.
        try {
            ChartUtilities.writeBufferedImageAsPNG(os, image);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return os.toByteArray();
    }

    private CategoryDataset getDataset(Long orgId, Date begin, Date end) {

        // Rows come back in ascending date order, which the code below relies on when it takes the
        // first row as the earliest date.
        List<OrgDailyWeight> orgDailyWeights = dao.list(OrgDailyWeight.class, Arrays.asList(
                Restrictions.eq("organization.id", orgId),
                Restrictions.between("date", begin, end)
        ), Order.asc("date"));

        DefaultCategoryDataset mDataset = new DefaultCategoryDataset();
        final String rowKey1 = "權重";
        final String rowKey2 = "avg30";

        // With no rows, each day of the window gets null values in both series, so the chart shows
        // the full date axis and no line.
        if (orgDailyWeights.isEmpty()) {
            for (Date date : CalendarHelper.getDatesBetween(begin, end)) {
                final String dateText = StringHelper.format(date);
                mDataset.addValue(null, rowKey1, dateText);
                mDataset.addValue(null, rowKey2, dateText);
            }
            return mDataset;
        }
        OrgDailyWeight firstOrgDailyWeight = orgDailyWeights.get(0);
        // The day before the first record is compared with begin. If begin is day 0 and the first
        // record falls on day 1, date equals begin and no placeholders are added. If the first
        // record falls on day 3, date is day 2, which is after begin, so every day is pre-filled.
        Date date = CalendarHelper.increaseDays(firstOrgDailyWeight.getDate(), -1);

        // DefaultCategoryDataset keeps column keys in first-insertion order, so the pre-fill fixes
        // the x-axis to the whole window, and real values added later under the same date text
        // replace the nulls.
        if (date.after(begin)) {
            for (Date day : CalendarHelper.getDatesBetween(begin, end)) {
                final String dateText = StringHelper.format(day);
                mDataset.addValue(null, rowKey1, dateText);
                mDataset.addValue(null, rowKey2, dateText);
            }
        }

        // Each row adds its weight and avg30 under its own date text; days that have no row and
        // were not pre-filled do not appear on the axis.
        for (OrgDailyWeight orgDailyWeight : orgDailyWeights) {
            final String dateText = orgDailyWeight.getDateText();
            mDataset.addValue(orgDailyWeight.getWeight(), rowKey1, dateText);
            mDataset.addValue(orgDailyWeight.getAvg30(), rowKey2, dateText);
        }
        return mDataset;
    }
}
