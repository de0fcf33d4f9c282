/*
 * Stores and loads the one AppConfig row through the shared Dao, always under the fixed
 * AppConfig.DEFAULT_ID.
 */
package one.widebox.dsejims.services;

import one.widebox.dsejims.entities.AppConfig;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;

import org.apache.tapestry5.ioc.annotations.Inject;

public class AppConfigServiceImpl implements AppConfigService {
    @Inject
    private Dao dao;

    @Override
    public void saveOrUpdateAppConfig(AppConfig appConfig) {
        dao.saveOrUpdate(appConfig);
    }

    @Override
    public AppConfig findAppConfig() {
        // Looks up the row by AppConfig.DEFAULT_ID, so every caller reads the same single
        // configuration record.
        return dao.findById(AppConfig.class, AppConfig.DEFAULT_ID);
    }
}
