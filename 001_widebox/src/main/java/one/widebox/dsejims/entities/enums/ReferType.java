/*
 * Bodies a case can be referred to, or OTHER.
 */
package one.widebox.dsejims.entities.enums;

public enum ReferType {
	PROCURATORATE, JUDICIAL_POLICE_STATION, ICAC, OTHER
}
