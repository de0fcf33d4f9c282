/*
 * Holds two shared Integer constants with values 1 and 2.
 */
package one.widebox.dsejims.internal;

public interface InspectionVersion {

    Integer V1=Integer.valueOf(1);

    Integer V2=Integer.valueOf(2);
}
