/*
 * Training states, each with a fixed int from getValue. The values (0, 1, 2, 128, 134, 10, 26, 58)
 * do not follow declaration order, so use getValue, not ordinal.
 */
package one.widebox.dsejims.entities.enums;

public enum TrainingStatus {

    NOT_SUBMITTED(0),

    SUBMITTED(1),

    APPROVED(2),

    NOT_APPROVED(128),

    A(134),

    B(10),

    C(26),

    D(58);

    private int value;

    TrainingStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
