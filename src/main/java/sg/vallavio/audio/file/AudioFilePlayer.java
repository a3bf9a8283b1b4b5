/*
 * Plays one audio file URL with Android MediaPlayer and reports status, buffering, duration,
 * position, pause, resume and completion to the StreamPlayer base. play sets the source and
 * prepares it asynchronously; onPrepared then starts playback and reports the duration, while a
 * Timer reads the position once a second through currentPosHandler. Errors and completion both end
 * in killPlayer, which stops the timer, releases the MediaPlayer and sets it to null. Seeking,
 * pause and resume check for null, so after a kill they do nothing.
 */
package sg.vallavio.audio.file;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import sg.vallavio.Constants;
import sg.vallavio.app.CommonStringResId;
import sg.vallavio.audio.AudioFileInformation;
import sg.vallavio.audio.StreamPlayer;

public class AudioFilePlayer extends StreamPlayer implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener
{
	private MediaPlayer mediaPlayer;
	private final AudioFileInformation audioFileInfo;
	private Context context;
	private boolean bIsPaused;
	/**
	 * Bound to the looper of the thread that builds the player; the timer thread posts here so
	 * position reads run on that thread.
	 */
	private Handler currentPosHandler = new Handler();

    private UpdateCurrentPositionScheduler currentPositionScheduler = null;
	
	public AudioFilePlayer(Context context, AudioFileInformation audioFileInfo, boolean bUserAction, Handler handler)
	{
	    super(bUserAction, handler);
		this.context = context;
		this.audioFileInfo = audioFileInfo;
		
		if(currentPositionScheduler==null)
        {
            currentPositionScheduler = new UpdateCurrentPositionScheduler();
        }
		
		this.mediaPlayer = new MediaPlayer();
		this.mediaPlayer.setOnErrorListener(this);
		this.mediaPlayer.setOnPreparedListener(this);
		this.mediaPlayer.setOnBufferingUpdateListener(this);
	}
	
	public void play()
	{		
		try
		{
			mediaPlayer.setDataSource(audioFileInfo.getUrlString());
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					reportAudioFilePlaybackCompleted(audioFileInfo);
					// Completion reports the finished file, then tears the player down as a
					// non-user action.
					killPlayer(false);
				}
			});
			mediaPlayer.prepareAsync();
            // Starts before preparation completes; positions of 0 are not reported, which covers
            // the time before playback begins.
            currentPositionScheduler.startUpdateCurrentPositionScheduler();
		}
		catch (Exception e) {
			dieWithError(CommonStringResId.Audio_Native__errSetupPlayer);
		}
	}

	private void dieWithError(CommonStringResId errorResId)
	{
		reportAudioStatusUpdated(errorResId);
		killPlayer(false);
	}
	
	@Override
	public void killPlayer(boolean bUserAction)
	{
        // The timer stops before the player is released; position runnables already posted still
        // run, but they see the null player and skip.
        super.killPlayer(bUserAction);

        if(currentPositionScheduler!=null)
        {
            currentPositionScheduler.stopUpdateCurrentPositionScheduler();
        }

		if (mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}
		reportAudioFileStopped(audioFileInfo);
		shutdownUtils.setShutdownDone();

	}

	public void updateCurrentProgress(int progress)
	{
		if (mediaPlayer == null)
		{
			return;
		}

		// A target in (0, duration] seeks there and 0 rewinds; any other value, e.g. 200000 for a
		// 180000 ms file, seeks to the end.
		if( progress > 0 && progress <=  mediaPlayer.getDuration())
		{
			mediaPlayer.seekTo(progress);
		}
		else if( progress == 0)
		{
			mediaPlayer.seekTo(0);
		}
		else
		{
			mediaPlayer.seekTo(mediaPlayer.getDuration());
		}
	}

	public void pause()
	{
		if (mediaPlayer == null)
		{
			return;
		}
		bIsPaused = true;
		mediaPlayer.pause();
		reportAudioFilePlaybackPaused(audioFileInfo);
	}

	public void resume()
	{
		if (mediaPlayer == null)
		{
			return;
		}
		bIsPaused = false;
		mediaPlayer.start();
		reportAudioFilePlaybackResumed(audioFileInfo);
	}
	
	public boolean isPaused()
	{
		return bIsPaused;
	}

	@Override
	public void onPrepared(MediaPlayer player)
	{
		Log.i(Constants.LOG_TAG, "MediaPlayer is ready. Starting playback now");
		try
		{
			// here, the file has been downloaded or is ready to stream
			// so let's update audio player status
			reportAudioStatusUpdated(CommonStringResId.Audio__Buffering);

			// Playback starts as soon as preparation completes; any exception from start or the
			// reports goes to dieWithError.
			mediaPlayer.start();

			setPlayerReady(true);
			reportAudioFileTotalDurationUpdated(mediaPlayer.getDuration());

			reportAudioStatusUpdated(CommonStringResId.Audio__StreamReady);
			reportAudioFileStarted(audioFileInfo);
		}
		catch (Exception e) {
			dieWithError(CommonStringResId.Audio_Native__errSetupPlayer);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		Log.e(Constants.LOG_TAG, "MediaPlayer error : " + what  +":"+ extra);		
		dieWithError(CommonStringResId.Audio_Native__errSetupPlayer);
		
		return false;			
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		reportBufferPercentageFilled(percent);
	}

    private class UpdateCurrentPositionScheduler
    {
        private Timer timer;

        public UpdateCurrentPositionScheduler()
        {

        }

        public void startUpdateCurrentPositionScheduler()
        {
            // Stopping first means a repeated play does not leave an earlier timer running.
            stopUpdateCurrentPositionScheduler();

            timer=new Timer();

            final Runnable getCurrentPositionProcess = new Runnable()
            {
                public void run()
                {
                    currentPosHandler.post(new Runnable()
                    {
                        public void run()
                        {
                            if ( mediaPlayer != null)
                            {
                                int currentPosition = mediaPlayer.getCurrentPosition();

                                if ( currentPosition > 0 )
                                {
                                    reportAudioFileCurrentPositionUpdated(currentPosition);
                                }
                            }
                        }
                    });
                }
            };

            TimerTask taskGetCurrentPosition=new TimerTask() {
                @Override
                public void run()
                {
                    getCurrentPositionProcess.run();
                }
            };

            // First run immediately, then every 1000 ms.
            timer.scheduleAtFixedRate(taskGetCurrentPosition, 0, 1000);
        }

        private void stopUpdateCurrentPositionScheduler()
        {
            if (timer != null)
            {
                timer.cancel();
                // After cancel, purge clears the cancelled task from the timer's queue.
                timer.purge();
            }
        }
    }

}
