/*
 * Checked exception for playback failures whose message is a CommonStringResId key rather than
 * literal text.
 */
package sg.vallavio.audio;

import sg.vallavio.app.CommonStringResId;
import sg.vallavio.utils.MessageResourceIdBasedException;

public class MusicPlayerException extends MessageResourceIdBasedException{
	private static final long serialVersionUID = -6729633235147324043L;

	public MusicPlayerException(CommonStringResId _stringErrorResId){
		super(_stringErrorResId);
	}
}
