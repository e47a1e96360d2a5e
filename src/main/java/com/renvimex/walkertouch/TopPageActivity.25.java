package com.renvimex.walkertouch;

import android.app.ActivityGroup;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Iterator;

public class TopPageActivity extends ActivityGroup implements MainTabActivity.TabCallback, Animation.AnimationListener {
	private FrameLayout layout1;
	private FrameLayout layout2;
	private Handler handler;

	/**
	 * The fields used depend on the section type. "initial" uses name, text and backColor. "data"
	 * uses name and text. "level" uses level, maxLevel, leftText and rightText. "percent" uses
	 * name and value.
	 */
	private class ParamData {
		private String name;
		private String value;
		private int level;
		private int maxLevel;
		private String text;
		private String leftText;
		private String rightText;
		private int backColor;
	}
	private class ParameterData {
		private String type;
		private ArrayList<ParamData> paramList;
	}
	/**
	 * Builds the vertical parameter panel. Each ParameterData is one section, chosen by type:
	 * "initial", "data", "level" or "percent". Other types add no rows. collapse true gives a
	 * fixed layout with no expander and single-line data rows.
	 */
	private View createParameterFrame(ArrayList<ParameterData> paramDataList, final int desiredTextColor, final int desiredFrameWidth, boolean collapse) {
		// This returns null for a null or empty list.
		if(paramDataList == null || paramDataList.size() <= 0) return null;
		final LinearLayout parameterFrame = new LinearLayout(this);
		parameterFrame.setOrientation(LinearLayout.VERTICAL);
		parameterFrame.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		int totHeight = 0;
		final int dpMargin = (int)C.dpScale(2.0f);
		Iterator<ParameterData> paramDataIter = paramDataList.iterator();
		while(paramDataIter.hasNext()) {
			ParameterData paramData = paramDataIter.next();
			if(!TextUtils.isEmpty(paramData.type) && paramData.paramList != null && paramData.paramList.size() > 0) {
				if(paramData.type.equals("initial")) {
					final int size = paramData.paramList.size();
					final int dpWeight = (int)C.dpScale(3.0f);
					// The block row height is 18sp of text plus 2dp plus 4px. The level and
					// percent sections use the same formula.
					final int dpHeight = (int)(C.spScale(18.0f) + C.dpScale(2.0f) + 4);
					// When expandable, the square arrow of width dpHeight is inserted at the left,
					// so the blocks share the remaining width.
					final int frameWidth = (!collapse ? desiredFrameWidth - dpHeight : desiredFrameWidth);
					// These are equal blocks with dpWeight gaps. For example, frameWidth 300,
					// dpWeight 6 and size 3 give (300 - 12) / 3 = 96. size is at least 1 here
					// because of the check above.
					final int blockWidth = (frameWidth - (dpWeight * (size - 1))) / size;
					final LinearLayout initialFrame = new LinearLayout(this);
					parameterFrame.addView(initialFrame);
					initialFrame.setOrientation(LinearLayout.HORIZONTAL);
					initialFrame.getLayoutParams().width = desiredFrameWidth;
					initialFrame.getLayoutParams().height = dpHeight;
					Iterator<ParamData> paramIter = paramData.paramList.iterator();
					while(paramIter.hasNext()) {
						ParamData param = paramIter.next();
						TextView initialView = new TextView(this);
						initialFrame.addView(initialView);
						// The last block matches the parent and takes up the pixels lost to
						// integer division.
						initialView.getLayoutParams().width = (paramIter.hasNext() ? blockWidth : -1);
						initialView.getLayoutParams().height = -1;
						initialView.setBackgroundColor(param.backColor);
						initialView.setText(param.name);
						initialView.setTextSize(16.0f);
						// The 16sp size is read back in pixels, passed with the block width to
						// getFitTextSize, and the result is applied in pixels.
						initialView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getFitTextSize(initialView.getTextSize(), (String)initialView.getText(), blockWidth));
						initialView.setTextColor(0xffffffff);
						initialView.setGravity(Gravity.CENTER);
						if(paramIter.hasNext()) {
							View view = new View(this);
							initialFrame.addView(view);
							view.getLayoutParams().width = dpWeight;
							view.getLayoutParams().height = dpHeight;
						}
					}
					totHeight += dpHeight;
					if(!collapse) {
						final ImageView collapseButton = new ImageView(this);
						initialFrame.addView(collapseButton, 0);
						Bitmap dstArrowBitmap = C.loadBitmap(this, R.drawable.a_rep_arrow);
						int[] pixels = new int[dstArrowBitmap.getWidth() * dstArrowBitmap.getHeight()];
						int red = Color.red(desiredTextColor);
						int green = Color.green(desiredTextColor);
						int blue = Color.blue(desiredTextColor);
						// Tint the arrow: dark pixels scale toward the theme colour, light ones toward white.
						for(int x = 0; x < dstArrowBitmap.getWidth(); x ++) {
							for(int y = 0; y < dstArrowBitmap.getHeight(); y ++) {
								int pixel = dstArrowBitmap.getPixel(x, y);
								int alpha = Color.alpha(pixel);
								int gray = Color.red(pixel);
								int dstRed, dstGreen, dstBlue;
								// Only the red channel is taken as the grey level. With theme red
								// 200, grey 64 gives 200*64/128 = 100, and grey 192 gives
								// (255-200)*64/128+200 = 227.
								if(gray < 128) {
									dstRed = red * gray / 128;
									dstGreen = green * gray / 128;
									dstBlue = blue * gray / 128;
								} else {
									gray -= 128;
									dstRed = (255 - red) * gray / 128 + red;
									dstGreen = (255 - green) * gray / 128 + green;
									dstBlue = (255 - blue) * gray / 128 + blue;
								}
								pixels[dstArrowBitmap.getWidth() * y + x] = Color.argb(alpha, dstRed, dstGreen, dstBlue);
							}
						}
						final Bitmap finalArrowBitmap = Bitmap.createBitmap(pixels, dstArrowBitmap.getWidth(), dstArrowBitmap.getHeight(), Bitmap.Config.ARGB_8888);
						collapseButton.setBackground(new BitmapDrawable(getResources(), finalArrowBitmap));
						collapseButton.getLayoutParams().width = dpHeight;
						collapseButton.getLayoutParams().height = dpHeight;
						// This covers rows 2 to size plus one spacer above each:
						// (size-1)*(dpHeight+dpWeight). It is not part of totHeight; the animation
						// adds it to parameterFrame. With size 1 it is 0.
						final int compressedHeight = (dpHeight * (size - 1)) + (dpWeight * (size - 1));
						final LinearLayout compressedFrame = new LinearLayout(this);
						parameterFrame.addView(compressedFrame);
						compressedFrame.setOrientation(LinearLayout.VERTICAL);
						compressedFrame.getLayoutParams().width = frameWidth;
						compressedFrame.getLayoutParams().height = 0;
						((LinearLayout.LayoutParams)compressedFrame.getLayoutParams()).leftMargin = dpHeight;
						compressedFrame.setVisibility(View.GONE);
						View.OnClickListener collapseButtonOnClickListener = new View.OnClickListener() {
							// This handler is created with the listener, so posted steps run on
							// that thread's looper, not on the worker thread started for each tap.
							Handler handler = new Handler();

							@Override
							public void onClick(View view) {
								// A height of 0 means collapsed and compressedHeight means
								// expanded. Any other value is mid-animation, so taps are ignored
								// then.
								if(compressedFrame.getLayoutParams().height != 0 && compressedFrame.getLayoutParams().height != compressedHeight) return;
								(new Thread(new Runnable() {
									@Override
									public void run() {
										if(compressedFrame.getLayoutParams().height == 0) {
											GA.obj().category("UI").action("Select").label("Parameter").send();
											// fillAfter keeps the arrow turned 90 degrees while
											// expanded. The reverse rotation has no fillAfter and
											// ends at 0.
											RotateAnimation rotateAnim = new RotateAnimation(0.0f, 90.0f, collapseButton.getWidth() / 2, collapseButton.getHeight() / 2);
											rotateAnim.setDuration(100);
											rotateAnim.setFillAfter(true);
											collapseButton.setAnimation(rotateAnim);
											handler.post(new Runnable() {
												@Override
												public void run() {
													// The visibility swap runs only on the first step,
													// while the height is still 0.
													if(compressedFrame.getLayoutParams().height == 0) {
														compressedFrame.setVisibility(View.VISIBLE);
														// initialFrame's children are fixed by build order.
														// Index 0 is the arrow and indexes 1 to 2*size-1 are
														// the blocks and their spacers. Index 2*size is the
														// hidden full copy of the first row. Expanding hides
														// the strip and shows that copy.
														for(int i = 0; i < size + (size - 1); i ++)
															initialFrame.getChildAt(1 + i).setVisibility(View.GONE);
														initialFrame.getChildAt(1 + size + (size - 1)).setVisibility(View.VISIBLE);
													}
													parameterFrame.getLayoutParams().height += compressedHeight / 3;
													parameterFrame.requestLayout();
													compressedFrame.getLayoutParams().height += compressedHeight / 3;
													compressedFrame.requestLayout();
													// Each posted step grows the frame by a third and
													// reposts until the target is passed, then takes the
													// overshoot back from the parent. With
													// compressedHeight 100 the steps are 33, 66, 99,
													// 132. The parent then gets 100 - 132 = -32, a net
													// +100, and the frame is clamped to 100.
													if(compressedFrame.getLayoutParams().height < compressedHeight) handler.post(this);
													else {
														parameterFrame.getLayoutParams().height += compressedHeight - compressedFrame.getLayoutParams().height;
														parameterFrame.requestLayout();
														compressedFrame.getLayoutParams().height = compressedHeight;
														compressedFrame.requestLayout();
													}
												}
											});
										} else if(compressedFrame.getLayoutParams().height == compressedHeight) {
											RotateAnimation rotateAnim = new RotateAnimation(90.0f, 0.0f, collapseButton.getWidth() / 2, collapseButton.getHeight() / 2);
											rotateAnim.setDuration(100);
											collapseButton.setAnimation(rotateAnim);
											handler.post(new Runnable() {
												@Override
												public void run() {
													parameterFrame.getLayoutParams().height -= compressedHeight / 3;
													parameterFrame.requestLayout();
													compressedFrame.getLayoutParams().height -= compressedHeight / 3;
													compressedFrame.requestLayout();
													// The frame shrinks by thirds until its height is 0
													// or below. The negative remainder is then
													// subtracted from the parent, which adds it back.
													// With 100 the steps are 67, 34, 1, -32, a net
													// parent change of -100.
													if(compressedFrame.getLayoutParams().height > 0) handler.post(this);
													else {
														compressedFrame.setVisibility(View.GONE);
														for(int i = 0; i < size + (size - 1); i ++)
															initialFrame.getChildAt(1 + i).setVisibility(View.VISIBLE);
														initialFrame.getChildAt(1 + size + (size - 1)).setVisibility(View.GONE);
														parameterFrame.getLayoutParams().height -= compressedFrame.getLayoutParams().height;
														parameterFrame.requestLayout();
														compressedFrame.getLayoutParams().height = 0;
														compressedFrame.requestLayout();
													}
												}
											});
										}
									}
								})).start();
							}
						};
						// Both frames share one listener, so tapping either the strip or the
						// expanded list toggles.
						initialFrame.setOnClickListener(collapseButtonOnClickListener);
						compressedFrame.setOnClickListener(collapseButtonOnClickListener);
						for(int i = 0; i < size; i ++) {
							ParamData param = paramData.paramList.get(i);
							LinearLayout compressedInitialFrame = new LinearLayout(this);
							// The first row goes into initialFrame, hidden, after the arrow and
							// blocks. All other rows go into compressedFrame.
							if(i == 0) compressedInitialFrame.setVisibility(View.GONE);
							(i == 0 ? initialFrame : compressedFrame).addView(compressedInitialFrame);
							compressedInitialFrame.setOrientation(LinearLayout.HORIZONTAL);
							compressedInitialFrame.getLayoutParams().width = -1;
							compressedInitialFrame.getLayoutParams().height = dpHeight;
							compressedInitialFrame.setGravity(Gravity.CENTER_VERTICAL);
							TextView initialView = new TextView(this);
							compressedInitialFrame.addView(initialView);
							initialView.getLayoutParams().width = blockWidth;
							initialView.getLayoutParams().height = dpHeight;
							initialView.setBackgroundColor(param.backColor);
							initialView.setText(param.name);
							initialView.setTextSize(16.0f);
							initialView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getFitTextSize(initialView.getTextSize(), (String)initialView.getText(), initialView.getLayoutParams().width));
							initialView.setTextColor(0xffffffff);
							initialView.setGravity(Gravity.CENTER);
							TextView compressedView = new TextView(this);
							compressedInitialFrame.addView(compressedView);
							compressedView.getLayoutParams().width = frameWidth - blockWidth;
							compressedView.getLayoutParams().height = dpHeight;
							compressedView.setText("…" + param.text);
							compressedView.setTextSize(18.0f);
							compressedView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getFitTextSize(compressedView.getTextSize(), (String)compressedView.getText(), compressedView.getLayoutParams().width));
							compressedView.setTextColor(0xff000000);
							compressedView.setGravity(Gravity.CENTER_VERTICAL);
							// This spacer goes into compressedFrame even for the first row, whose
							// row sits in initialFrame. So compressedFrame starts with a spacer
							// and holds size-1 spacers and size-1 rows, which matches
							// compressedHeight.
							if(i != size - 1) {
								View view = new View(this);
								compressedFrame.addView(view);
								view.getLayoutParams().height = dpWeight;
							}
						}
					}
				} else if(paramData.type.equals("data")) {
					float textSize = C.spScale(18.0f);
					// When collapsed, every row uses the smallest fitted size among them, so all
					// rows share one text size.
					if(collapse) {
						for(ParamData param : paramData.paramList) {
							float t = getFitTextSize(textSize, param.name + param.text, desiredFrameWidth);
							textSize = Math.min(textSize, t);
						}
					}
					for(ParamData param : paramData.paramList) {
						final LinearLayout dataFrame = new LinearLayout(this);
						parameterFrame.addView(dataFrame);
						dataFrame.setOrientation(LinearLayout.VERTICAL);
						dataFrame.getLayoutParams().width = desiredFrameWidth;
						dataFrame.getLayoutParams().height = -2;
						final LinearLayout dataBaseFrame = new LinearLayout(this);
						dataFrame.addView(dataBaseFrame);
						dataBaseFrame.setOrientation(LinearLayout.HORIZONTAL);
						dataBaseFrame.getLayoutParams().width = -1;
						dataBaseFrame.getLayoutParams().height = -2;
						final TextView dataNameView = new TextView(this);
						dataBaseFrame.addView(dataNameView);
						dataNameView.setTextSize(18.0f);
						dataNameView.setTextColor(desiredTextColor);
						dataNameView.setText(param.name);
						int rowHeight;
						if(!collapse) {
							Paint p = new Paint();
							p.setTextSize(dataNameView.getTextSize());
							Paint.FontMetrics fm = p.getFontMetrics();
							String paramText = param.name + param.text;
							int alreadyFitIndex = 0;
							boolean firstLine = true;
							rowHeight = 0;
							// Wrap name + text by width; the first line sits beside the name view without the name itself.
							for(;;) {
								// Text is broken on pixel width using the name's paint. The loop
								// ends when nothing is left or when not even one character fits.
								int fitCount = p.breakText(paramText.substring(alreadyFitIndex), true, desiredFrameWidth, null);
								if(fitCount == 0) break;
								int fitIndex = alreadyFitIndex;
								alreadyFitIndex += fitCount;
								String text = paramText.substring(fitIndex, alreadyFitIndex);
								// This removes every occurrence of the name within that line, not
								// only the leading one.
								if(firstLine) text = text.replace(param.name, "");
								TextView paramTextView = new TextView(this);
								if(firstLine) dataBaseFrame.addView(paramTextView);
								else dataFrame.addView(paramTextView);
								firstLine = false;
								paramTextView.setHorizontallyScrolling(true);
								paramTextView.setText(text);
								paramTextView.setTextSize(18.0f);
								paramTextView.setTextColor(0xff000000);
								// Each wrapped line adds the font height plus 2dp. The name view
								// is not counted separately because its text belongs to the first
								// line.
								rowHeight += (int)(fm.bottom - fm.top + C.dpScale(2.0f));
							}
						} else {
							dataNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
							final TextView dataValueView = new TextView(this);
							dataBaseFrame.addView(dataValueView);
							dataValueView.setHorizontallyScrolling(true);
							dataValueView.setText(param.text);
							dataValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
							dataValueView.setTextColor(0xff000000);
							Paint p = new Paint();
							p.setTextSize(dataNameView.getTextSize());
							Paint.FontMetrics fm = p.getFontMetrics();
							rowHeight = (int)(fm.bottom - fm.top + C.dpScale(2.0f));
						}
						totHeight += rowHeight;
					}
				} else if(paramData.type.equals("level")) {
					for(ParamData param : paramData.paramList) {
						LinearLayout levelFrame = new LinearLayout(this);
						parameterFrame.addView(levelFrame);
						levelFrame.setOrientation(LinearLayout.HORIZONTAL);
						levelFrame.getLayoutParams().width = desiredFrameWidth;
						levelFrame.getLayoutParams().height = -2;
						int dpDoubleMargin = (int)C.dpScale(5.0f);
						TextView leftView = new TextView(this);
						levelFrame.addView(leftView);
						((LinearLayout.LayoutParams)leftView.getLayoutParams()).rightMargin = dpDoubleMargin;
						((LinearLayout.LayoutParams)leftView.getLayoutParams()).gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
						leftView.setText(param.leftText);
						leftView.setTextSize(16.0f);
						leftView.setTextColor(desiredTextColor);
						Paint p = new Paint();
						p.setTextSize(leftView.getTextSize());
						// This is the width left for the blocks after both margins and both
						// labels, measured at the left label's pixel size.
						int levelWidth = desiredFrameWidth - (dpDoubleMargin * 2) - (int)p.measureText(param.leftText + param.rightText);
						LinearLayout mainFrame = new LinearLayout(this);
						levelFrame.addView(mainFrame);
						mainFrame.setOrientation(LinearLayout.HORIZONTAL);
						mainFrame.getLayoutParams().width = -2;
						mainFrame.getLayoutParams().height = -2;
						((LinearLayout.LayoutParams)mainFrame.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
						int dpWeight = (int)C.dpScale(3.0f);
						// Blocks and gaps fill levelWidth. For example, levelWidth 200, maxLevel 5
						// and dpWeight 6 give (200 - 24) / 5 = 35.
						int blockWidth = (levelWidth - (param.maxLevel - 1) * dpWeight) / param.maxLevel;
						int blockHeight = (int)(C.spScale(18.0f) + C.dpScale(2.0f) + 4);
						for(int i = 0; i < param.maxLevel; i ++) {
							View levelView = new View(this);
							mainFrame.addView(levelView);
							levelView.getLayoutParams().width = blockWidth;
							levelView.getLayoutParams().height = blockHeight;
							// level is 1-based: the block at index level-1 gets the star. A level
							// of 0 or above maxLevel leaves every block grey.
							if(i != param.level - 1) levelView.setBackgroundColor(0xff888888);
							else {
								// The current level is a theme-coloured block with a white star.
								Shape starShape = new Shape() {
									@Override
									public void draw(Canvas canvas, Paint paint) {
										paint.setColor(desiredTextColor);
										paint.setStyle(Paint.Style.FILL);
										canvas.drawRect(0, 0, blockWidth, blockHeight, paint);
										paint.setStyle(Paint.Style.FILL_AND_STROKE);
										final float r1 = Math.min(blockWidth, blockHeight) / 2f;
										// The two angles are 72 and 144 degrees in radians. The
										// path joins the five points of a star, skipping every
										// other vertex, and the centre is shifted down by y.
										double adjAngle = 1.2566371f;
										float x = (float)(r1 * Math.cos(adjAngle)) / 2;
										float y = x;
										paint.setColor(0xffffffff);
										Path path = new Path();
										float r2 = (r1 + x / 2);
										float adjX = (float)(r2 * Math.sin(adjAngle));
										double oppAngle = 2.5132742f;
										float opX = (float)(r2 * Math.sin(oppAngle));
										float opY = (float)(r2 * Math.cos(adjAngle));
										float adjY = (float)(r2 * Math.cos(oppAngle));
										PointF center = new PointF(blockWidth / 2f, (blockHeight / 2f) + y);
										path.moveTo(center.x, center.y - r2);
										path.lineTo(center.x - opX, center.y - adjY);
										path.lineTo(center.x + adjX, center.y - opY);
										path.lineTo(center.x - adjX, center.y - opY);
										path.lineTo(center.x + opX, center.y - adjY);
										path.lineTo(center.x, center.y - r2);
										canvas.drawPath(path, paint);
									}
								};
								levelView.setBackground(new ShapeDrawable(starShape));
							}
							if(i != param.maxLevel - 1) {
								View dpView = new View(this);
								mainFrame.addView(dpView);
								dpView.getLayoutParams().width = dpWeight;
								dpView.getLayoutParams().height = blockHeight;
							}
						}
						TextView rightView = new TextView(this);
						levelFrame.addView(rightView);
						((LinearLayout.LayoutParams)rightView.getLayoutParams()).leftMargin = dpDoubleMargin;
						((LinearLayout.LayoutParams)rightView.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
						rightView.setText(param.rightText);
						rightView.setTextSize(16.0f);
						rightView.setTextColor(desiredTextColor);
						totHeight += blockHeight;
					}
				} else if(paramData.type.equals("percent")) {
					for(ParamData param : paramData.paramList) {
						LinearLayout paramFrame = new LinearLayout(this);
						parameterFrame.addView(paramFrame);
						paramFrame.setOrientation(LinearLayout.HORIZONTAL);
						paramFrame.getLayoutParams().width = desiredFrameWidth;
						paramFrame.getLayoutParams().height = -2;
						TextView nameView = new TextView(this);
						paramFrame.addView(nameView);
						((LinearLayout.LayoutParams)nameView.getLayoutParams()).rightMargin = (int)C.dpScale(5.0f);
						nameView.setText(param.name);
						nameView.setTextSize(16.0f);
						nameView.setTextColor(desiredTextColor);
						Paint p = new Paint();
						p.setTextSize(nameView.getTextSize());
						int dpHeight = (int)(C.spScale(18.0f) + C.dpScale(2.0f) + 4);
						FrameLayout mainFrame = new FrameLayout(this);
						paramFrame.addView(mainFrame);
						mainFrame.getLayoutParams().width = -1;
						mainFrame.getLayoutParams().height = -2;
						LinearLayout secondFrame = new LinearLayout(this);
						mainFrame.addView(secondFrame);
						secondFrame.setOrientation(LinearLayout.HORIZONTAL);
						secondFrame.getLayoutParams().width = -1;
						secondFrame.getLayoutParams().height = -2;
						View frontBoxView = new View(this);
						secondFrame.addView(frontBoxView);
						int frontBoxWidth = desiredFrameWidth - (int)p.measureText(param.name) - ((LinearLayout.LayoutParams)nameView.getLayoutParams()).rightMargin;
						// value must be an integer string, or parseInt throws
						// NumberFormatException. For example, frontBoxWidth 250 and value 40 give
						// a 100px filled box, and the grey box takes the rest.
						frontBoxView.getLayoutParams().width = (int)(frontBoxWidth * Integer.parseInt(param.value) / 100f);
						frontBoxView.getLayoutParams().height = dpHeight;
						frontBoxView.setBackgroundColor(desiredTextColor);
						View backBoxView = new View(this);
						secondFrame.addView(backBoxView);
						backBoxView.getLayoutParams().width = -1;
						backBoxView.getLayoutParams().height = dpHeight;
						backBoxView.setBackgroundColor(0xff888888);
						TextView valueView = new TextView(this);
						// The label lies centred on top of the bars inside the FrameLayout.
						mainFrame.addView(valueView);
						valueView.getLayoutParams().width = -1;
						valueView.getLayoutParams().height = dpHeight;
						valueView.setGravity(Gravity.CENTER);
						valueView.setText(param.value + "％");
						valueView.setTextSize(16.0f);
						valueView.setTextColor(0xffffffff);
						totHeight += dpHeight;
					}
				}
			}
			// A 2dp spacer follows every section with a non-empty type except the last, even for
			// unknown types or empty lists. Its height is counted.
			if(!TextUtils.isEmpty(paramData.type) && paramDataIter.hasNext()) {
				View dpBoundView = new View(this);
				parameterFrame.addView(dpBoundView);
				dpBoundView.getLayoutParams().height = dpMargin;
				totHeight += dpMargin;
			}
		}
		// The height is the explicit sum of counted rows, not wrap_content. The expand animation
		// changes it directly.
		parameterFrame.getLayoutParams().height = totHeight;
		return parameterFrame;
	}
}
