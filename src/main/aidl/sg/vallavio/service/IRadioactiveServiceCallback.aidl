package sg.vallavio.service;

/** What RadioactiveService tells its clients, as ServiceCallbacksManager calls it. */
interface IRadioactiveServiceCallback {
    void onVersionUpdated(boolean versionUpdated, boolean versionObsolete);
    void onFileDownloadOperationCompleted(String fileUrl, boolean completedWithError);
    void onStartPlayback(in byte[] playerStatus);
    void onStopPlayback(in byte[] playerStatus);
    void onMusicBufferStatusUpdated(int percentFilled);
    void onStationChanged(in byte[] station);
    void onSongUpdated(in byte[] song);
    void onAdswizzAvailable(String adswizzInfo);
}
