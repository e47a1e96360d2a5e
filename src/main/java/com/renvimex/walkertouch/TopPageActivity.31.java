package com.renvimex.walkertouch;
import android.app.ActivityGroup;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;

public class TopPageActivity extends ActivityGroup implements MainTabActivity.TabCallback, Animation.AnimationListener
{
	private int width;

	private FrameLayout layout1;

	private Handler handler;
	
	private ScrollView _theater_detail_scroller = null;
	private int _theater_detail_scroll_pos = 0;
	
	private boolean _theater_detail_goto_flag = false;
	private boolean _theater_detail_return_flag = false;

	private class CustomDetailData extends CommonDetailData
	{
		private String backImageUrl;
		private String itemId;
		private int themeColor;
		private CustomDetailImageData mainImageData = null;
		private TitleData titleData = null;
		private ArrayList<CategoryDetailItem> itemList = new ArrayList<CategoryDetailItem>();

		private CustomDetailData()
		{
			super();
		}
	}

	private class TheaterMovieView extends LinearLayout
	{
		private SpotData.DetailCommonData spotData;
		private int themeColor;
		private int themeColor2;
		
		public TheaterMovieView(Context context, SpotData.DetailCommonData spotData, int color)
		{
			super(context);
			this.spotData = spotData;
			themeColor = color;
			
			// Derives a 20% brighter shade for the bars and separators, clamping each channel at
			// 255 and keeping alpha. For example, red 200 becomes 240 and red 230 becomes 255.
			int a = Color.alpha(themeColor);
			int r = (int) (Color.red(themeColor) * 1.20f);
			int g = (int) (Color.green(themeColor) * 1.20f);
			int b = (int) (Color.blue(themeColor) * 1.20f);

			themeColor2 = Color.argb(a, (r > 255 ? 255 : r), (g > 255 ? 255 : g), (b > 255 ? 255 : b));
		}

		public void onCreate()
		{
			setOrientation(LinearLayout.VERTICAL);
			setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
					));
			
			addView(createCaptionFrame("上映中の作品", themeColor, false, 14));

			PointDetailActivity.DetailData data = new PointDetailActivity.DetailData();

			// 映画館情報を取得.
			for (int i=0; i < spotData.details.length; ++i)
			{
				// Only the first detail with action 4 is used. If none has it, only the caption is
				// added below.
				if (spotData.details[i].action == 4) {
					data.detail = spotData.details[i];
					break;
				}
			}
			
			final Context context = getContext();
			
			if (data.detail != null)
			{
				// Each thumbnail takes a third of the device width and keeps a 138:88 shape; for
				// example, 720 gives 240 by 153.
				final int dw = C.DEVICE_WIDTH / 3;
				final int dh = (int)(dw * 88 / 138.0f);
				final int data_count = data.detail.nodes.length;
				
				LinearLayout layout = new LinearLayout(context);
				layout.setBackgroundColor(Color.WHITE);
				
				layout.setOrientation(LinearLayout.VERTICAL);

				for (final XmlNode movie_node : data.detail.nodes)
				{
					final RelativeLayout theaterLayout = new RelativeLayout(context);

					final RelativeLayout sub = new RelativeLayout(context);
					sub.setBackgroundResource(R.drawable.category_back);

					final TextView markView = new TextView(context);
					// Id 200 is what layout2 positions itself below. The tag holds 0 while the
					// schedule is closed and 1 while it is open, and onTouch reads it to choose
					// between opening and closing.
					sub.setId(200);
					sub.setTag(Integer.valueOf(0));
					
					String imgURL = movie_node.getPathString("IMAGE@URL", "");

					AsyncImageView ivPhoto = new AsyncImageView(context);
					// Id 100 anchors markView directly below the thumbnail.
					ivPhoto.setId(100);
					
					ivPhoto.setTouchReload(false);
					if (imgURL != null && imgURL.length() > 0) {
						ivPhoto.requestImageURL(imgURL);
					} else {
						ivPhoto.setImageDrawable(new ColorDrawable(Color.WHITE));
					}
					
					RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(dw, dh);
					rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
					rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
					rllp.leftMargin = 4;
					rllp.topMargin = 4;
					sub.addView(ivPhoto, rllp);
					// p1 sums the fixed heights inside sub, thumbnail plus the bar with its
					// margins, because sub is given that exact height below.
					int p1 = 0 + rllp.height;
					
					TextView titleView = new TextView(context);
					titleView.setText(movie_node.getPathString("@NAME", ""));
					titleView.setTextColor(Color.BLACK);
					titleView.setTextSize(18.0f);

					rllp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, dh);
					rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
					rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
					rllp.rightMargin = 8;
					rllp.leftMargin = dw + 8;
					sub.addView(titleView, rllp);
					
					markView.setText("▼　　上映スケジュール　　▼");
					markView.setId(101);

					markView.setTextSize(20);
					markView.setTextColor(Color.WHITE);
					markView.setBackgroundColor(themeColor2);
					markView.setPadding(0, 0, 0, 0);
					markView.setIncludeFontPadding(false);
					markView.setGravity(Gravity.CENTER);
					{
						final int h = (int)C.dpScale(24);
						
						rllp = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.FILL_PARENT, h);
						rllp.addRule(RelativeLayout.BELOW, 100);
						rllp.topMargin = (int)C.dpScale(8);
						rllp.leftMargin = (int)C.dpScale(8);
						rllp.rightMargin = (int)C.dpScale(8);
						rllp.bottomMargin = (int)C.dpScale(8);
						
						sub.addView(markView, rllp);

						p1 += (rllp.height + rllp.topMargin + rllp.bottomMargin);
					}
					
					rllp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT,
							p1
							);
					rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
					theaterLayout.addView(sub, rllp);
					
					final LinearLayout layout2 = new LinearLayout(context);
					layout2.setId(202);
					layout2.setOrientation(LinearLayout.VERTICAL);

					rllp = new RelativeLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT
							);
					rllp.bottomMargin = 8;
					rllp.addRule(RelativeLayout.BELOW, 200);
					rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
					theaterLayout.addView(layout2, rllp);
					
					layout.addView(theaterLayout,
							new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT
									));
					

					View sep = new View(context);
					sep.setBackgroundColor(themeColor2);
					LinearLayout.LayoutParams lllp = new LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							(int)C.dpScale(2)
							);
					lllp.bottomMargin = (int)C.dpScale(8);
					layout.addView(sep, lllp);
					
					sub.setOnTouchListener(new OnTouchListener()
					{
						Button articleButton;
						Button closeButton;
						WebView webView;
						LinearLayout target = layout2;
						StringBuffer contents = new StringBuffer(1024);
						boolean animFlag = false;
						
						{
							PointDetailActivity.makeMovieTable(contents, movie_node);

							if (data_count == 1)
							{
								// コンテンツが一つのみなら表示をすぐに行う.
								openHtml();
							}
						}

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_UP)
							{
								log.i("onTouch up");

								if (((Integer)sub.getTag()).intValue() == 0) {
									openHtml();
								} else {
									closeHtml();
								}
								
							}
							return true;
						}
						
						private void openHtml()
						{
							// animFlag ignores taps while an open or close animation runs. It is
							// cleared only in onAnimationEnd.
							if (animFlag) {
								return;
							}
							animFlag = true;
							// The tag flips to open before the animation starts, so the next tap
							// closes it even if it lands mid-animation. animFlag then drops that
							// tap.
							sub.setTag(Integer.valueOf(1));
							
							webView = new WebView(context);
							C.setVerticalScrollbarOverlay(webView, true);
							
							webView.setLayoutParams(new LinearLayout.LayoutParams(
									1000,
									2000));
							setHTML2(webView, contents);
							
							{
								ScaleAnimation scale = new ScaleAnimation( 
										1f, 1f,
										0f, 1f);
								scale.setDuration(500);
								scale.setAnimationListener(new Animation.AnimationListener() {
									
									@Override
									public void onAnimationStart(Animation animation) {
									}
									
									@Override
									public void onAnimationRepeat(Animation animation) {
									}
									
									@Override
									public void onAnimationEnd(Animation animation) {
										animFlag = false;
										webView.invalidate();
									}
								});
								
								// The article button appears only when the movie has a category
								// id. That makes the "2" default below unreachable for the
								// category.
								if (movie_node.getPathString("@CATEGORY_ID", "").length() > 0)
								{
									articleButton = new Button(context);
									articleButton.setText("詳細記事を見る");
									articleButton.setTextSize(20);
									articleButton.setTextColor(Color.WHITE);
									articleButton.setBackgroundColor(themeColor2);
									articleButton.setPadding(0, 0, 0, 0);
									articleButton.setIncludeFontPadding(false);
									articleButton.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {

											// Records the scroller and its offset before switching
											// to the article. The two flags mark that this
											// navigation started from the theater list.
											_theater_detail_scroller = categoryCustomDetailScrollView;
											_theater_detail_scroll_pos = _theater_detail_scroller.getScrollY();
											
											showCategoryDetail(movie_node.getPathString("@NAME", "") + "の紹介記事", movie_node.getPathString("@CATEGORY_ID", "2"), movie_node.getPathString("@CONTENT_ID", "1"), true);
											
											_theater_detail_goto_flag = true;
											_theater_detail_return_flag = true;
										}
									});
									int h = (int)C.dpScale(26);
									LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.FILL_PARENT,
											h);
									lllp.topMargin = (int)C.dpScale(8);
									lllp.leftMargin = (int)C.dpScale(8);
									lllp.rightMargin = (int)C.dpScale(8);
									
									target.addView(articleButton, lllp);
								}
								
								target.addView(webView, new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT));
								
								closeButton = new Button(context);
								closeButton.setText("▲　　上映スケジュール　　▲");
								closeButton.setTextSize(20);
								closeButton.setTextColor(Color.WHITE);
								closeButton.setBackgroundColor(themeColor2);
								closeButton.setPadding(0, 0, 0, 0);
								closeButton.setIncludeFontPadding(false);
								closeButton.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										closeHtml();
									}
								});
								{
									int h = (int)C.dpScale(24);
									LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.FILL_PARENT, h);
									lllp.topMargin = (int)C.dpScale(8);
									
									lllp.bottomMargin = (int)C.dpScale(8);
									lllp.leftMargin = (int)C.dpScale(8);
									lllp.rightMargin = (int)C.dpScale(8);
									target.addView(closeButton, lllp);
								}

								markView.setText("▲　　上映スケジュール　　▲");
								
								// setAnimation starts the expand when target is next drawn, which
								// the newly added children bring about.
								target.setAnimation(scale);
							}
							
						}
						
						private void closeHtml()
						{
							if (animFlag) {
								return;
							}
							animFlag = true;
							
							markView.setText("▼　　上映スケジュール　　▼");

							ScaleAnimation scale = new ScaleAnimation( 
									1f, 1f,
									1f, 0f);
							
							scale.setDuration(250);
							scale.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}
								
								@Override
								public void onAnimationRepeat(Animation animation) {
								}
								
								@Override
								public void onAnimationEnd(Animation animation) {
									if (articleButton != null) {
										target.removeView(articleButton);
									}
									
									if (closeButton != null) {
										target.removeView(closeButton);
									}
									target.removeView(webView);
									
									webView = null;
									articleButton = null;
									closeButton = null;

									sub.setTag(Integer.valueOf(0));
									animFlag = false;
								}
							});
							target.startAnimation(scale);
						}
					});

				}

				addView(layout);
				
			}
		}
	}
	
	private CategoryCustomDetailScrollView categoryCustomDetailScrollView;
	private CustomHorizontalScrollView customHorizontalScrollView;
	
	public static class CategoryCustomDetailScrollViewRestoreData
	{
		int scrollY;
		float pow;
	};

	private class CategoryCustomDetailScrollView extends ReloadScrollView
	{
		private FrameLayout commandBar;
		private View commandButton;
		private CustomDetailData data = null;
		private boolean zoomFlag = false;
		private boolean clickZoomFlag = false;
		private View shadow = null;
		private FrameLayout bannerFrame = null;
		private int bannerFrameHeight = 0;
		private boolean scrollFlag = false;
		private int width = 0;
		private int height = 0;
		private float pow = 1.0f;
		private float minPow = 0.5f;
		private float maxPow = 2.0f;
		private float addPow = 0.0f;
		private float touchY = 0.0f;
		private boolean scroll = false;
		private boolean scrollTop = true;
		private boolean imageTouch = false;
		private boolean touchFlag = false;
		private boolean tagDispFlag = false;
		private FrameLayout tagButton = null;
		private HorizontalScrollView tagScrollView = null;
		private LinearLayout tagContainer = null;
		private Handler _handler = new Handler();
		private boolean _restoreMode = false;

		public CategoryCustomDetailScrollView(Context context)
		{
			super(context);
			setEnableReload(false);
		}

		public void slowScrollTo(final int x, final int y, int duration, final Runnable finishTask)
		{
			// The rate advances 0.05 per step, so a full run takes about 20 steps; for example 500
			// ms gives a 25 ms interval. Durations under 20 give 0, and the steps are then posted
			// back to back.
			final int interval = duration / 20;
			Runnable task = new Runnable()
			{
				private float _rate = 0.0f;
				private int _startX = CategoryCustomDetailScrollView.this.getScrollX();
				private int _startY = CategoryCustomDetailScrollView.this.getScrollY();

				@Override
				public void run()
				{
					// Stops once the rate passes 1.0 or the view already sits at the target.
					// finishTask then runs exactly once, on the handler's thread.
					if (!(_rate > 1.0f) && (CategoryCustomDetailScrollView.this.getScrollX() != x
							|| CategoryCustomDetailScrollView.this.getScrollY() != y))
					{
						float f = getEaseInOut(_rate);
						CategoryCustomDetailScrollView.this.smoothScrollTo(
								(int)(_startX + (x - _startX) * f),
								(int)(_startY + (y - _startY) * f));
						_rate += 0.05f;
						_handler.postDelayed(this, interval);
						return;
					}
					if (finishTask != null) {
						finishTask.run();
					}
				}
			};
			_handler.postDelayed(task, 0);
		}

		// Speeds up below 0.2, runs linearly in between and slows down from 0.8.
		private float getEaseInOut(float rate)
		{
			double d = rate;
			if (d < 0.2)
			{
				return (float)(3.125 * d * d);
			}
			double edge = 0.2f;
			double start = (float)(3.125 * edge * edge);
			double linear = (float)(d - 0.2);
			if (d >= 0.8)
			{
				double middle = (float)(start + linear * 1.25);
				double rest = (float)(d - 0.8);
				return (float)(middle - 3.1250000000000004 * rest * rest);
			}
			return (float)(start + linear * 1.25);
		}

		public void setDetailScrollView(int maxHeight, CustomDetailData data)
		{
			height = TopPageActivity.this.customHorizontalScrollView.getLayoutParams().height;
			width = TopPageActivity.this.customHorizontalScrollView.getLayoutParams().width;
			// Zoom is capped so the scaled height never exceeds maxHeight; for example maxHeight
			// 1200 over a height of 600 gives 2.0. A zero height makes this float division yield
			// Infinity, or NaN when maxHeight is also 0, instead of throwing.
			maxPow = (float)maxHeight / height;
			if (pow > maxPow) {
				pow = maxPow;
			}
			drawFunc();
			this.data = data;
		}

		public void setCommandView(View commandButton, FrameLayout commandBar)
		{
			this.commandButton = commandButton;
			this.commandBar = commandBar;
		}

		public void setTagView(FrameLayout tagButton, HorizontalScrollView tagScrollView, LinearLayout tagContainer)
		{
			this.tagButton = tagButton;
			this.tagScrollView = tagScrollView;
			this.tagContainer = tagContainer;
		}

		public void dispCommandBar()
		{
			// Runs only when the button is shown and the bar hidden. The button is hidden at
			// animation end, so repeated calls do nothing while the bar is up.
			if (commandButton.getVisibility() == VISIBLE && commandBar.getVisibility() != VISIBLE)
			{
				commandBar.setVisibility(VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(TopPageActivity.this, R.anim.translate_left_in);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						commandButton.setVisibility(GONE);
					}
				});
				commandBar.startAnimation(animation);
			}
		}

		public void hideCommandBar()
		{
			// This is the reverse of dispCommandBar. The button is shown immediately, but the bar
			// is hidden only after it slides out.
			if (commandButton.getVisibility() != VISIBLE && commandBar.getVisibility() == VISIBLE)
			{
				commandButton.setVisibility(VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(TopPageActivity.this, R.anim.translate_right_out);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						commandBar.setVisibility(GONE);
					}
				});
				commandBar.startAnimation(animation);
			}
		}

		public void dispTag()
		{
			// The tags open once. The flag is set here and nothing in this class clears it, and
			// all three views must have been supplied through setTagView.
			if (!tagDispFlag)
			{
				if (tagButton != null && tagScrollView != null && tagContainer != null)
				{
					tagDispFlag = true;
					tagButton.setVisibility(GONE);
					tagScrollView.setVisibility(VISIBLE);
					Animation animation = AnimationUtils.loadAnimation(TopPageActivity.this, R.anim.overshoot_appear);
					tagContainer.startAnimation(animation);
				}
			}
		}

		/**
		 * Taps toggle the zoom. At maxPow it shrinks to minPow, otherwise it grows to maxPow,
		 * moving 0.3 per posted step. With maxPow 2.0 the shrink goes 1.7, 1.4, 1.1, 0.8, then
		 * clamps to 0.5. clickZoomFlag blocks another tap until the final clamped step.
		 */
		public void clickZoomFunc()
		{
			if (zoomFlag && !clickZoomFlag)
			{
				clickZoomFlag = true;
				// The handler binds to the caller's looper, so every pow change and redraw runs
				// there rather than on the worker thread. This must therefore be called from a
				// looper thread such as the UI thread.
				final Handler handler = new Handler();
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (pow >= maxPow)
						{
							// 縮小.
							Runnable task = new Runnable() {
								@Override
								public void run() {
									pow = pow - 0.3f;
									if (pow > minPow) {
										requestLayout();
										drawFunc();
										handler.post(this);
									} else {
										pow = minPow;
										requestLayout();
										drawFunc();
										clickZoomFlag = false;
									}
								}
							};
							handler.post(task);
						}
						else
						{
							// 拡大.
							Runnable task = new Runnable() {
								@Override
								public void run() {
									pow = pow + 0.3f;
									if (pow < maxPow) {
										requestLayout();
										drawFunc();
										handler.post(this);
									} else {
										pow = maxPow;
										requestLayout();
										drawFunc();
										clickZoomFlag = false;
									}
								}
							};
							handler.post(task);
						}
					}
				}).start();
			}
		}
	}

}
