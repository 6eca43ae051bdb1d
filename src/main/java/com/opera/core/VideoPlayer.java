package com.opera.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.opera.common.AppHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Full-screen activity playing the media URL it receives by intent
 */
public class VideoPlayer extends Activity implements MediaPlayer.OnCompletionListener,
                                                     MediaPlayer.OnErrorListener,
                                                     MediaPlayer.OnPreparedListener,
                                                     Thread.UncaughtExceptionHandler {

    /**
     * Registered once in onPrepared and unregistered in finish. Null means no receiver is
     * registered.
     */
    private BroadcastReceiver playbackReceiver;

    // Members
    private int savedPosition;
    private boolean wasPlaying;
    /**
     * True from onPause until the next restorePlayback. It stops the pause work from running twice
     * and keeps restore from acting without a pause.
     */
    private boolean paused;
    /**
     * These fields are package-private so PlayerController, PlaybackControlReceiver and
     * ShowControllerTask can read them.
     */
    VideoView videoView;
    View loadingView;
    PlayerController mediaController;
    /**
     * Sent with every status broadcast and compared with incoming commands. It is 0 when the
     * intent carries no id.
     */
    int playerId;
    boolean audioOnly;

    private String dataUrl = null;

    private String cookies = null;  // Holding the cookies sent with the intent

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create our controller
        mediaController = new PlayerController(this, this);

        setContentView(LayoutIds.videoLayoutId);

        // Retrieve and configure video view
        videoView = (VideoView) findViewById(VideoViewId.videoViewId);
        videoView.setMediaController(mediaController);
        // Listeners are attached before onNewIntent below sets the URI, so they are in place
        // before any media is opened.
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);

        // Handle the starting intent the same way as later ones
        Intent intent = getIntent();
        // Without a starting intent no media is set and loadingView stays null.
        if (intent != null)
            onNewIntent(intent);

    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        // The overlay is inflated and added only once. Later intents reuse it.
        if (loadingView == null) {
            loadingView = getLayoutInflater().inflate(LayoutIds.overlayLayoutId, null);
            getWindow().addContentView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                  ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Ensure our loading view is shown
        if (!loadingView.isShown())
            loadingView.setVisibility(View.VISIBLE);

        // Retrieve the player id which must be included in every intent
        playerId = intent.getIntExtra("AndroidMediaPlayer", 0);
        
        // Null when the extra is absent. In that case no Cookie header is sent.
        cookies = intent.getStringExtra("AndroidMPCookies");

        // Retrieve position
        savedPosition = intent.getIntExtra("position", 0);

        // Start video
        if ((dataUrl = intent.getDataString()) != null) {
            
            // The type is guessed from the URL. Audio-only media keeps the controller on screen
            // (see PlayerController.hide).
            String mimeType = AppHelper.getMimeType(dataUrl);
            audioOnly = (mimeType != null && mimeType.contains("audio"));

            Uri vidUri = intent.getData();
            Map<String, String> headers = null;
            
            if (cookies != null) {                
                headers = new HashMap<String, String>();
                headers.put("Cookie", cookies);
            }
            
            // Any lookup or invocation failure falls back to the plain overload, which sends no
            // cookies. An exception thrown by the real method arrives wrapped in
            // InvocationTargetException.
            try {
                // Pass the cookies through setVideoURI(Uri, Map), looked up by reflection
                Class<?> classOfVideoView = Class.forName (VideoView.class.getName());
                Method setVideoURI = classOfVideoView.getMethod("setVideoURI", new Class[] {Uri.class, Map.class});
                setVideoURI.invoke(videoView, vidUri, headers);
            } 
            
            catch (IllegalAccessException | InvocationTargetException | ClassNotFoundException
                    | NoSuchMethodException | IllegalStateException e) {
                // Fall back to setVideoURI(Uri)
                videoView.setVideoURI(vidUri);
            }
        }
    }

    /**
     * Order matters here: the loading view must be gone before mediaController.show, which does
     * nothing while that view is shown.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // We're ready now, so register broadcast receiver
        if (playbackReceiver == null) {
            // Registered only once the media is prepared, so position and release commands sent
            // before that are not received.
            playbackReceiver = new PlaybackControlReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.opera.core.VideoPlayer.position");
            filter.addAction("com.opera.core.VideoPlayer.release");
            registerReceiver(playbackReceiver, filter);
        }
        
        // Hide loading view
        loadingView.setVisibility(View.GONE);
        
        // Start video at the position it was handed
        videoView.seekTo(savedPosition);
        videoView.start();
        
        // Show controller for audio
        if (audioOnly)
            mediaController.show();
    }    

    @Override
    public void onCompletion(MediaPlayer mp) {
        // finish also broadcasts the final statuses and ends the process.
        finish();
    }

    /**
     * Returning true marks the error as handled, so no error dialog is shown and onCompletion is
     * not called. The code sent here goes out before the statuses sent by finish.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // We currently don't send extra
        switch(what) {
        case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
            sendStatusBroadcast(102);
            break;
        default:
            sendStatusBroadcast(101);
            break;
        }

        // End activity
        finish();

        // We handle errors to avoid message
        return true;
    }

    /**
     * Resume playback when the activity receives focus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // restorePlayback acts only after a pause, so this call and onResume together restore
        // once.
        if (hasFocus)
            restorePlayback();
    }

    /**  
     * Pause video and save current position
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Avoid running this twice, so we guard against
        // Pause -> Resume -> Pause without Resume
        if (!paused) {

            // Mark as paused, even if player is suddenly gone
            paused = true;

            // Send status
            sendStatusBroadcast(100);

            if (videoView != null) {
                // The position is read even when the view is already paused, so restorePlayback
                // can seek back to it.
                savedPosition = videoView.getCurrentPosition();

                // Check if already paused
                if (videoView.isPlaying()) {
                    videoView.pause();
                    wasPlaying = true;
                }

                else
                    wasPlaying = false;
            }
        }
    }

    /**  
     * Resume playback to last position
     */
    @Override
    protected void onResume() {
        super.onResume();

        // We take care not to restore playback if we don't have focus
        if (hasWindowFocus())
            restorePlayback();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // A view paused in onPause is not playing here and is left as it is.
        if (videoView != null && videoView.isPlaying())
            videoView.stopPlayback();
    }

    /**
     * Can run more than once: on completion, error, release command, back key or uncaught
     * exception. The receiver is nulled so it is unregistered only once. All work must come before
     * killProcess, which ends this process.
     */
    @Override
    public void finish() {
        super.finish();

        AppHelper.overridePendingTransition(this, PlayerResIds.enterAnimId, PlayerResIds.exitAnimId);

        if (playbackReceiver != null) {
            try {
                unregisterReceiver(playbackReceiver);
            }

            catch (SecurityException e) {
                // Nothing to do, we just move on
            }
            
            // Set to null, just to be sure
            playbackReceiver = null;
        }

        // 100 and then 103 always follow any code the caller has already sent.
        sendStatusBroadcast(100);
        sendStatusBroadcast(103);
                
        // Kill process
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    /**
     * Reports 101 and then finishes, which also ends the process.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        sendStatusBroadcast(101);
        finish();
    }

    /**
     * Need to override this of controller to be hidden during audio playback
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        
        // Hide any visible controller
        if (mediaController != null)
            mediaController.hideController();

        // hideController is called above because hide() keeps the controller visible for
        // audio-only media.
        super.onConfigurationChanged(newConfig);

        // Give controller a new delayed chance to be visible
        if (audioOnly) {
            // After 500 ms the controller is shown again through PlayerController.show, which
            // still waits for the loading view.
            Handler handler = MainHandler.getHandler();
            handler.postDelayed(new ShowControllerTask(this), 500);
        }
    }

    /**
     * Provides a common method for broadcasting status codes
     * @param statusCode The code to send
     */
    private void sendStatusBroadcast(int statusCode) {
        // Every status carries the player id so listeners can tell players apart.
        Intent statusIntent = new Intent("com.opera.core.VideoPlayer.status");
        statusIntent.putExtra("reason", statusCode);
        statusIntent.putExtra("AndroidMediaPlayer", playerId);
        sendBroadcast(statusIntent);
    }

    /**
     * Handles resuming of playback for both focus and resume   
     */
    private void restorePlayback() {

        // With no view, only the paused flag is cleared.
        if (videoView != null) {

            // Foreground the running activity
            if (paused) {
                
                // Move to recent position
                videoView.seekTo(savedPosition);

                // Trigger playback according to recorded state
                if (wasPlaying && !videoView.isPlaying())
                    videoView.start();
            }
        }

        // Cleared on every call, so a second call without a new onPause does nothing.
        paused = false;

    }

}
