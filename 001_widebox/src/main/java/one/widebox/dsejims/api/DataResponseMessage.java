/*
 * A ResponseMessage whose answer also carries a payload object beside its code.
 */
package one.widebox.dsejims.api;

public class DataResponseMessage extends ResponseMessage {
	private Object data;

	public DataResponseMessage(Integer code, Object data) {
		super(code);
		this.data = data;
	}
}
