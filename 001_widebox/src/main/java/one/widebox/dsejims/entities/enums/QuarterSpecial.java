/*
 * The same four quarters as Quarter, each value one higher: 1, 4, 7, 10.
 */
package one.widebox.dsejims.entities.enums;

public enum QuarterSpecial {
    ONE(1), TWO(4), THREE(7), FOUR(10);

    private int value;

    private QuarterSpecial(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
