/*
 * Plays the video whose address arrives in the intent extra "url" in a centered VideoView with
 * playback controls, showing a cancelable progress dialog until the player is prepared.
 */
package com.renvimex.walkertouch;

import android.app.Activity;
import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * 動画再生画面
 */
public class VideoActivity extends Activity {

	private AlertDialog dialog;
	private VideoView videoView;

	/**
	 * 初期化
	 */
	@Override
	public void onCreate(Bundle ba) {
		super.onCreate(ba);

		FrameLayout layout = new FrameLayout(this);
		videoView = new VideoView(this);
		videoView.setMediaController(new MediaController(this));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		videoView.setLayoutParams(params);
		layout.addView(videoView);

		setContentView(layout);

		dialog = C.makeProgressDialog(this, null, C.getStr(R.string.video_player_loading));
		dialog.setCancelable(true);

		// VideoViewの準備完了リスナー
		videoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						// 再生準備ができたのでプログレスを消すしてから再生。
						dialog.dismiss();
						videoView.start();
					}
				});

		// The prepared listener is set and the dialog shown before the URI is handed over, so
		// onPrepared can dismiss the dialog and start playback once loading ends.
		dialog.show();
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
	}

	/**
	 * 終了処理
	 */
	@Override
	protected void onDestroy() {
		// Clearing the listener first keeps a late prepare callback from starting playback while
		// the activity is torn down. A dialog that is still showing is dismissed so its window is
		// not left attached.
		videoView.setOnPreparedListener(null);
		videoView.stopPlayback();
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
