/*
 * A web content screen built on WebViewActivity that routes page navigation through the app.
 * ContentsClient sends each navigation to openContents, which decides by scheme. When it returns
 * true, the WebView does not load the URL. Storage and share requests come back to the activity
 * through OpenContentsCallback, and the share result is deferred to the next onResume through
 * _share_finish_task. API cookies are set before the first page loads, and a back press first
 * removes any settings panel, then leaves with the animation named by the "transition" intent
 * extra.
 */
package com.renvimex.walkertouch;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import com.renvimex.walkertouch.ActivitySwitcher.AnimationFinishedListener;
import com.renvimex.walkertouch.MyApplication.CONTENTS_DATA;

//
// アプリ内のWebコンテンツ画面（WebView 版。XWalk 版は XWalkActivity）
// 画面・ツールバー・オプションメニューは WebViewActivity のもの。
// ここでは設定パネル、API クッキー、ページ内リンクの振り分け、閉じるときの遷移を加える。
//
public class ContentsActivity extends WebViewActivity {

	/**
	 * Lets the static openContents reach instance methods of whichever screen is routing the link.
	 */
	public interface OpenContentsCallback {
		void load(String url);
		void share_finish(String share_type, String share_url);
		void restoreStorage(Uri url);
		void backupStorage(Uri url);
	}

	// API クッキーを渡すドメイン（special_list の SYSTEM/COOKIE で設定される）
	public static String[] cookie_enable_domain = new String[0];

	/**
	 * Set by openConfigView and cleared by removeConfigView. While it is set, a back press only
	 * removes the panel.
	 */
	private ConfigView _configView = null;
	/**
	 * Set for the length of the flip so that repeated back presses are ignored.
	 */
	private boolean _back_animation = false;	// バック時のアニメーション
	/**
	 * Holds the pending share script, which runs once on the next onResume.
	 */
	private Runnable _share_finish_task = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A "slide" transition gets a back button. Every other value gets a close button.
		if ("slide".equals(getIntent().getStringExtra("transition"))) {
			enableBackButton(null);
		} else {
			enableCloseButton(null);
		}
	}

	@Override
	protected void onCreateSub() {
		super.onCreateSub();
		// 最初のページを読む前にクッキーを設定する
		setupCookie(topUrl);
	}

	@Override
	WebViewClient makeClient() {
		// With this client, every navigation passes through openContents.
		return new ContentsClient(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (_share_finish_task != null) {
			// The task runs and is then cleared, so it fires once. It is set while the share
			// target app is in front.
			_share_finish_task.run();
			_share_finish_task = null;
		}
	}

	// ホームのセルから開くときに呼ばれる。開いているコンテンツ画面の数を使うところは無いので、数えていない
	public static void resetModalCount() {
	}

	/**
	 * my_id is a ConfigView mode. The panel covers the content layout and is shown only after it
	 * is attached.
	 */
	public ConfigView openConfigView(int my_id) {
		ConfigView view = new ConfigView(this, null);
		view.onCreate(this.getLayoutInflater());
		{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// -1 is RelativeLayout.TRUE, which turns each rule on.
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			_contentsLayout.addView(view, params);
		}
		view.show(my_id);
		_configView = view;
		return view;
	}

	public void removeConfigView() {
		if (_configView != null) {
			_contentsLayout.removeView(_configView);
			_configView = null;
		}
	}

	@Override
	public void onBackPressed() {
		if (_configView != null) {
			// The panel is removed at once, without its slide-out, so its Callback.onClose and
			// onClosed steps do not run.
			removeConfigView();
			return;
		}

		String transition = getIntent().getStringExtra("transition");
		if ("flip2".equals(transition)) {
			if (_back_animation) {
				return;
			}
			_back_animation = true;
			View v = findViewById(R.id.main_top_layout);
			// After the flip, the activity finishes with no system animation. The qualified super
			// call avoids re-entering this override.
			ActivitySwitcher.animationOutReverse(v, getWindowManager(), new AnimationFinishedListener() {
				@Override
				public void onAnimationFinished() {
					_back_animation = false;
					ContentsActivity.super.onBackPressed();
					overridePendingTransition(0, 0);
				}
			});
			return;
		}
		super.onBackPressed();
		// For the other transitions, the screen finishes first and then a matching exit animation
		// is set. An unknown or missing value slides out to the bottom.
		if ("slide".equals(transition)) {
			overridePendingTransition(R.anim.translate_left_in2, R.anim.translate_right_out);
		} else if ("fade".equals(transition)) {
			// なにもない
		} else if ("flip".equals(transition)) {
			overridePendingTransition(R.anim.rotate_in, R.anim.rotate_out);
		} else {
			overridePendingTransition(0, R.anim.translate_bottom_out);
		}
	}

	// ページのストレージをコールバック関数（既定は __zk_restore_storage__）に渡す。無ければ null を渡す
	private void restoreStorage(Uri url) {
		String id = url.getQueryParameter("id");
		String cb = url.getQueryParameter("cb");
		// An id is required. The callback name must match JS_CALLBACK_NAME before it is put into
		// the script.
		if (TextUtils.isEmpty(id)) return;
		if (TextUtils.isEmpty(cb)) {
			cb = "__zk_restore_storage__";
		}
		if (!XWalkActivity.JS_CALLBACK_NAME.matcher(cb).matches()) return;

		String data = null;
		// Stored data is read only when the storage table update succeeds. Otherwise null is
		// passed.
		if (MyApplication.updateContentsStorageTable()) {
			data = MyApplication.getContentsStorage(id);
		}
		if (data != null) {
			StringBuffer sb = new StringBuffer(data);
			// Backslashes are escaped first, so backslashes added by later steps are not doubled.
			// For example, a"b followed by a line feed becomes a\"b\n inside the quoted argument.
			C.replaceStringBuffer(sb, "\\", "\\\\");
			C.replaceStringBuffer(sb, "\"", "\\\"");
			C.replaceStringBuffer(sb, "'", "\\'");
			C.replaceStringBuffer(sb, "\r", "\\r");
			C.replaceStringBuffer(sb, "\n", "\\n");
			_webView.evaluateJavascript(cb + "(\"" + sb.toString() + "\");", null);
		} else {
			_webView.evaluateJavascript(cb + "(null);", null);
		}
	}

	private void backupStorage(Uri url) {
		String id = url.getQueryParameter("id");
		String d = url.getQueryParameter("d");
		// Both id and d are required. The value is written only when the storage table update
		// succeeds.
		if (TextUtils.isEmpty(id) || TextUtils.isEmpty(d)) return;
		if (MyApplication.updateContentsStorageTable()) {
			MyApplication.setContentsStorage(id, d);
		}
	}

	// シェア完了をページ（__zk_share_finish_callback__）に知らせる。シェア先のアプリから戻ったときに呼ぶ
	private void share_finish(String share_type, String share_url) {
		StringBuilder js = new StringBuilder();
		js.append("var _zk_share_map=new Array();");
		js.append("_zk_share_map.mode=\"" + share_type + "\";");
		js.append("_zk_share_map.os=\"android\";");
		js.append("_zk_share_map.shareurl=\"" + share_url + "\";");
		js.append("_zk_share_map.contenturl=\"" + topUrl + "\";");

		CONTENTS_DATA contentsData = (CONTENTS_DATA)getIntent().getSerializableExtra("contents_data");
		// The id is added when the content has a read id. The share flag is recorded for every
		// type except "game".
		if (contentsData != null && TextUtils.isEmpty(contentsData.readId) == false) {
			js.append("_zk_share_map.id=\"" + contentsData.readId + "\";");
			// ミニゲームは何回でも
			if (!"game".equals(contentsData.type)) {
				MyApplication.setContentsShareFlag(contentsData.readId);
			}
		}
		js.append("__zk_share_finish_callback__(_zk_share_map);");
		final String script = js.toString();

		// Only the script is stored here. It runs in onResume, after the user comes back from the
		// share target.
		_share_finish_task = new Runnable() {
			@Override
			public void run() {
				_webView.evaluateJavascript(script, null);
			}
		};
	}

	//
	// API 用クッキー（端末の uuid と、ログイン中はログイントークン）
	//
	public static ArrayList<Cookie> makeApiCookie(String host, String path) {
		ArrayList<Cookie> list = new ArrayList<Cookie>();
		// The uuid cookie is always included. login_token is added only while logged in.
		Cookie cookie = new Cookie("uuid", MyApplication.getUUID());
		cookie.setDomain(host);
		cookie.setPath(path);
		list.add(cookie);
		if (Account.isLogin()) {
			cookie = new Cookie("login_token", Account.getToken());
			cookie.setDomain(host);
			cookie.setPath(path);
			list.add(cookie);
		}
		return list;
	}

	//
	// WebView で url を読む前に、有効ドメインなら API クッキーを設定する
	//
	public static void setupCookie(String url) {
		Uri cookie_url = Uri.parse(url);
		String cookie_domain = cookie_url.getHost();
		CookieManager cookie_manager = CookieManager.getInstance();
		cookie_manager.setAcceptCookie(true);
		// file: などホストの無い URL には設定しない
		if (cookie_domain != null) {
			for (String enable_domain : cookie_enable_domain) {
				if (cookie_domain.indexOf(enable_domain) == -1) {
					continue;
				}
				String host = cookie_url.getScheme() + "://" + enable_domain;
				for (Cookie cookie : makeApiCookie(host, "/")) {
					String path = cookie.getDomain() + cookie.getPath();
					log.i("cookie path=" + path + " name=" + cookie.getName());
					cookie_manager.setCookie(path, cookie.getName() + "=" + cookie.getValue());
				}
				break;
			}
		}
		// flush persists the cookies, including when no domain matched.
		cookie_manager.flush();
	}

	//
	// コンテンツ内のリンクの振り分け（ContentsActivity と XWalkActivity）
	// return: アプリで処理したら true（Web ビューでは読み込まない）
	//
	public static boolean openContents(Activity activity, Uri uri, final OpenContentsCallback callback) {
		String scheme = uri.getScheme();
		// A URL without a scheme is left for the WebView to load.
		if (scheme == null) return false;
		String host = uri.getHost();

		if (scheme.equals("http") || scheme.equals("https")) {
			// _zkext_=1 は外部ブラウザで開く（MyApplication.dispContents が処理する）
			if ("1".equals(uri.getQueryParameter("_zkext_"))) {
				CONTENTS_DATA data = new CONTENTS_DATA();
				data.type = "webcontents";
				data.url = uri.toString();
				MyApplication.dispContents(activity, data);
				return true;
			}
			// Other http and https links load in the WebView.
			return false;
		}
		// These schemes are also left to the WebView.
		if (scheme.equals("file") || scheme.equals("javascript") || scheme.equals("data") || scheme.equals("about")) {
			return false;
		}

		if (scheme.equals("zeekwatmm")) {
			// Account.login で開いたログインページからの戻り
			if (Account.inLoginProgress() && "login".equals(host)) {
				Account.onResultLogin(uri);
				activity.finish();
				return true;
			}
			if ("restore_storage".equals(host)) {
				callback.restoreStorage(uri);
				return true;
			}
			if ("backup_storage".equals(host)) {
				callback.backupStorage(uri);
				return true;
			}
			// Any other zeekwatmm link is passed to the top page's showUrlScheme through
			// MainTabActivity.tabActivity.
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			MainTabActivity.tabActivity.getTopPageActivity().showUrlScheme(intent);
			return true;
		}

		if (scheme.equals("share")) {
			// share://<type>?txt=&url=&tag=
			final String share_type = host != null ? host : "";
			final String share_url = uri.toString();
			ShareMenu share = ShareMenu.makeShare(uri, share_type);
			share.setOnIntentSelectedListener(new ShareMenu.OnIntentSelectedListener() {
				@Override
				public void onSelected(String name) {
					// share_finish is called when a share target is picked.
					callback.share_finish(share_type, share_url);
				}
			});
			share.show(activity);
			return true;
		}

		// mailto, tel などは他のアプリで開く
		try {
			// When no app can handle the link, the exception is only printed. true is still
			// returned, so the WebView does not try to load the link.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		return true;
	}

	static class ContentsClient extends WebClient {

		ContentsClient(ContentsActivity parent) {
			super(parent);
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String url) {
			// The client's parent activity is cast to reach its private storage and share methods.
			final ContentsActivity activity = (ContentsActivity)_this;
			OpenContentsCallback cb = new OpenContentsCallback() {
				@Override
				public void load(String url) {
					view.loadUrl(url);
				}
				@Override
				public void share_finish(String share_type, String share_url) {
					activity.share_finish(share_type, share_url);
				}
				@Override
				public void restoreStorage(Uri url) {
					activity.restoreStorage(url);
				}
				@Override
				public void backupStorage(Uri url) {
					activity.backupStorage(url);
				}
			};
			if (openContents(activity, Uri.parse(url), cb)) {
				return true;
			}
			// Links that openContents did not handle fall back to WebViewActivity's own client.
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
