package com.renvimex.walkertouch;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class TopPageActivity extends ActivityGroup implements MainTabActivity.TabCallback, AnimationListener {

	private class TwitterData {
		private boolean officialDispFlag;
		private String officailSearchWord;
		private boolean commonDispFlag;
		private String commonHashTag;
	}

	private class ParameterData {
		private String type;
		private ArrayList<ParamData> paramList;
	}

	private class DetailImageData {
		private String url;
		private String caption;
	}

	private class RemarksCustomData {
		private ArrayList<RemarksCustomItem> dataList;
	}

	private class RemarksData {
		private String imageUrl;
		private String name;
		private String text;
	}

	private class AddInfoData {
		private String type;
		private int color;
		private String name;
		private String packageName;
		private String iconUrl;
		private String urlScheme;
		private ArrayList<DetailInfoData> detailInfoList = null;
		private ArrayList<DetailImageData> imageList = null;
		private String targetUrl;
		private String text;
		private String videoUrl;
		private String pictureName;
		private String pictureUrl;
		private SpotData.SpotParseData spotData = null;
		private String itemId;
		private String article_id;
		private String article_category;
		private String article_target;
		private String article_param_name;
		private String article_param_value;
	}

	private class CategoryDetailWeatherData {
		private String title;
		private WeatherManager.WeatherItem item = new WeatherManager.WeatherItem();
	}

	public class CategoryDetailItem {
		private String type = null;
		private String layout = null;
		private String name = null;
		private String text = null;
		private String imageUrl = null;
		private String imageWidth = null;
		private String imageHeight = null;
		private String homepageUrl = null;
		private RemarksData remarksData = null;
		private RemarksCustomData remarksCustomData = null;
		private SpotData.SpotParseData spotData = null;
		private TwitterData twitterData = null;
		private ArrayList<ParameterData> parameterList = null;
		private ArrayList<DetailImageData> imageList = null;
		private ArrayList<CategoryDetailWeatherData> weatherList = null;
		private ArrayList<AddInfoData> addInfoList = null;
		private SpotData.DetailCommonData spotDetailData = null;
	}

	private class CategorySearchItem {
		protected String contentId;
		protected String name;
		protected String text;
		protected String target;
		protected String target_url;
		protected String imageUrl;
		protected String categoryId;
		protected String paramName;
		protected String paramValue;
		protected TextHeadData textHeadData;
		private String specialSpotId;
		private String tourId;
		private String calendarId;
		private TwitterData twitterData = null;
		private boolean specialSpotFlag = false;
		private boolean tourFlag = false;
		private boolean calendarFlag = false;
		protected String specilaEventId;
		protected String referrer;

		/**
		 * Returns a fragment starting with "&", so it must follow a URL that already has a query;
		 * an empty or null referrer, or an encoding failure, yields "".
		 */
		protected String getReferrer() {
			if (!TextUtils.isEmpty(referrer)) {
				try {
					return "&referrer=" + URLEncoder.encode(referrer, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			return "";
		}
	}

	private static class CategorySearchData {
		protected ArrayList<CustomTagData> tagList = null;
		private boolean rankingFlag = false;
		private boolean genreDispFlag = false;
		protected BannerData bannerData = null;
		protected String topImageUrl = null;
		protected int topImageWidth = 0;
		protected int topImageHeight = 0;
		protected String listDescription;
		protected String sortText;
		private ArrayList<CategorySearchItem> itemList = new ArrayList<CategorySearchItem>();

	}

	private static class CustomSearchData extends CategorySearchData {
		private String itemId;
		/**
		 * This list hides the inherited itemList of the same name; code typed as
		 * CategorySearchData still sees the superclass list, which stays separate.
		 */
		private ArrayList<CustomSearchItem> itemList = new ArrayList<CustomSearchItem>();

		private CustomSearchData() {
			super();
		}
	}

	private class CustomSearchItem extends CategorySearchItem {
		private int themeColor;
		private String lockFlag;
		private String sealImageUrl = null;
		private String dispName;
		private String dispSubName;
		private ArrayList<ParameterData> parameterList = null;

		private CustomSearchItem() {
			super();
		}
	}

	/**
	 * Draws a 2 px border around every cell of a splitColumn by splitLine grid.
	 */
	private static class SplitLineView extends View {
		private Paint _paint;
		private int _splitColumn;
		private int _splitLine;

		public SplitLineView(final Context context, final int splitColumn,
				final int splitLine, final int color) {
			super(context);

			_paint = new Paint();
			_paint.setColor(color);
			_paint.setStrokeWidth(2.0f);

			_splitColumn = splitColumn;
			_splitLine = splitLine;
		}

		@Override
		public void onDraw(final Canvas canvas) {
			super.onDraw(canvas);

			// Integer division: with width 301 and 3 columns each cell is 100 wide and the last
			// pixel column gets no line. Both counts must be at least 1, or this throws
			// ArithmeticException.
			final int columnWidth = getWidth() / _splitColumn;
			final int lineHeight = getHeight() / _splitLine;

			// Each cell gets its own left and right edge, the right one at the cell width minus 1
			// so it stays inside the cell.
			for (int i = 0; i < _splitColumn; ++i) {
				canvas.drawLine(i * columnWidth, 0, i * columnWidth, getHeight()
						- 1, _paint);
				canvas.drawLine(i * columnWidth + columnWidth - 1, 0, i
						* columnWidth + columnWidth - 1, getHeight() - 1,
						_paint);
			}

			for (int i = 0; i < _splitLine; ++i) {
				canvas.drawLine(0, i * lineHeight, getWidth() - 1, i
						* lineHeight, _paint);
				canvas.drawLine(0, i * lineHeight + lineHeight - 1,
						getWidth() - 1, i * lineHeight + lineHeight - 1,
						_paint);
			}
		}
	}

	/**
	 * Image split into a splitColumn by splitLine grid whose cells can be blanked one by one with
	 * setChecked.
	 */
	private static class ClippingImageView extends AsyncImageView {
		private int _splitColumn;
		private int _splitLine;
		private ArrayList<Integer> _checkedIndex = new ArrayList<Integer>();

		public ClippingImageView(final Context context, final int splitColumn,
				final int splitLine) {
			super(context);

			_splitColumn = splitColumn;
			_splitLine = splitLine;
		}

		public void setChecked(final int idx) {
			// A repeated index is ignored, so each cell is listed at most once.
			if (_checkedIndex.indexOf(idx) != -1) {
				return;
			}
			_checkedIndex.add(idx);
		}

		@Override
		public void onDraw(final Canvas canvas) {
			final int columnWidth = getWidth() / _splitColumn;
			final int lineHeight = getHeight() / _splitLine;

			// Cells are numbered row by row: with 3 columns, index 4 is column 1 of row 1. The
			// image is drawn once per unchecked cell, clipped to it, so checked cells stay empty
			// and a fully checked grid draws nothing.
			for (int i = 0; i < _splitColumn * _splitLine; ++i) {
				if (_checkedIndex.indexOf(i) != -1) {
					continue;
				}
				final int x = i % _splitColumn * columnWidth;
				final int y = i / _splitColumn * lineHeight;

				canvas.save();
				canvas.clipRect(x, y, x + columnWidth, y + lineHeight);
				super.onDraw(canvas);
				canvas.restore();
			}
		}

	}

	/** アクティベート用アニメーション */
	static class ActivationAnim {
		String _text;
		boolean _isCamera = false;
		View _contentView;
		Activity _activity;
		TextView _activation_logoView = null;
		View _activation_backView = null;
		Runnable _finishTask;

		/**
		 * contentView must be a RelativeLayout, since start casts it. The dim layer is skipped
		 * when isCamera is true, and finishTask runs once everything is removed.
		 */
		public ActivationAnim(final Activity activity, final View contentView,
				final boolean isCamera, final String text, final Runnable finishTask) {
			_activity = activity;
			_contentView = contentView;
			_isCamera = isCamera;
			_finishTask = finishTask;
			_text = text;
		}

		void start() {
			final RelativeLayout contentView = (RelativeLayout) _contentView;

			if (!_isCamera) {
				_activation_backView = new View(_activity);
				_activation_backView.setBackgroundColor(Color.argb(0xC0, 0x00,
						0x00, 0x00));
				// 背面へのタッチを遮る
				_activation_backView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});

				final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				contentView.addView(_activation_backView, params);
			}
			// ロゴ
			_activation_logoView = new TextView(_activity);
			try {
				// Scales 256 px from a 1080-wide screen, then halves it: a 1080-wide device gets
				// 128 px.
				final int textSize = (int) (C.DEVICE_WIDTH * 256.0f / 1080.0f);
				_activation_logoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 0.5f);
				_activation_logoView.setTextColor(Color.WHITE);
				_activation_logoView.setText(_text);
				_activation_logoView.setGravity(Gravity.CENTER);
				_activation_logoView.setPadding(0, 0, 0, 0);
				_activation_logoView.setIncludeFontPadding(false);
			} catch ( OutOfMemoryError e ) {
				// メモリーエラー
				if ( _activation_backView != null ) {
					contentView.removeView(_activation_backView);
				}
				_activation_logoView = null;
				_finishTask.run();
				return;
			}

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// -1 is RelativeLayout.TRUE, which turns the centering rule on.
			params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			contentView.addView(_activation_logoView, params);

			final AlphaAnimation aa1 = new AlphaAnimation(0.0f, 1.0f);
			final ScaleAnimation sa1 = new ScaleAnimation(3.0f, 0.8f, 3.0f,
					0.8f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);

			final AnimationSet as1 = new AnimationSet(true);
			// Logo and dim layer both fade in from 500 ms to 900 ms; the logo shrinks from 3x to
			// 0.8x over the same span.
			as1.setStartOffset(500);
			as1.setDuration(400);
			as1.setFillAfter(true);
			as1.addAnimation(aa1);
			as1.addAnimation(sa1);
			as1.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The next step is posted rather than started inside onAnimationEnd, so it
					// begins after this callback returns.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							anim2();
						}
					}, 0);
				}
			});
			_activation_logoView.startAnimation(as1);

			if (!_isCamera) {
				AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
				aa.setStartOffset(500);
				aa.setDuration(400);
				_activation_backView.startAnimation(aa);
			}

			final int kirwScaledWidth = (int) C.fhdScale(1080);
			final int kirwScaledHeight = (int) C.fhdScale(256);
			final int kiraScaledWidth = (int) C.iosScale(32.0f * 2);
			final int kiraScaledHeight = (int) C.iosScale(48.0f * 2);
			final int centerX = (int) (C.DEVICE_WIDTH * 0.5f);
			final int centerY = (int) (C.DEVICE_HEIGHT * 0.5f);
			// The first sparkle starts at 800 ms; each later one starts 10 to 29 ms after the one
			// before, so the last of the 20 starts between 190 and 551 ms after the first.
			int delayTime = 800;
			for (int i = 0; i < 20; ++i) {
				final ImageView im = new ImageView(_activity);
				im.setImageResource(R.drawable.kira);
				params = new RelativeLayout.LayoutParams(kiraScaledWidth,
						kiraScaledHeight);
				// Random offset within 40% of the scaled 1080 by 256 area either side of screen
				// centre, minus half the sparkle size so the sparkle is centred on that point.
				params.leftMargin = (int) ((int) ((Math.random() - 0.5)
						* kirwScaledWidth * 0.8f)
						+ centerX - kiraScaledWidth * 0.5f);
				params.topMargin = (int) ((int) ((Math.random() - 0.5)
						* kirwScaledHeight * 0.8f)
						+ centerY - kiraScaledHeight * 0.5f);
				contentView.addView(im, params);

				final AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
				aa.setStartOffset(delayTime);
				aa.setDuration(300);
				aa.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The finished fade-in is cleared before the fade-out starts on the same
						// view.
						im.setAnimation(null);
						AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
						aa.setStartOffset(100);
						aa.setDuration(300);
						// fillAfter keeps the sparkle transparent until it is hidden below.
						aa.setFillAfter(true);
						aa.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								im.setAnimation(null);
								im.setVisibility(View.INVISIBLE);

								// Removal is posted instead of being done inside the animation
								// callback of the view being removed.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										C.removeFromParent(im);
									}
								}, 10);
							}
						});
						im.startAnimation(aa);
					}
				});
				im.startAnimation(aa);

				delayTime += (int) (Math.random() * 20) + 10;
			}
		}

		/**
		 * Second logo step: grows from 0.8x back to full size over 300 ms.
		 */
		private void anim2() {
			final ScaleAnimation sa1 = new ScaleAnimation(0.8f, 1.0f, 0.8f,
					1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			sa1.setDuration(300);
			sa1.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							anim3();
						}
					}, 0);
				}
			});
			_activation_logoView.startAnimation(sa1);
		}

		/**
		 * Final step: after 400 ms the dim layer and logo fade out together over 400 ms. Only the
		 * logo's animation has a listener, so cleanup for both depends on it.
		 */
		private void anim3() {
			if (!_isCamera) {
				AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
				aa.setStartOffset(400);
				aa.setDuration(400);
				_activation_backView.startAnimation(aa);
			}

			final AlphaAnimation aa2 = new AlphaAnimation(1.0f, 0.0f);
			aa2.setStartOffset(400);
			aa2.setDuration(400);
			aa2.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(final Animation animation) {
				}

				@Override
				public void onAnimationRepeat(final Animation animation) {
				}

				@Override
				public void onAnimationEnd(final Animation animation) {
					// The dim layer's fade-out has no fillAfter, so it is hidden here to keep it
					// from reappearing at full opacity; it is null in camera mode.
					if (_activation_backView != null) {
						_activation_backView.setVisibility(View.INVISIBLE);
					}
					_activation_logoView.setVisibility(View.INVISIBLE);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							final RelativeLayout contentView = (RelativeLayout) _contentView;
							if (!_isCamera) {
								contentView.removeView(_activation_backView);
							}
							contentView.removeView(_activation_logoView);

							_activation_backView = null;
							_activation_logoView = null;

							// Runs last, after both views are off the layout and the fields are
							// cleared.
							_finishTask.run();
						}
					}, 10);
				}
			});
			_activation_logoView.startAnimation(aa2);
		}
	}

	private class TheaterDetailView extends LinearLayout {
		private SpotData.DetailCommonData spotData;
		private int themeColor;

		public TheaterDetailView(final Context context,
				final SpotData.DetailCommonData spotData, final int themeColor) {
			super(context);

			this.spotData = spotData;
			this.themeColor = themeColor;
		}

		public void onCreate() {
			this.setOrientation(LinearLayout.VERTICAL);
			this.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			addView(createCaptionFrame("映画館情報", this.themeColor, false, 14));

			final OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag sits on the row built by createCustomListItem, so the clicked view
					// must stay exactly two levels below that row.
					final int position = (Integer) ((ViewGroup) v.getParent()
							.getParent()).getTag();
					log.i("TheaterDetailView onClick " + position);

					// The row tag is an index into spotData.details, so rows skipped for actions 4
					// and 14 leave gaps in the tags but never shift this lookup.
					final SpotData.DetailParseData data = spotData.details[position];

					final PointDetailActivity.DetailData detailData = new PointDetailActivity.DetailData();
					detailData.detail = data;
					Dialog dialog = null;
					log.i("action=" + data.action);
					// Actions without a case here show nothing on click.
					switch (data.action) {
					case 5:
						dialog = PointDetailActivity.makeSpotInfo(TopPageActivity.this, detailData);
						break;
					case 6:
						dialog = PointDetailActivity.makeTheaterFee(TopPageActivity.this, detailData);
						break;
					case 8:
						dialog = PointDetailActivity.makeTheaterAccess(TopPageActivity.this, detailData);
						break;
					case 9:
						dialog = PointDetailActivity.makeAccess(TopPageActivity.this, detailData);
						break;
					case 10:
						dialog = PointDetailActivity.makeTheaterOther(TopPageActivity.this, detailData);
						break;
					case 13:
						try {
							Uri uri = Uri.parse( data.url );
							final Intent intent = new Intent( Intent.ACTION_VIEW, uri );
							startActivity(intent);
						} catch ( ActivityNotFoundException e ) {
							// A URL that no installed app can open shows a short notice instead.
							Toast.makeText( TopPageActivity.this, "ページが開けませんでした", Toast.LENGTH_SHORT ).show();
						}
						break;
					case 15:
						final String appPak = data.node.getPathString("ANDROID_PACKAGE_NAME", "");
						final String appUrl = data.node.getPathString("URL", "");
						// Missing package name or URL entries fall back to "".
						if (MyApplication.applicationCheckPackage(TopPageActivity.this, appPak)) {
							// アプリがインストールされていればURLスキームを叩く
							Uri uri = Uri.parse(appUrl);
							final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						} else {
							// 未インストールであればマーケットへ
							Uri uri = Uri.parse("market://details?id=" + appPak);
							final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						}
						break;
					}
					if (dialog != null) {
						dialog.show();
					}
				}
			};

			for (int i = 0; i < spotData.details.length; ++i) {
				SpotData.DetailParseData data = spotData.details[i];
				// Actions 4 and 14 get no row.
				if ( data.action == 4 || data.action == 14 ) {
					continue;
				}

				// Stays -1 for actions with no icon below.
				int iconId = -1;
				switch (data.action) {
				case 1:
				case 3:
					iconId = R.drawable.a_rep_icpop_02;
					break;
				case 5:
				case 10:
				case 11:
					iconId = R.drawable.a_rep_icpop_02;
					break;
				case 6:
				case 7:
					iconId = R.drawable.a_rep_icpop_09;
					break;
				case 8:
				case 9:
					iconId = R.drawable.a_rep_icpop_10;
					break;
				case 12:
					iconId = R.drawable.a_rep_icpop_04;
					break;
				case 13:
					iconId = R.drawable.a_rep_icpop_03;
					break;
				}

				String requestUrl = data.thumbnailRequest;
				// An empty thumbnail request is passed on as null.
				if (TextUtils.isEmpty(requestUrl)) {
					requestUrl = null;
				}

				final View childView = createCustomListItem(data.title, data.text,
						iconId, listener, requestUrl, this.themeColor);
				// Tag with the array index i, not a count of added rows, because the click handler
				// indexes spotData.details directly.
				childView.setTag(i);
				this.addView(childView);
			}
		}
	}
}
