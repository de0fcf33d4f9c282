/*
 * Builds a ResponseMessage whose code is always CODE_OK, and adds the data only when setData was
 * given a non-null value.
 */
package one.widebox.dsejims.api;

public class ResponseMessageBuilder {
	private Integer code = ResponseMessage.CODE_OK;
	private Object data;

	public ResponseMessage create() {
		return data == null ? new ResponseMessage(code) : new DataResponseMessage(code, data);
	}

	public ResponseMessageBuilder setData(Object data) {
		this.data = data;
		return this;
	}

}
