/*
 * Turns a numeric weight into a RiskLevel by testing thresholds from ApplicationConstants, highest
 * first; null or a weight below the medium threshold gives LOW.
 */
package one.widebox.dsejims.internal;

import one.widebox.dsejims.entities.enums.RiskLevel;

public class RiskLevelHelper {

    public static RiskLevel getRiskLevel(Integer weight){
        if(weight==null)
            return RiskLevel.LOW;

        if(weight>=ApplicationConstants.WEIGHT_CRITICAL)
            return RiskLevel.CRITICAL;

        if(weight>=ApplicationConstants.WEIGHT_HIGH)
            return RiskLevel.HIGH;

        if(weight>=ApplicationConstants.WEIGHT_MEDIUM)
            return RiskLevel.MEDIUM;

        return RiskLevel.LOW;


    }
}
