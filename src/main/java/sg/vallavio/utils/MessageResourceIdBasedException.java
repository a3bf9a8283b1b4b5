/*
 * Checked exception that carries a CommonStringResId in a public final field; no message is passed
 * to Exception, so getMessage returns null.
 */
package sg.vallavio.utils;

import sg.vallavio.app.CommonStringResId;

public class MessageResourceIdBasedException extends Exception {
	
	public MessageResourceIdBasedException(CommonStringResId messageResId) {
		this.stringMessageResId = messageResId;
	}
	
	private static final long serialVersionUID = -6729633235147324043L;
	public final CommonStringResId stringMessageResId;
}
