/*
 * Lists the three playback states of the audio player; no transitions between them are defined
 * here.
 */
package sg.vallavio.audio;

public enum PlayerState {
	STOPPED, PLAYING, PAUSED
}
