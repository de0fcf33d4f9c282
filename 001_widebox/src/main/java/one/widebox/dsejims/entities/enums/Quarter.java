/*
 * Four quarters, each with a fixed int from getValue: 0, 3, 6, 9.
 */
package one.widebox.dsejims.entities.enums;

public enum Quarter {
	ONE(0), TWO(3), THREE(6), FOUR(9);
	
	private int value;

	private Quarter(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
}
