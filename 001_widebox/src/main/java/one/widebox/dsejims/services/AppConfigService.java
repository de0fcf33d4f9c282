/*
 * Declares the contract for saving and loading the application's single stored configuration
 * record.
 */
package one.widebox.dsejims.services;

import one.widebox.dsejims.entities.AppConfig;

public interface AppConfigService {
    void saveOrUpdateAppConfig(AppConfig appConfig);

    AppConfig findAppConfig();
}
