/*
 * Subclass of InspectorClientSession that re-declares only getStatus, which returns the inherited
 * TokenStatus unchanged; no state is added.
 */
package one.widebox.dsejims.entities.examples;

import one.widebox.dsejims.entities.InspectorClientSession;
import one.widebox.dsejims.entities.enums.TokenStatus;

public class InspectorClientSessionExample extends InspectorClientSession{
	private static final long serialVersionUID = 1L;
	public TokenStatus getStatus(){
		return super.getStatus();
	}
	
	
}
