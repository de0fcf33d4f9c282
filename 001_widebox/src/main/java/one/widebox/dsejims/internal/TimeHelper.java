/*
 * Treats Date values as times of day, reducing each to minutes since midnight in the default time
 * zone, and converts minute totals into hours. The date part is ignored, and a null Date counts as
 * zero minutes.
 */
package one.widebox.dsejims.internal;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;

public class TimeHelper {

    public static final Integer ZERO=Integer.valueOf(0);

    public static int plusMinutes(Date summandDate,Date addendDate){
        // Example: 01:30 plus 02:15 gives 90 + 135 = 225.
        int summand=(summandDate==null)?ZERO:countMinutes(summandDate);
        int addend=(addendDate==null)?ZERO:countMinutes(addendDate);
        return summand+addend;
    }

    /**
     * The result can be negative: 08:00 minus 17:30 gives 480 - 1050 = -570.
     */
    public static int minusMinutes(Date minuendDate,Date subtrahendDate){
        int minuend=(minuendDate==null)?ZERO:countMinutes(minuendDate);
        int subtrahend=(subtrahendDate==null)?ZERO:countMinutes(subtrahendDate);
        return minuend-subtrahend;
    }

    /**
     * Uses the 24-hour field, so 21:05 gives 21*60+5 = 1265.
     */
    public static int countMinutes(Date date){
        int hour=getHourOfDay(date);
        int minute=getMinute(date);
        return hour*60+minute;
    }

    public static int getHourOfDay(Date date){
        Calendar c= Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(Date date){
        Calendar c= Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.MINUTE);
    }

    public static BigDecimal formatHour(Integer mins){
        if(mins==null)
            return BigDecimal.ZERO;
        return formatHour(new BigDecimal(mins));
    }

    public static BigDecimal formatHour(BigDecimal mins){
        if(mins==null)
            return BigDecimal.ZERO;
        // Truncates to two decimals: 100 minutes gives 1.66, not 1.67, and 90 gives 1.50.
        return mins.divide(new BigDecimal(60),2, RoundingMode.DOWN);
    }
}
