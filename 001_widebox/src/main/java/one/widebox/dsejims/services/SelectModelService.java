/*
 * Declares the Tapestry SelectModel sources for inspector, organization type, training type and
 * monitoring category choices.
 */
package one.widebox.dsejims.services;

import org.apache.tapestry5.SelectModel;

public interface SelectModelService {
	SelectModel getInspectorModel();

    SelectModel getOrganizationTypeModel();

    SelectModel getTrainingTypeModel();

	SelectModel getMonitoringCategoryModel();
}
