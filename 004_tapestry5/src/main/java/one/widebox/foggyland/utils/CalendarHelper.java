package one.widebox.foggyland.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** Date helpers on java.util.Date; months are 0-based as in Calendar, days start at midnight. */
public class CalendarHelper {

	public static Date today() {
		return getExactDate(new Date());
	}

	public static Date tomorrow() {
		return increaseDays(today(), 1);
	}

	public static Date yesterday() {
		return increaseDays(today(), -1);
	}

	public static int yearOfToday() {
		return getYear(new Date());
	}

	public static int monthOfToday() {
		return getMonth(new Date());
	}

	public static int dayOfToday() {
		return calendar(new Date()).get(Calendar.DAY_OF_MONTH);
	}

	public static int getYear(Date date) {
		return calendar(date).get(Calendar.YEAR);
	}

	public static int getMonth(Date date) {
		return calendar(date).get(Calendar.MONTH);
	}

	/** Lenient: month 12 is January of the next year, day 0 the last day of the month before. */
	public static Date createDate(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes the time fields; without it the date would keep the current hour, minute
		// and millisecond.
		c.clear();
		c.set(year, month, day);
		return c.getTime();
	}

	public static Date firstDayOfMonth(int year, int month) {
		return createDate(year, month, 1);
	}

	public static Date firstDayOfThisYear() {
		return createDate(yearOfToday(), 0, 1);
	}

	public static Date firstDayOfThisQuarter() {
		// Integer division rounds down to the quarter's first month: August (7) gives 7 / 3 * 3 =
		// 6, which is July.
		return createDate(yearOfToday(), monthOfToday() / 3 * 3, 1);
	}

	/** The date at midnight, without its time of day. */
	public static Date getExactDate(Date date) {
		Calendar c = calendar(date);
		return createDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	public static Date increaseYears(Date date, int years) {
		return increase(date, Calendar.YEAR, years);
	}

	public static Date increaseMonths(Date date, int months) {
		return increase(date, Calendar.MONTH, months);
	}

	public static Date increaseDays(Date date, int days) {
		return increase(date, Calendar.DAY_OF_MONTH, days);
	}

	public static Date increaseHours(Date date, int hours) {
		return increase(date, Calendar.HOUR_OF_DAY, hours);
	}

	public static Date increaseMinutes(Date date, int minutes) {
		return increase(date, Calendar.MINUTE, minutes);
	}

	/** Whole days from b to a (positive when a is later). */
	public static int diffOfDays(Date a, Date b) {
		TimeZone zone = TimeZone.getDefault();
		// Adding the zone offsets keeps a daylight-saving change from losing a day: 23 real hours
		// across a spring change still count as 1. The division truncates toward zero.
		return (int) ((a.getTime() + zone.getOffset(a.getTime()) - b.getTime() - zone.getOffset(b.getTime())) / 86400000L);
	}

	public static int diffOfHours(Date a, Date b) {
		// Truncates toward zero, like diffOfMinutes: 119 minutes give 1 hour and -90 minutes give
		// -1.
		return (int) ((a.getTime() - b.getTime()) / 3600000L);
	}

	public static int diffOfMinutes(Date a, Date b) {
		return (int) ((a.getTime() - b.getTime()) / 60000L);
	}

	public static boolean isSameDay(Date a, Date b) {
		return getExactDate(a).equals(getExactDate(b));
	}

	/** Every day from begin's day to end's day, both included; empty when end is before begin. */
	public static Date[] getDatesBetween(Date begin, Date end) {
		List<Date> dates = new ArrayList<Date>();
		// Only begin is cut to midnight. End keeps its time of day, so any time on end's day
		// includes that day.
		for (Date day = getExactDate(begin); !day.after(end); day = increaseDays(day, 1)) {
			dates.add(day);
		}
		return dates.toArray(new Date[dates.size()]);
	}

	private static Date increase(Date date, int field, int amount) {
		Calendar c = calendar(date);
		// Calendar.add keeps the day in range: January 31 plus one month gives the last day of
		// February.
		c.add(field, amount);
		return c.getTime();
	}

	private static Calendar calendar(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c;
	}
}
