package sg.vallavio.service;

import sg.vallavio.service.IRadioactiveServiceCallback;

/** The audio service's binder interface, as RadioactiveService implements it. */
interface IRadioactiveService {
    void doQuit();
    void registerCallback(IRadioactiveServiceCallback cb);
    void unregisterCallback(IRadioactiveServiceCallback cb);
    void doStartPlaybackWithStation(in byte[] musicStation, in byte[] adswizzConfiguration);
    byte[] getStatus();
    void doStopPlayback();
    void doPausePlayback();
    void doResumePlayback();
    void doStartPlaybackWithAudioFile(in byte[] audioFileInformation);
}
