/*
 * Holds the login id and password of a login call; a wrong pair makes login answer code 9001.
 */
package one.widebox.dsejims.api.dtos;

public class LoginQueryWrapper {
	private String loginId;
	private String password;

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
