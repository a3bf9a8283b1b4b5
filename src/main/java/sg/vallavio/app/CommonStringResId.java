package sg.vallavio.app;

/**
 * Symbolic keys for user-facing strings. The part before the double underscore groups them by
 * subsystem; for example, Audio_AAC is the AAC engine.
 */
public enum CommonStringResId {
	//AUDIO ENGINE
    Audio__errInvalidStreamUrl,
    Audio__errDecoding,
    Audio__errConnLost,
    Audio__errConnFailed,
    Audio__errWritingPCMBuffer,
    Audio__errConnTryNextURL,
	Audio__CheckingStream,
	Audio__PreparingStream,
	Audio__StreamReady,
	Audio__Stopped,
	Audio__Buffering,
	//AUDIO ENGINE - AAC
    Audio_AAC__errSetup_codec,
    //AUDIO ENGINE - MMS
    Audio_MMS__errSetup_packetizer,
    Audio_MMS__errSetup_codec,
    Audio_MMS__errSetup_stream,
    //AUDIO ENGINE - PCM
    Audio_PCM__errPlayFail,
    Audio_PCM__errSetupPlayer,
    //AUDIO ENGINE - NATIVE
    Audio_Native__errSetupPlayer,
    //App
    App__errJNIInit,
    
    //Service
    Service__NotificationNoStationName,
    Service__NotificationMessage,
}
