/*
 * Turns off sorting on every property of a Tapestry BeanModel, so no grid column built from it
 * offers sorting.
 */
package one.widebox.foggyland.tapestry5.utils;

import java.util.List;

import org.apache.tapestry5.beaneditor.BeanModel;

public class TapestryHelper {

    public static void unSortAllColumns(BeanModel<?> model) {
        List<String> propertyNames = model.getPropertyNames();

        for (String propertyName : propertyNames) {
            model.get(propertyName).sortable(false);
        }
    }
}
