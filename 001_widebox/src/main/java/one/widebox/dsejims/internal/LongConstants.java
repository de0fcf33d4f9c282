/*
 * Holds one shared Long constant with value -1.
 */
package one.widebox.dsejims.internal;

public interface LongConstants {

    Long NEGATIVE_ONE=Long.valueOf(-1);
}
