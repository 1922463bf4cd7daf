package com.ea.VideoPlayer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.RelativeLayout;
import android.widget.VideoView;

/**
 * Plays the videos the engine asks for in a VideoView over the game's layout. The listener hears
 * when a video starts and when it stops, whether stopped by the engine or at its end.
 */
public class PlayerAndroid {

	public interface VideoListener {
		void onStart();
		void onStop();
	}

	private static Activity sActivity;
	private static RelativeLayout sLayout;
	private static VideoListener sListener;
	private static VideoView sVideoView;

	public static void Startup(Activity activity, RelativeLayout layout) {
		sActivity = activity;
		sLayout = layout;
	}

	public static void setVideoListener(VideoListener listener) {
		sListener = listener;
	}

	public static void PlayVideo(final String path) {
		sActivity.runOnUiThread(new Runnable() {
			public void run() {
				removeVideoView();
				sVideoView = new VideoView(sActivity);
				sVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer player) {
						StopVideo();
					}
				});
				sLayout.addView(sVideoView, new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				sVideoView.setVideoPath(path);
				sVideoView.start();
				if (sListener != null) {
					sListener.onStart();
				}
			}
		});
	}

	public static void StopVideo() {
		sActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (removeVideoView() && sListener != null) {
					sListener.onStop();
				}
			}
		});
	}

	private static boolean removeVideoView() {
		if (sVideoView == null) {
			return false;
		}
		sVideoView.stopPlayback();
		sLayout.removeView(sVideoView);
		sVideoView = null;
		return true;
	}
}
