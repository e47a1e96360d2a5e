/*
 * Downloads a queue of url and local-path entries one after another, reporting each step to a
 * Callback. start takes entries from the front, skipping those that onEntryCheck rejects, and
 * starts an asynchronous HttpConnection. When that ends, loader_callback chooses between moving
 * on, cancelling and failing, and it starts the next accepted entry, so one download runs at a
 * time. attachCanceller lets a dialog cancel the running connection, or set canceled before a
 * connection exists; the progress listener and loader_callback both read that flag.
 */
package com.renvimex.walkertouch;

import android.app.Dialog;
import android.content.DialogInterface;

import java.util.ArrayList;

//---------------------------------------------------------------------------------------------------------------------
//ダウンローダークラス
public class Downloader {
	//ダウンロードファイルを登録するためのエントリークラス
	public static class Entry {
		String		url;
		String		local;
		/**
		 * object is not read here; it travels with the entry to the callbacks.
		 */
		Object			object;
		
		public Entry(String  url, String  local, Object  object) {
			this.url		= url;
			this.local	= local;
			this.object	= object;
		}
	}
	
	//コールバック
	public interface Callback {
		public void onStart(Downloader  downloader);
		public void onStop();

		public void onFinish();
		public void onFinishEntry(Entry  entry);

		public void onCancel(Entry  entry);

		public boolean onEntryCheck(Entry  entry);
		public void onStartEntry(Entry  entry);
		public void onProgress(Entry  entry, int  percent);
		public void onRetry(int  reason, long  fake);
		public boolean onFailed(Entry  entry);
	}
	
	
	//エントリーリストをクリアする
	public void clear() {
		entry.clear();
	}
	
	//エントリーを追加
	public void pushBack(String  url, String  loc) {
		entry.add(new Entry(url, loc, null));
	}
	public void pushBack(String  url, String  loc, Object  object) {
		entry.add(new Entry(url, loc, object));
	}
	
	//先頭からエントリーを取り出す
	private Entry popTop() {
		retry_count = 0;
		if(size() == 0) return null;
		
		Entry  e = entry.get(0);
		entry.remove(0);
		return e;
	}
	
	//実行
	public void start(Callback  c) {
		//初期化
		canceled	= false;
		current		= null;
		callback	= c;
		
		//最初のオブジェクトを取得
		current	= popTop();
		// An empty queue returns before onStart, so no callback runs at all; if every entry is
		// rejected, onStart is followed at once by onFinish and onStop.
		if(current == null) return;
		
		//開始を通知
		callback.onStart(this);
		do {
			if(callback.onEntryCheck(current)) break;
			current = popTop();
		} while(current != null);
		if(current == null) {
			callback.onFinish();
			callback.onStop();
			return;
		}

		//DL開始
		callback.onStartEntry(current);
		loader = executeLoader(current.url, current.local);
	}

	//キャンセラー装着
	void attachCanceller(Dialog  dialog) {
		//リトライを有効化
		setRetryEnable(true);

		//ダイアログのキャンセルリスナを設定
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override public void onCancel(DialogInterface  _dialog) {
				//現在のダウンローダをキャンセル
				if(loader != null) {
					loader.cancel();
				} else {
					//キャンセルリクエストだけ出す
					cancel();
				}
			}
		});
	}
	
	//ローダー実行
	private HttpConnection executeLoader(String  url, String  filename) {
		return HttpConnection.downloadCacheAsync(url, filename, loader_callback, null);
	}
	
	//ダウンロード中断要求
	public void cancel() {
		// Only sets the flag, which onProgress and onFinish check.
		canceled = true;
	}
	
	//リトライリクエストの有効・無効設定
	void setRetryEnable(boolean  enable) {}
	
	//---------------------------------------------------------------------------------------------------------------------
	private ArrayList<Entry>	entry			= new ArrayList<>();
	private HttpConnection		loader;
	private Entry				current			= null;

	private int					retry_count		= 0;
	private boolean				canceled		= false;

	private Callback			callback;
	//---------------------------------------------------------------------------------------------------------------------

	//取得エントリーサイズ
	public int size() { return entry.size(); }

	//****************************************************************************************
	private HttpConnection.DownloadListener			progress_listener = new HttpConnection.DownloadListener() {
		// Returns false once cancel() has been called. The percent is computed in long before the
		// cast, so 512 of 2048 bytes gives 25.
		@Override
		public boolean onProgress(HttpConnection  loader, long  now, long  max) {
			//キャンセル要求チェック
			if(canceled) return false;

			//プログレスイベント
			callback.onProgress(current, (int)(now*100/max));
			return true;
		}
	};
	
	//****************************************************************************************
	private HttpConnection.DownloadFileAsyncListener	loader_callback = new HttpConnection.DownloadFileAsyncListener() {
		@Override
		public void onPrepare(HttpConnection  conn) {
			//キャッシュを無効にしてプログレスリスナを設定
			conn.setCacheMode(false);
			conn.setListener(progress_listener);
		}
		
		// A result of 0 after cancel() falls through to the cancel case, so a finished download is
		// reported as cancelled. For a failure, onFailed returning false skips the entry without
		// onFinishEntry and moves on, while returning true stops the run and clears the queue. Any
		// other result stops with no callback and leaves the queue as it is.
		@Override
		public void onFinish(HttpConnection  conn, int  result) {
			//result : 0=完了（中断要求時はキャンセル扱い） 1=キャンセル 2,-99,-100=失敗
			boolean		next_flag		= true;
			boolean		on_callback_f	= false;
			switch(result) {
				case 0:
					//中断要求が無ければ完了
					if(!canceled) break;
				case 1:
					//キャンセル
					callback.onCancel(current);
					callback.onStop();
					entry.clear();
					next_flag = false;
					break;
				case 2:
				case -99:
				case -100:
					//エラー検出
					if(!callback.onFailed(current)) {
						on_callback_f	= true;
						break;
					}
					callback.onStop();
					entry.clear();
					next_flag = false;
					break;
				default:
					next_flag = false;
					break;
			}
			
			//次の処理実施
			if(next_flag) {
				//終了したエントリーを通知
				if(!on_callback_f) callback.onFinishEntry(current);
				
				//次のエントリーをロード
				current = popTop();
				// Rejected entries are dropped until one passes onEntryCheck or the queue runs
				// out.
				if(current != null) {
					do {
						if(callback.onEntryCheck(current)) break;
						current = popTop();
					} while(current != null);
				}
				if(current != null) {
					//DL開始
					callback.onStartEntry(current);
					loader = executeLoader(current.url, current.local);
				} else {
					//完了
					current = null;
					callback.onFinish();
					callback.onStop();
				}
			}
		}
	};
}
