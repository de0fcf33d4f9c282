/*
 * JFreeChart category axis that lets the parent compute its ticks, then rebuilds each tick with
 * the same anchors and angle but keeps text on only some of them. The interval is fixed when the
 * axis is constructed.
 */
package one.widebox.dsejims.internal;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryTick;
import org.jfree.text.TextBlock;
import org.jfree.text.TextUtilities;
import org.jfree.ui.RectangleEdge;

// labels only every interval-th category (0, interval, 2 * interval, ...), each unwrapped over the free room
public class IntervalCategoryAxis extends CategoryAxis {

    private final int interval;

    /**
     * interval must be at least 1. Zero makes i % interval throw ArithmeticException when ticks
     * are refreshed, and 1 labels every category.
     */
    public IntervalCategoryAxis(int interval) {
        this.interval = interval;
    }

    @Override
    public List refreshTicks(Graphics2D g2, AxisState state, Rectangle2D dataArea, RectangleEdge edge) {
        List ticks = super.refreshTicks(g2, state, dataArea, edge);
        List result = new ArrayList(ticks.size());
        for (int i = 0; i < ticks.size(); i++) {
            CategoryTick tick = (CategoryTick) ticks.get(i);
            Comparable category = tick.getCategory();
            // With interval 3 and seven categories, ticks 0, 3 and 6 get their category text, and
            // ticks 1, 2, 4 and 5 get an empty TextBlock. An empty block keeps the tick's position
            // but draws nothing.
            TextBlock label = i % interval == 0
                    ? TextUtilities.createTextBlock(category.toString(), getTickLabelFont(category), getTickLabelPaint(category))
                    : new TextBlock();
            result.add(new CategoryTick(category, label, tick.getLabelAnchor(), tick.getRotationAnchor(), tick.getAngle()));
        }
        return result;
    }
}
