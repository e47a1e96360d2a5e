package com.renvimex.walkertouch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Holds one share request; setters must be called before show(), since shareUrl reads the fields
 * only at that moment.
 */
public class ShareMenu {
	/**
	 * When true, a missing target app triggers a confirm dialog before the store page opens; when
	 * false, the store page opens directly.
	 */
	private static boolean ENABLE_STORE_DIALOG = true;
	/**
	 * When true, the image is copied to the external cache directory before sharing; when false,
	 * the given path is shared as is.
	 */
	private static boolean IMAGE_FILE_COPY = true;
	
	/**
	 * Receives the package name of the activity that was started, both on a direct launch and on a
	 * pick from the chooser list.
	 */
	public interface OnIntentSelectedListener {
		public void onSelected(String packageName);
	}
	
	/**
	 * Maps a share type key to a display label; an unknown or null type gives "Select", since
	 * every check calls equals on the constant rather than on the argument.
	 */
	public static String typeToLabel(String type) {
		if (TYPE_TWITTER.equals(type)) {
			return "Twitter";
		}
		else if (TYPE_FACEBOOK.equals(type)) {
			return "Facebook";
		}
		else if (TYPE_GOOGLEPLUS.equals(type)) {
			return "Google+";
		}
		else if (TYPE_MAIL.equals(type)) {
			return "Mail";
		}
		else if (TYPE_LINE.equals(type)) {
			return "LINE";
		}
		else if ("instagram".equals(type)) {
			return "Instagram";
		}
		else if ("mixi".equals(type)) {
			return "mixi";
		}
		else {
			return "Select";
		}
	}

	/**
	 * Matches by substring and in this fixed order, so the first constant found anywhere in the
	 * name wins; for example "jp.mixi.android" contains MIXI_PACKAGE and gives "mixi", and a name
	 * matching nothing gives "Other".
	 */
	public static String packageToLabel(String pkg) {
		if (pkg == null) {
			return null;
		}
		if (pkg.indexOf(TWITTER_PACKAGE) != -1) {
			return "Twitter";
		}
		else if (pkg.indexOf(FACEBOOK_PACKAGE) != -1) {
			return "Facebook";
		}
		else if (pkg.indexOf(GOOGLE_PACKAGE) != -1) {
			return "Google+";
		}
		else if (pkg.indexOf(LINE_PACKAGE) != -1) {
			return "LINE";
		}
		else if (pkg.indexOf(MAIL_PACKAGE) != -1) {
			return "Mail";
		}
		else if (pkg.indexOf(GMAIL_PACKAGE) != -1) {
			return "GMail";
		}
		else if (pkg.indexOf(INSTAGRAM_PACKAGE) != -1) {
			return "Instagram";
		}
		else if (pkg.indexOf(MIXI_PACKAGE) != -1) {
			return "mixi";
		}
		else {
			return "Other";
		}
	}
	
	public static final String TYPE_TWITTER = "twitter";
	public static final String TYPE_FACEBOOK = "facebook";
	public static final String TYPE_GOOGLEPLUS = "googleplus";
	public static final String TYPE_MAIL = "mail";
	public static final String TYPE_LINE = "line";
	
	public static final String TWITTER_PACKAGE = "com.twitter.android";
	public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
	public static final String GOOGLE_PACKAGE = "com.google.android.apps.plus";
	public static final String GMAIL_PACKAGE = "com.google.android.gm";
	public static final String MAIL_PACKAGE = "com.android.email";
	public static final String LINE_PACKAGE = "jp.naver.line.android";
	public static final String INSTAGRAM_PACKAGE = "com.instagram.android";
	public static final String MIXI_PACKAGE = "jp.mixi";
	
	/**
	 * Packages whose share text is also put on the clipboard by startPackage before launch;
	 * entries are matched by substring.
	 */
	private static final String[] _clip_copy_packages = new String[]{
		FACEBOOK_PACKAGE,
		};
	
	private String _action = null;
	private String _text, _url, _tag, _imagePath, _package;
	private Integer _request_code = null;
	private boolean _mailMode = false;
	private Runnable _closeTask = null;
	private OnIntentSelectedListener _selectedListener = null;
	private boolean imageMode = false;
	private Uri _web_share = null;
	/**
	 * Default subject, read from app resources when the instance is created; setTitle replaces it.
	 */
	private String _title = C.app.getString(R.string.app_share_title);
	
	/**
	 * Reads the txt, url and tag query parameters, the same keys makeUri writes; a missing key
	 * leaves its field null.
	 */
	public ShareMenu(Uri uri) {
		_text = uri.getQueryParameter("txt");
		_url = uri.getQueryParameter("url");
		_tag = uri.getQueryParameter("tag");
		_imagePath = null;
		_package = null;
		_request_code = null;
	}
	
	public ShareMenu(String text, String url, String tag, String imagePath) {
		_text = text;
		_url = url;
		_tag = tag;
		_imagePath = imagePath;
		_package = null;
		_request_code = null;
	}
	
	public void setImagePath(String imagePath) {
		_imagePath = imagePath;
		imageMode = true;
	}
	
	/**
	 * Stores the URL that shareUrl opens when the target package has no matching activity and
	 * ENABLE_SHARE_MODE is non-zero.
	 */
	public void setWebShare(Uri exURL, boolean enabled) {
		_web_share = exURL;
	}
	
	public void setOnIntentSelectedListener(OnIntentSelectedListener l) {
		_selectedListener = l;
	}

	public void setCloseTask(Runnable r) {
		_closeTask = r;
	}

	/**
	 * A non-null package makes shareUrl try a direct launch instead of showing the chooser list.
	 */
	public void setPackage(String str) {
		_package = str;
	}

	public void setTitle(String s) {
		_title = s;
	}
	
	public void setMailMode(boolean enabled) {
		_mailMode = enabled;
	}
	
	public void setRequestCode(int requestCode) {
		_request_code = requestCode;
	}
	
	/**
	 * Returns true when an activity was started or the chooser was shown, false when the image
	 * copy failed or a web or store fallback was taken.
	 */
	public boolean show(Activity activity) {
		return shareUrl(activity, _title, _text, _url, _imagePath);
	}
	
	/**
	 * Same as shareUrl but always uses the resource default title instead of _title.
	 */
	private boolean shareUrl2(Activity activity, String message, String url, String imagePath) {
		return shareUrl(activity, C.app.getString(R.string.app_share_title), message, url, imagePath);
	}
	
	/**
	 * Builds an intent with _action when set, otherwise ACTION_SEND, adds subject, text and image
	 * stream, picks a MIME type, then either launches the target package, falls back to a web or
	 * store page, or shows a chooser dialog.
	 */
	final private boolean shareUrl(final Activity activity, String title, String message, String url, String imagePath) {
		log.i("shareUrl: title="+title);
		log.i("shareUrl: message="+message);
		log.i("shareUrl: url="+url);
		log.i("shareUrl: imagePath="+imagePath);
		log.i("shareUrl: _package="+_package);
		// create Intent
		Intent intent = new Intent(_action != null ? _action : Intent.ACTION_SEND);
		
		// add title string
		if (title != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		
		// add body string
		if (message != null && url != null) {
			intent.putExtra(Intent.EXTRA_TEXT, message + "\n" + url);
		}
		else if (message != null && url == null) {
			intent.putExtra(Intent.EXTRA_TEXT, message);
		}
		else if (message == null && url != null) {
			intent.putExtra(Intent.EXTRA_TEXT, url);
		}
		
		// add attached image path
		String tmp_imagePath = C.app.getExternalCacheDir() + "/" + "share_image.jpg";
		// A fixed file name, so each share overwrites the previous cached image.
		log.i("tmp_imagePath="+tmp_imagePath);
		
		if (imagePath != null) {
			// copy to public folder.
			if (IMAGE_FILE_COPY != false) {
				// Creates the parent folders first so the FileOutputStream below can create the
				// target file.
				C.mkdirsParent(tmp_imagePath);
				File sourceLocation = new File(imagePath);
				File targetLocation = new File(tmp_imagePath);
				try (FileInputStream in  = new FileInputStream(sourceLocation);
					FileOutputStream out = new FileOutputStream(targetLocation)) {
					
					// Copy the bits from input stream to output stream
					FileChannel inChannel  = in.getChannel();
					FileChannel outChannel = out.getChannel();
					// Copies the whole source file through channels in one transfer starting at
					// offset zero.
					inChannel.transferTo(0, inChannel.size(), outChannel);

					inChannel.close();
					outChannel.close();
					in.close();
					out.close();
				}
				catch (java.io.FileNotFoundException e) {
					e.printStackTrace();
					// A missing source or failed copy aborts the share and reports false; no
					// intent is started.
					return false;
				}
				catch (java.io.IOException e) {
					e.printStackTrace();
					return false;
				}
			}
			else {
				tmp_imagePath = imagePath;
			}
			
			// make uri to storage
			Uri uri = null;
			if (Build.VERSION.SDK_INT >= 24) {
		        uri = FileProvider.getUriForFile(activity, "com.zeekwatmm.android.fileprovider", new File(tmp_imagePath));
		        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		    }
		    else {
		    	uri = Uri.fromFile(new File(tmp_imagePath));
		    }
			log.i("URI="+uri.toString());
			intent.putExtra(Intent.EXTRA_STREAM, uri);
		}
		if ((title.length() == 0 && TextUtils.isEmpty(message) && imagePath != null) || imageMode == true) {
			intent.setType("image/*");
		}
		else {
			intent.setType("text/plain");
		}
		// Mail mode overrides the type chosen above so that only handlers of message/rfc822 are
		// listed.
		if (_mailMode) {
			intent.setType("message/rfc822");
		}
		
		// list-up intent
		final ResolveListAdapter adapter = new ResolveListAdapter(activity, intent, null, null);
		
		// to go start-up immediately.
		if (_package != null) {
			// The direct-launch scan runs only when ENABLE_SHAREAPP_NONE is false; otherwise
			// control goes straight to the web or store fallback.
			if (MyApplication.ENABLE_SHAREAPP_NONE == false) {
				int m = adapter.getCount();
				for (int n = 0; n < m; n++) {
					// loop with adapter instead.
					ResolveInfo info = adapter.resolveInfoForPosition(n);
					log.i("package="+info.activityInfo.packageName);
					// Package names must match exactly here, unlike the substring checks used
					// elsewhere in this class.
					if (_package.equals(info.activityInfo.packageName)) {
						Intent intent2 = adapter.intentForPosition(n);
						log.i("intent2="+intent2);
						log.i("getClassName()="+intent2.getComponent().getClassName());
						// Google+ Post-Select
						if (_package.indexOf(GOOGLE_PACKAGE) != -1 && intent2.getComponent().getClassName().indexOf("GatewayActivity") == -1) {
							continue;
						}
						// Twitter Post-Select
						if (_package.indexOf("twitter") != -1 && info.activityInfo.name.indexOf("ComposerActivity") == -1) {
							continue;
						}
						// Line Post-Select
						if (_package.indexOf("jp.naver.line") != -1 && info.activityInfo.name.indexOf("SelectChatActivity") == -1) {
							continue;
						}
						// The first accepted activity is started and the listener told; the close
						// task is not run on this path.
						startPackage(activity, intent2, info);
						if (_selectedListener != null) {
							_selectedListener.onSelected(info.activityInfo.packageName);
						}
						return true;
					}
				}
			}
			// web share
			if (MyApplication.ENABLE_SHARE_MODE != 0 && _web_share != null) {
				// Reached when the target package had no accepted activity or direct launch is
				// off, and the web share URL was set.
				log.i("url="+_web_share.toString());
				// For this URL the title is copied to the clipboard, and a toast is shown.
				if (_web_share.toString().indexOf("plus.google.com") != -1) {
					copyToClipboard(activity, title);
				}
				// Mode 2 opens the URL in an external viewer; any other non-zero mode shows it
				// inside the app through MyApplication.dispContents.
				if (MyApplication.ENABLE_SHARE_MODE == 2) {
					Intent intent2 = new Intent(Intent.ACTION_VIEW, _web_share);
					activity.startActivity(intent2);
				}
				else {
					MyApplication.CONTENTS_DATA data = new MyApplication.CONTENTS_DATA();
					data.url = _web_share.toString();
					data.type = "webcontents";
					MyApplication.dispContents(activity, data);
				}
			}
			else {
			// else goto google play
				final Runnable store_task = new Runnable() {
					@Override
					public void run() {
						// Opens the store page for the missing package, then runs the close task.
						Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + _package));
						activity.startActivity(marketIntent);
						if (_closeTask != null) {
							_closeTask.run();
						}
					}
				};
				// Cancel, back press and the store button each run the close task, either directly
				// or through store_task.
				if (ENABLE_STORE_DIALOG) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(R.string.share_app_message);
					builder.setPositiveButton(R.string.share_app_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (_closeTask != null) {
								_closeTask.run();
							}
						}
					});
					builder.setNegativeButton(R.string.share_app_store, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							store_task.run();
						}
					});
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							if (_closeTask != null) {
								_closeTask.run();
							}
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
				else {
					store_task.run();
				}
			}
			// Every fallback path reports false, meaning no share activity was started.
			return false;
		}
		
		// Create Dialog
		final ListView lv = new ListView(activity);
		lv.setAdapter(adapter);
		// Scrolling cache is off so the list is redrawn directly while scrolling.
		lv.setScrollingCacheEnabled(false);
		// Cancelling the dialog by back press runs the close task; the cancel button has no
		// listener, so it only dismisses.
		final AlertDialog dialog = new AlertDialog.Builder(activity)
			.setTitle(R.string.share_menu_title)
			.setPositiveButton(R.string.share_menu_cancel, null)
			.setView(lv)
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					if (_closeTask != null) {
						_closeTask.run();
					}
				}
			})
			.create();
		dialog.show();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is dismissed first, then the chosen row's explicit intent is started,
				// the listener told and the close task run.
				dialog.dismiss();
				ResolveListAdapter adapter = (ResolveListAdapter)lv.getAdapter();
				ResolveInfo info = adapter.resolveInfoForPosition(position);
				Intent intent = adapter.intentForPosition(position);
				log.i("intent="+intent);
				startPackage(activity, intent, info);
				if (_selectedListener != null) {
					_selectedListener.onSelected(info.activityInfo.packageName);
				}
				if (_closeTask != null) {
					_closeTask.run();
				}
			}
		});
		// True here only means the chooser was shown; the user may still cancel it.
		return true;
	}

	/**
	 * Puts the text on the clipboard under the label "Share Text" and shows a long toast centred
	 * and shifted 80 pixels down.
	 */
	private void copyToClipboard(Activity activity, String message) {
		ClipboardManager cm = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
		C.setTextToClip(cm, "Share Text", message);
		Toast toast = Toast.makeText(activity, R.string.share_menu_facebook_message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 80);
		toast.show();
	}
	
	/**
	 * Adjusts the intent for the chosen package and starts it; a missing activity is caught and
	 * printed, so callers still report success.
	 */
	private void startPackage(final Activity activity, Intent item, ResolveInfo info) {
		String pkgName = info.activityInfo.packageName;
		log.i("startPackage: packageName="+pkgName);
		// set additional text on Twitter
		if (pkgName.contains("twitter")) {
			if (_tag != null && _tag.length() > 0) {
				String str = item.getStringExtra(Intent.EXTRA_TEXT);
				item.putExtra(Intent.EXTRA_TEXT, str + " #" + _tag);
			}
		}
		// copy to clipboard on Facebook
		else {
			// For other packages the text, or the subject when the text is empty, is copied to the
			// clipboard if the package is in _clip_copy_packages.
			String extra_text = item.getStringExtra(Intent.EXTRA_TEXT);
			// get subject when extra_text is empty.
			if (TextUtils.isEmpty(extra_text)) {
				extra_text = item.getStringExtra(Intent.EXTRA_SUBJECT);
			}
			log.i("startPackage: extra_text="+extra_text);
			if (!TextUtils.isEmpty(extra_text)) {
				boolean findedPackage = false;
				if (_clip_copy_packages != null) {
					for (String match : _clip_copy_packages) {
						if (pkgName.contains(match)) {
							findedPackage = true;
							break;
						}
					}
				}
				if (findedPackage == true) {
					copyToClipboard(activity, extra_text);
				}
			}
		}
		
		try {
			if (_request_code != null) {
				activity.startActivity(item);
			}
			else {
				activity.startActivity(item);
			}
		}
		catch (android.content.ActivityNotFoundException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * One chooser row: the resolved activity, its label, an optional second line, an icon loaded
	 * on first display, and an optional intent used instead of the adapter's base intent.
	 */
	@SuppressWarnings("unused")
	private static final class DisplayResolveInfo {
		Drawable displayIcon;
		CharSequence displayLabel;
		CharSequence extendedInfo;
		ResolveInfo ri;
		Intent origIntent;

		DisplayResolveInfo(ResolveInfo pri, CharSequence pLabel,
				CharSequence pInfo, Intent pOrigIntent) {
			ri = pri;
			displayLabel = pLabel;
			extendedInfo = pInfo;
			origIntent = pOrigIntent;
		}
	}

	/**
	 * Lists the activities that can handle the share intent, in the order shown in the chooser and
	 * used for the direct-launch scan.
	 */
	@SuppressWarnings("unused")
	private static final class ResolveListAdapter extends BaseAdapter {
		private final Intent mIntent;
		private final LayoutInflater mInflater;

		PackageManager mPm;
		private List<DisplayResolveInfo> mList = new ArrayList<DisplayResolveInfo>();

		public ResolveListAdapter(Context context, Intent intent,
				Intent[] initialIntents, List<DisplayResolveInfo> rList) {
			// The base intent is a copy without a component, so intentForPosition can set a fresh
			// explicit component on each row's copy.
			mIntent = new Intent(intent);
			mIntent.setComponent(null);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mPm = context.getPackageManager();
			// MATCH_DEFAULT_ONLY limits results to activities that accept the default category, as
			// implicit starts require.
			List<ResolveInfo> mList1 = mPm.queryIntentActivities(intent,
					PackageManager.MATCH_DEFAULT_ONLY);
			if (mList1 != null) {
				// remove different priority.
				int size = mList1.size();
				if (size > 0) {
					ResolveInfo ri1 = mList1.get(0);
					for (int j = 1; j < size; j++) {
						ResolveInfo ri2 = mList1.get(j);
						log.i(ri1.activityInfo.name+"="+ri1.priority+"/"+ri1.isDefault+" vs "+ri2.activityInfo.name+"="+ri2.priority+"/"+ri2.isDefault);
						// Only the leading run that matches the first entry's priority and
						// isDefault is kept; at the first mismatch every later entry is removed,
						// for example priorities 0,0,-1,0 leave two entries.
						if (ri1.priority != ri2.priority || ri1.isDefault != ri2.isDefault) {
							while (j < size) {
								mList1.remove(j);
								size--;
							}
						}
					}
					// second. sort.
					size = mList1.size();
					// Sorting by display name puts equal labels next to each other, which the
					// grouping loop below relies on.
					if (size > 1) {
						Collections.sort(mList1, new ResolveInfo.DisplayNameComparator(mPm));
					}
					mList = new ArrayList<DisplayResolveInfo>();
					// Extra intents, when given, are resolved to their activities and listed ahead
					// of the queried ones; unresolvable or null ones are skipped, and labeled
					// intents supply their own label and icon.
					if (initialIntents != null) {
						for (int i = 0; i < initialIntents.length; i++) {
							Intent ii = initialIntents[i];
							if (ii == null) {
								continue;
							}
							ActivityInfo ai = ii.resolveActivityInfo(mPm, 0);
							if (ai == null) {
								continue;
							}
							ResolveInfo ri = new ResolveInfo();
							ri.activityInfo = ai;
							if (ii instanceof LabeledIntent) {
								LabeledIntent li = (LabeledIntent) ii;
								ri.resolvePackageName = li.getSourcePackage();
								ri.labelRes = li.getLabelResource();
								ri.nonLocalizedLabel = li.getNonLocalizedLabel();
								ri.icon = li.getIconResource();
							}
							mList.add(new DisplayResolveInfo(ri, ri.loadLabel(mPm), null, ii));
						}
					}
					// Walks the sorted list and sends each run of equal labels to processGroup; a
					// null label falls back to the package name.
					ResolveInfo ro = mList1.get(0);
					CharSequence ll = ro.loadLabel(mPm);
					int start = 0;
					for (int j = 1; j < size; j++) {
						if (ll == null) {
							ll = ro.activityInfo.packageName;
						}
						ResolveInfo ri = mList1.get(j);
						CharSequence label = ri.loadLabel(mPm);
						if (label == null) {
							label = ri.activityInfo.packageName;
						}
						if (!label.equals(ll)) {
							processGroup(mList1, start, (j - 1), ro, ll);
							ro = ri;
							ll = label;
							start = j;
						}
					}
					// Flushes the last run, which the loop never closes itself.
					processGroup(mList1, start, (size - 1), ro, ll);
				}
			}
			// Each call moves its first match to index 0, so the last call ends on top; with all
			// present the order is mixi, Instagram, Facebook, Twitter, Google+, LINE, Gmail, mail,
			// then the rest.
			bringTop(mList, MAIL_PACKAGE);
			bringTop(mList, GMAIL_PACKAGE);
			bringTop(mList, LINE_PACKAGE);
			bringTop(mList, GOOGLE_PACKAGE);
			bringTop(mList, TWITTER_PACKAGE);
			bringTop(mList, FACEBOOK_PACKAGE);
			bringTop(mList, INSTAGRAM_PACKAGE);
			bringTop(mList, MIXI_PACKAGE);
			// set initial info.
			if (rList != null) {
				// Rows passed in are inserted ahead of everything, including the moved packages.
				mList.addAll(0, rList);
			}
		}
		
		/**
		 * Moves only the first entry whose package name contains packageName and reports whether
		 * one was found.
		 */
		private boolean bringTop(List<DisplayResolveInfo> list, String packageName) {
			int size = list.size();
			for (int j = 0; j < size; j++) {
				DisplayResolveInfo info = list.get(j);
				if (info.ri.activityInfo.packageName.indexOf(packageName) != -1) {
					list.remove(info);
					list.add(0, info);
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Adds the rows start to end inclusive that share label ll, adding a second line to tell
		 * them apart when there is more than one.
		 */
		private void processGroup(List<ResolveInfo> rList, int start, int end,
				ResolveInfo ro, CharSequence ll) {
			if ((end - start + 1) == 1) {
				mList.add(new DisplayResolveInfo(ro, ll, null, null));
				return;
			}

			// The second line is the application label when all labels in the group are non-null
			// and distinct; otherwise the package name is used, as with two apps both labeled
			// "Share".
			boolean usePkgName = false;
			CharSequence startApplicationLabel = null;
			startApplicationLabel = ro.activityInfo.applicationInfo
					.loadLabel(mPm);
			if (startApplicationLabel == null) {
				usePkgName = true;
			}
			if (!usePkgName) {
				HashSet<CharSequence> duplicateLabels = new HashSet<CharSequence>();
				duplicateLabels.add(startApplicationLabel);
				for (int j = start + 1; j <= end; j++) {
					ResolveInfo jRi = rList.get(j);
					CharSequence jApplicationLabel = jRi.activityInfo.applicationInfo
							.loadLabel(mPm);
					if (jApplicationLabel == null
							|| duplicateLabels.contains(jApplicationLabel)) {
						usePkgName = true;
						break;
					}
					duplicateLabels.add(jApplicationLabel);
				}
				duplicateLabels.clear();
			}
			for (int k = start; k <= end; k++) {
				ResolveInfo add = rList.get(k);
				if (usePkgName) {
					DisplayResolveInfo info = new DisplayResolveInfo(add, ll,
							add.activityInfo.packageName, null);
					mList.add(info);
				} else {
					DisplayResolveInfo info = new DisplayResolveInfo(add, ll,
							add.activityInfo.applicationInfo.loadLabel(mPm),
							null);
					mList.add(info);
				}
			}
		}

		/**
		 * Returns the resolved activity for a row; the position must be below getCount().
		 */
		@SuppressWarnings("unused")
		public ResolveInfo resolveInfoForPosition(int position) {
			if (mList == null) {
				return null;
			}
			return mList.get(position).ri;
		}

		@SuppressWarnings("unused")
		public Intent intentForPosition(int position) {
			if (mList == null) {
				return null;
			}

			DisplayResolveInfo dri = mList.get(position);

			// The copy carries the row's own intent or the base intent, and the component set
			// below makes it start only that activity.
			Intent intent = new Intent(dri.origIntent != null ? dri.origIntent
					: mIntent);
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT
					| Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
			ActivityInfo ai = dri.ri.activityInfo;
			intent.setComponent(new ComponentName(
					ai.applicationInfo.packageName, ai.name));
			return intent;
		}

		@Override
		public int getCount() {
			return mList != null ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed position, not a row object; click handling reads rows through
			// resolveInfoForPosition and intentForPosition.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// Reuses a recycled row view when offered, inflating resolve_list_item only when none
			// is given.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.resolve_list_item, parent,
						false);
			} else {
				view = convertView;
			}
			bindView(view, mList.get(position));
			return view;
		}

		/**
		 * The second line is hidden when a row has no extended info; the icon is loaded once and
		 * cached on the row object, and text is always black.
		 */
		private final void bindView(View view, DisplayResolveInfo info) {
			TextView text1 = (TextView) view.findViewById(R.id.text1);
			TextView text2 = (TextView) view.findViewById(R.id.text2);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			text1.setText(info.displayLabel);
			if (info.extendedInfo != null) {
				text2.setVisibility(View.VISIBLE);
				text2.setText(info.extendedInfo);
			} else {
				text2.setVisibility(View.GONE);
			}
			if (info.displayIcon == null) {
				info.displayIcon = info.ri.loadIcon(mPm);
			}
			text1.setTextColor(Color.BLACK);
			text2.setTextColor(Color.BLACK);
			icon.setImageDrawable(info.displayIcon);
		}
	}

	public static ShareMenu makeShare(Uri uri, String type) {
		ShareMenu share = new ShareMenu(uri);
		// get parameters from URI
		String msg = uri.getQueryParameter("txt");
		String url = uri.getQueryParameter("url");
		String tag = uri.getQueryParameter("tag");
		if (TYPE_TWITTER.equals(type)) {
			share.setPackage(TWITTER_PACKAGE);
			// web-Intent-share
			String exURL = "https://twitter.com/intent/tweet?text=" + Uri.encode(msg + " " + url);
			String sns = "&sns=tw";
			share.setWebShare(Uri.parse(exURL + sns), false);
		}
		else if (TYPE_FACEBOOK.equals(type)) {
			share.setPackage(FACEBOOK_PACKAGE);
			// web-Intent-share
			String exURL = "https://m.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID" +
					"&caption=" + Uri.encode(msg);
			// The caption, link and name are encoded from msg, url and tag; the other parameters
			// are fixed values.
			exURL += "&display=touch";
			exURL += "&e2e=%7B%7D";
			exURL += "&link=" + Uri.encode(url);
			exURL += "&locale=ja_JP";
			exURL += "&name=" + Uri.encode(tag);
			exURL += "&next=http%3A%2F%2Fstatic.ak.facebook.com%2Fconnect%2Fxd_arbiter%2F63KoCqPoniC.js%3Fversion%3D40%23cb%3Df1928e35633ec2c%26domain%3Dnews-site.example%26origin%3Dhttp%253A%252F%252Fnews-site.example%252Ff23a1c8661e4af6%26relation%3Dopener%26frame%3Df8943bf018255%26result%3D%2522xxRESULTTOKENxx%2522";
			exURL += "&picture=http%3A%2F%2Fnews-site.example%2Fimg%2Fc07news%2Fs01clinic%2F07%2Fcl007_main.jpg";
			exURL += "&sdk=joey";
			share.setWebShare(Uri.parse(exURL), false);
		}
		else if (TYPE_GOOGLEPLUS.equals(type)) {
			share.setPackage(GOOGLE_PACKAGE);
			// web-Intent-share
			String exURL = "http://plus.google.com/share?url=" + Uri.encode(url);
			share.setWebShare(Uri.parse(exURL), false);
		}
		else if (TYPE_MAIL.equals(type)) {
			// No package is set, so show() lists only activities that accept message/rfc822.
			share.setMailMode(true);
		}
		else if (TYPE_LINE.equals(type)) {
			// No web share is set, so a missing package leads to the store fallback.
			share.setPackage(LINE_PACKAGE);
		}
		return share;
	}

	public static Uri makeUri(String type, String txt, String url, String tag) {
		String param = "share://";
		if (!TextUtils.isEmpty(type)) {
			param += type;
		}
		// make argument data
		ArrayList<String> texts = new ArrayList<String>();
		if (!TextUtils.isEmpty(txt)) {
			texts.add("txt=" + Uri.encode(txt));
		}
		if (!TextUtils.isEmpty(url)) {
			texts.add("url=" + Uri.encode(url));
		}
		if (!TextUtils.isEmpty(tag)) {
			texts.add("tag=" + Uri.encode(tag));
		}
		String arg_str = TextUtils.join("&", texts.toArray(new String[0]));
		if (!TextUtils.isEmpty(arg_str)) {
			param += "?" + arg_str;
		}
		return Uri.parse(param);
	}
}
