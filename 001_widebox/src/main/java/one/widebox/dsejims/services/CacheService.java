/*
 * Declares refreshing and reading of two cached lists of risk-training ids.
 */
package one.widebox.dsejims.services;

import java.util.List;

public interface CacheService {

    void updateRiskTraining();
    List<Long> listAgeRiskTraningId();

    List<Long> listRegRiskTraningId();

}
