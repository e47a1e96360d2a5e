package com.renvimex.walkertouch;

import android.app.ActivityGroup;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class TopPageActivity extends ActivityGroup implements MainTabActivity.TabCallback, Animation.AnimationListener {
	private HeaderView headerView;
	private int pickUpIndex;
	private FrameLayout topPageFrame;
	private int width;
	private Handler handler;
	private boolean categoryPageChanging;
	private boolean autoPickUpMoveFlag;

	/*カスタムディテールコンポーネント*/
	private CustomHorizontalScrollView customHorizontalScrollView;
	private LinearLayout customHorizontalContainer;
	private CategoryCustomDetailScrollView categoryCustomDetailScrollView;
	private CustomTextView mainImageCaption;
	private UpdateCustomDetailTask updateCustomDetailTask;

	private SealView sealView;
	private boolean sealViewClosingFlag;


	private View createCustomItemFrame(final LinearLayout customDetail, final View.OnClickListener onClick, final int imageColor) {
		// The row height scales with screen width at 100 per 480, e.g. 480 gives 100 and 720 gives
		// 150.
		final int height = (100*width)/480;
		
		final LinearLayout customHorizontalContent = new LinearLayout(this);
		customHorizontalContent.setOrientation(LinearLayout.HORIZONTAL);
		customHorizontalContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height));

		/*カスタムディテールの背景*/
		final Shape shape = new Shape() {
			@Override
			public void draw(Canvas canvas, Paint paint) {
				paint.setColor(Color.WHITE);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(0, 0, width, height, paint);
				paint.setColor(Color.BLACK);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(1);
				// The edge lines are drawn one stroke width inside the top and bottom, so the
				// stroke stays within the bounds.
				final int lineWidth = (int) paint.getStrokeWidth();
				Path line = new Path();
				line.moveTo(0, lineWidth);
				line.lineTo(width, lineWidth);
				canvas.drawPath(line, paint);
				line.reset();
				line.moveTo(0, height-lineWidth);
				line.lineTo(width, height-lineWidth);
				canvas.drawPath(line, paint);
			}
		};
		final ShapeDrawable backGround = new ShapeDrawable(shape);
		customHorizontalContent.setBackground(backGround);
		
		final Paint paint = new Paint();
		paint.setStrokeWidth(1);
		final int lineWidth = (int) paint.getStrokeWidth();

		/*カスタムディテールの色の部分*/
		final View imageColorView = new View(this);
		customHorizontalContent.addView(imageColorView);

		final int colorWidth = (int) C.dpScale(9);
		// The colour strip is four stroke widths shorter than the row, leaving room for the two
		// edge lines (96 for a height of 100).
		imageColorView.setLayoutParams(new LinearLayout.LayoutParams(colorWidth, height-lineWidth*2*2));
		imageColorView.setBackgroundColor(imageColor);
		((LinearLayout.LayoutParams) imageColorView.getLayoutParams()).gravity = Gravity.LEFT| Gravity.CENTER_VERTICAL;
		
		final int chevronWidth = (int) C.dpScale(15);

		/*カスタムディテールのクリック可能な部分*/
		final FrameLayout frame = new FrameLayout(this);
		// The colour strip, this left margin, the frame and the chevron add up to the full width:
		// colorWidth + colorWidth + (width - 2*colorWidth - chevronWidth) + chevronWidth.
		LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(width - colorWidth*2 - chevronWidth, height);
		frameParams.leftMargin = colorWidth;
		frame.setLayoutParams(frameParams);
		customHorizontalContent.addView(frame);
		
		/*カスタムディテール本体*/
		customDetail.setOrientation(LinearLayout.HORIZONTAL);
		customDetail.setLayoutParams(frameParams);
		frame.addView(customDetail);
		
		final View button = new View(this);
		button.setLayoutParams(new LinearLayout.LayoutParams(width - colorWidth - chevronWidth, height - lineWidth*2*2));
		button.setBackgroundResource(R.drawable.normal_white_selector);
		frame.addView(button);
		((FrameLayout.LayoutParams) button.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
		button.setOnClickListener(onClick);
		
		/*カスタムディテールの矢印部分*/
		final ChevronView chevronView = new ChevronView(this, Gravity.CENTER_VERTICAL, Gravity.CENTER);
		chevronView.setLayoutParams(new LinearLayout.LayoutParams(chevronWidth, LinearLayout.LayoutParams.FILL_PARENT));
		chevronView.setTextColor(Color.DKGRAY);
		
		customHorizontalContent.addView(chevronView);

		return customHorizontalContent;
	}


	/*メイン画像（ID 102）とプログレスバー（ID 103）を持つ枠*/
	private View createMainImageItem() {
		final LinearLayout item = new LinearLayout(this);
		item.setOrientation(LinearLayout.VERTICAL);
		item.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		item.setGravity(Gravity.CENTER);
		
		final FrameLayout frame = new FrameLayout(this);
		frame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		item.addView(frame);
		
		final ImageView image = new ImageView(this);
		frame.addView(image);
		image.getLayoutParams().width = FrameLayout.LayoutParams.FILL_PARENT;
		image.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
		image.setId(102);
		
		final ProgressBar progress = new ProgressBar(this, null, android.R.attr.progressBarStyleInverse);
		frame.addView(progress);
		progress.getLayoutParams().width = FrameLayout.LayoutParams.WRAP_CONTENT;
		progress.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
		((FrameLayout.LayoutParams) progress.getLayoutParams()).gravity = Gravity.CENTER;
		progress.setId(103);
		
		return item;
	}


	private int updateCustomDetailIndex(final boolean up) {
		int index = 0;
		if (up) {
			// The container holds one extra child before and one after the picked items, so the
			// last valid pickUpIndex is childCount-3. The return value is 0 when the index moved,
			// 1 when it was already at the last item, and 2 when it was already at the first.
			if (pickUpIndex < customHorizontalContainer.getChildCount()-2-1) {
				pickUpIndex++;
			}
			else {
				index = 1;
			}
		}
		else {
			if (pickUpIndex > 0) {
				pickUpIndex--;
			}
			else {
				index = 2;
			}
		}
		return index;
	}


	private void updateCustomDetailData(final int duration) {	
		if (duration > 0) {
			// The scroll target centres the picked item, using the scaled item width
			// (int)(width*getPow()) after a leading offset of one full width. For example, width
			// 480, pow 0.8 and pickUpIndex 2 give 480 + 384*2 + (384-480)/2 = 1200.
			customHorizontalScrollView.smoothScrollTo(width+((int)(width * categoryCustomDetailScrollView.getPow())) * pickUpIndex + ((int)(width * categoryCustomDetailScrollView.getPow()) - width)/2, 0, duration);
		}
		else {
			customHorizontalScrollView.smoothScrollTo(width+((int)(width * categoryCustomDetailScrollView.getPow())) * pickUpIndex + ((int)(width * categoryCustomDetailScrollView.getPow()) - width)/2, 0);
		}

		if (mainImageCaption.getVisibility() == View.VISIBLE) {
			setMainImageCaptionDisappear(true, duration);
		}
		else {
			setMainImageCaptionAppear(duration);
		}
		autoPickUpMoveFlag = true;
		// Any earlier task is cancelled so that at most one UpdateCustomDetailTask is started from
		// here at a time.
		if (updateCustomDetailTask != null) {
			updateCustomDetailTask.cancel(true);
		}
		updateCustomDetailTask = new UpdateCustomDetailTask();
		updateCustomDetailTask.execute();
	}


	private void customDetailBothEnds(final boolean firstFlag) {
		// The body runs 200 ms later on the handler's thread. Scrolling, caption changes and task
		// restarts all happen there.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				handler.post(new Runnable() {				
					@Override
					public void run() {
						if (updateCustomDetailTask != null) {
							updateCustomDetailTask.cancel(true);
						}
						int duration = 1000; 
						// On the first call, the view jumps with duration 0 and the caption comes
						// from setMainImageCaptionFirst instead of a fade-out.
						if (firstFlag) {
							duration = 0;
						}
						if (customHorizontalScrollView != null) {
							customHorizontalScrollView.smoothScrollTo(width+((int)(width * categoryCustomDetailScrollView.getPow())) * pickUpIndex + ((int)(width * categoryCustomDetailScrollView.getPow()) - width)/2, 0, duration);
						}
						updateCustomDetailTask = new UpdateCustomDetailTask();
						updateCustomDetailTask.execute();
						
						if (!firstFlag) {
							setMainImageCaptionDisappear(true, duration);
						}
						else {
							setMainImageCaptionFirst();
						}
						autoPickUpMoveFlag = true;
						// categoryPageChanging is cleared only after the scroll and task restart
						// have been issued.
						categoryPageChanging = false;
					}
				});
			}
		}, 200);
	}


	private void setMainImageCaptionDisappear(final boolean appear, final int duration) {
		// Child pickUpIndex+1 is the picked item because child 0 is the leading extra child. Its
		// tag is the caption string set by createDetailFrame, not an image address.
		if (customHorizontalContainer != null && customHorizontalContainer.getChildAt(pickUpIndex + 1) != null) {
			final String imageURL = (String) customHorizontalContainer.getChildAt(pickUpIndex + 1).getTag();
			final String caption = mainImageCaption.getListText();
			// Newlines are ignored when comparing. The caption only fades out when the shown text
			// differs from the picked item's caption. A null current caption skips everything.
			if (caption != null && !caption.replaceAll("\n", "").equals(imageURL != null ? imageURL.replaceAll("\n", "") : imageURL)) {
				// If the caption is already animating or hidden, there is no fade-out, and the new
				// caption can appear straight away.
				if (mainImageCaption.getAnimation() != null || mainImageCaption.getVisibility() == View.INVISIBLE)
				{
					if (appear) {
						setMainImageCaptionAppear(duration);
					}
				} else {			
					final Animation alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_disappear);
					alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(final Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(final Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(final Animation animation) {
							mainImageCaption.setVisibility(View.INVISIBLE);
							if (appear) {
								setMainImageCaptionAppear(duration);
							}
						}
					});
					mainImageCaption.startAnimation(alphaAnimation);
				}
			}
		}
	}


	private void setMainImageCaptionAppear(final int duration) {
		// Unlike the other caption methods, this one does not null-check the container or the
		// child, so callers must make sure they exist.
		final String imageURL = (String) customHorizontalContainer.getChildAt(pickUpIndex + 1).getTag();
		if (imageURL != null) {
			mainImageCaption.clearText();
			mainImageCaption.reset();
			mainImageCaption.addText(imageURL);
			// A 0-to-0 alpha animation works here only as a timer. It keeps the caption invisible
			// for duration+500 ms (1500 ms for a 1000 ms scroll) before the fade-in starts.
			final AlphaAnimation a = new AlphaAnimation(0.0f, 0.0f);
			a.setDuration(duration + 500);
			a.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(final Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(final Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(final Animation animation) {
					mainImageCaption.setVisibility(View.VISIBLE);
					final Animation alphaAnimation = AnimationUtils.loadAnimation(TopPageActivity.this, R.anim.alpha_appear);
					alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(final Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(final Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(final Animation animation) {
							mainImageCaption.start();
						}
					});
					mainImageCaption.startAnimation(alphaAnimation);
				}
			});
			mainImageCaption.startAnimation(a);
		}
		else if(mainImageCaption.getVisibility() == View.INVISIBLE) {
			mainImageCaption.clearText();
			mainImageCaption.reset();
			mainImageCaption.setAnimation(null);
		}
	}


	private void setMainImageCaptionFirst() {
		if (customHorizontalContainer != null && customHorizontalContainer.getChildAt(1) != null) {
			final String imageURL = (String) customHorizontalContainer.getChildAt(1).getTag();
			if (imageURL != null) {
				final AlphaAnimation a = new AlphaAnimation(0.0f, 0.0f);
				// The first caption waits 700 ms (a 0-to-0 alpha timer) before it is filled and
				// faded in.
				a.setDuration(700);
				a.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(final Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(final Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(final Animation animation) {
						mainImageCaption.setVisibility(View.VISIBLE);
						mainImageCaption.clearText();
						mainImageCaption.reset();
						mainImageCaption.addText(imageURL);
						final Animation alphaAnimation = AnimationUtils.loadAnimation(TopPageActivity.this, R.anim.alpha_appear);
						alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(final Animation animation) {
							}
							
							@Override
							public void onAnimationRepeat(final Animation animation) {
							}
							
							@Override
							public void onAnimationEnd(final Animation animation) {
								mainImageCaption.start();
							}
						});
						mainImageCaption.startAnimation(alphaAnimation);
					}
				});
				mainImageCaption.startAnimation(a);
			}
		}
	}


	private View createDetailFrame(final int index, final String imageURL, final String caption) {
		final LinearLayout img = (LinearLayout) createMainImageItem();
		// IDs 102 and 103 are the image and progress bar created by createMainImageItem.
		final ImageView view = (ImageView) img.findViewById(102);
		final ProgressBar progress = (ProgressBar) img.findViewById(103);
		img.setTag(caption);

		view.setBackgroundColor(Color.argb(0, 0, 0, 0));
		view.setHorizontalScrollBarEnabled(false);
		// The image is two thirds as tall as it is wide, e.g. 480 wide gives 320 tall.
		view.getLayoutParams().height = (width*2)/3;
		view.getLayoutParams().width = width;
		final Bitmap image = ImageCache.getImage(imageURL);
		if (image == null) {
			try {
				view.setTag(imageURL);
				new ImageGetTask(TopPageActivity.this, view, progress).execute(imageURL);
			} catch (final Exception e) {
				// If starting the download throws, the network error image is shown and the
				// spinner is hidden.
				e.printStackTrace();
				view.setImageResource(R.drawable.network_error);
				progress.setVisibility(View.GONE);
				view.setVisibility(View.VISIBLE);
			}
		}
		else {
			view.setImageBitmap(image);
			progress.setVisibility(View.GONE);
			view.setVisibility(View.VISIBLE);
		}
		
		// The update task restarts only when the frame being built is the currently picked item.
		if (pickUpIndex == index) {
			if (updateCustomDetailTask != null) {
				updateCustomDetailTask.cancel(true);
			}
			updateCustomDetailTask = new UpdateCustomDetailTask();
			updateCustomDetailTask.execute();
		}
		return img;
	}


	public void closeSealView() {
		// Nothing happens when there is no seal view or when sealViewClosingFlag is set.
		if (sealView != null && !sealViewClosingFlag) {
			final Animation hideAnimation = AnimationUtils.loadAnimation(this, R.anim.translate_right_out);
			hideAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(final Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(final Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(final Animation animation) {
					// The seal view is removed and nulled only after the slide-out animation ends.
					topPageFrame.removeView(sealView);
					sealView = null;
					headerView.updateRightButton(4);
				}
			});
			sealView.startAnimation(hideAnimation);
		}
	}


	private void customParamRelease() {
		if (customHorizontalScrollView != null) {
			customHorizontalScrollView.removeAllViews();
			customHorizontalScrollView.setVisibility(View.GONE);
			customHorizontalScrollView = null;
		}
		if (customHorizontalContainer != null) {
			final int childNum = customHorizontalContainer.getChildCount();
			// The first and last children are skipped because they are not image items. Every
			// child in between must contain view 102 from createMainImageItem.
			for (int i = 1; i < childNum -1; i++) {
				final ImageView imageView = (ImageView) customHorizontalContainer.getChildAt(i).findViewById(102);
				imageView.setImageDrawable(null);
			}
			customHorizontalContainer.removeAllViews();
			customHorizontalContainer.setVisibility(View.GONE);
			customHorizontalContainer = null;
		}
		if (categoryCustomDetailScrollView != null) {
			categoryCustomDetailScrollView.removeAllViews();
			categoryCustomDetailScrollView.setDispGone();
			categoryCustomDetailScrollView = null;
		}
		if (mainImageCaption != null) {
			mainImageCaption.clearText();
			mainImageCaption.reset();
			mainImageCaption = null;
		}
		// The running task is cancelled and dropped after the views it would update have been
		// released.
		if (updateCustomDetailTask != null) {
			updateCustomDetailTask.cancel(true);
			updateCustomDetailTask = null;
		}
	}
}
