/*
 * Seven ways a violation is handled, stored by name in METHOD.
 */
package one.widebox.dsejims.entities.enums;

public enum OrganizationViolationMethod {

	WRITTEN_NOTICE, INVESTIGATION_PROCEDURE, PENALTIES, PROCURATORATE, JUDICIAL_POLICE_STATION, ICAC, OTHER

}
