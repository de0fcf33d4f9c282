/*
 * Renders one checkbox per FollowResults constant and keeps the caller's selecteds list in step
 * with the ticks. beginRender fills results with every constant in declaration order. The template
 * loops over that list with result as the current item, and isSelected and setSelected read and
 * change that item's membership in selecteds. afterRender requires the selectAll JavaScript
 * module.
 */
package one.widebox.dsejims.components;

import java.util.Arrays;
import java.util.List;

import one.widebox.dsejims.entities.enums.FollowResults;
import one.widebox.dsejims.services.AppService;

import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.PersistentLocale;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;

public class SelectFollowResultsComponent {
    @Parameter(name = "selectAll", required = true, allowNull = true)
    @Property
    private boolean selectAll;

    @Parameter(name = "selecteds", required = true, allowNull = true)
    @Property
    private List<FollowResults> selecteds;

    @Inject
    private Messages messages;

    @Inject
    private JavaScriptSupport javaScriptSupport;

    @Inject
    private PersistentLocale persistentLocale;

    @Inject
    private AppService appService;

    @Persist
    @Property
    private List<FollowResults> results;

    @Property
    private FollowResults result;


    public boolean isSelected() {
        return selecteds.contains(result);
    }

    /**
     * Adds only when the item is absent and removes only when it is present, so repeated
     * submissions never list an entry twice; the bound list must accept add and remove.
     */
    public void setSelected(boolean selected) {
        if (selected && !selecteds.contains(result)) {
            selecteds.add(result);
        } else if (!selected && !selecteds.isEmpty() && selecteds.contains(result)) {
            selecteds.remove(result);
        }
    }


    public void beginRender() {
        results = Arrays.asList(FollowResults.values());
    }

    /**
     * The label key is "FollowResults." followed by the current constant's text, looked up in the
     * component messages.
     */
    public String getResultText() {
        return messages.get(new StringBuilder().append("FollowResults.").append(result).toString());
    }

    public void afterRender() {
        javaScriptSupport.require("selectAll");
    }
}
