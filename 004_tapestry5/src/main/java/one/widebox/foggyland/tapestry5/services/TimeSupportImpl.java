/*
 * Returns the current instant, read through Calendar, as a Date.
 */
package one.widebox.foggyland.tapestry5.services;

import java.util.Calendar;
import java.util.Date;

public class TimeSupportImpl implements TimeSupport {
    @Override
    public Date getCurrentTime() {
        return Calendar.getInstance().getTime();
    }
}
