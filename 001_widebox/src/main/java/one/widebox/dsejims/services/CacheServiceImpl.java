/*
 * Caches the training ids of RiskTraining rows whose age flag is true and of those whose reg flag
 * is true. updateRiskTraining rebuilds both lists; the getters return the last stored lists, which
 * are empty before any update.
 */
package one.widebox.dsejims.services;

import java.util.ArrayList;
import java.util.List;

import one.widebox.dsejims.entities.RiskTraining;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;

import org.apache.tapestry5.ioc.annotations.Inject;

public class CacheServiceImpl implements CacheService {
    /**
     * Static, so every instance of this service shares the same cached lists.
     */
    private static List<Long> ageRiskTraningIds = new ArrayList<Long>();
    private static List<Long> regRiskTraningIds = new ArrayList<Long>();
    @Inject
    private Dao dao;

    @Override
    public void updateRiskTraining() {
        List<Long> ageIds = new ArrayList<Long>();
        List<Long> regIds = new ArrayList<Long>();
        List<RiskTraining> list = dao.list(RiskTraining.class);
        for (RiskTraining riskTraining : list) {
            if (Boolean.TRUE.equals(riskTraining.getAge())) {
                ageIds.add(riskTraining.getTrainingId());
            }
            if (Boolean.TRUE.equals(riskTraining.getReg())) {
                regIds.add(riskTraining.getTrainingId());
            }
        }
        // New lists are filled first and then swapped in, so a getter never returns a partly built
        // list. A row with both flags lands in both lists, and null flags count as false.
        ageRiskTraningIds = ageIds;
        regRiskTraningIds = regIds;
    }

    @Override
    public List<Long> listAgeRiskTraningId() {
        return ageRiskTraningIds;
    }

    @Override
    public List<Long> listRegRiskTraningId() {
        return regRiskTraningIds;
    }
}
