/*
 * Supplies the current time as a Date through an injectable service.
 */
package one.widebox.foggyland.tapestry5.services;

import java.util.Date;

public interface TimeSupport {
    Date getCurrentTime();
}
