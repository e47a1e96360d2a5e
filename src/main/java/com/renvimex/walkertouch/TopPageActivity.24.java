package com.renvimex.walkertouch;
import android.app.ActivityGroup;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class TopPageActivity extends ActivityGroup implements MainTabActivity.TabCallback, Animation.AnimationListener {

	private FrameLayout layout1;

	private int width;


	/**
	 * Defaults to the translucent background and a text size of 18.
	 */
	private View createCaptionFrame(String text, int color) {

		return createCaptionFrame(text, color, true, 18);
	}

	private View createCaptionFrame(String text, int color,
			boolean background, int textSize) {

		LinearLayout resultFrame = new LinearLayout(this);
		resultFrame.setOrientation(LinearLayout.VERTICAL);
		resultFrame.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		if (!TextUtils.isEmpty(text)) {

			LinearLayout frame = new LinearLayout(this);
			resultFrame.addView(frame);

			frame.setOrientation(LinearLayout.HORIZONTAL);
			frame.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
			frame.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;

			if (background) {
				// Masking keeps the RGB and caps the alpha at 0x99. An opaque 0xFF alpha becomes
				// 0x99 (153 of 255, about 60%), and a lower alpha can only drop further.
				frame.setBackgroundColor(color & 0x99FFFFFF);
			} else {
				frame.setBackgroundColor(color);
			}

			final int margin = (int) C.dpScale(textSize);

			EllipsizingTextView textView = new EllipsizingTextView(this);
			frame.addView(textView);

			textView.setMaxLines(10);
			// Divides before multiplying, so the remainder is lost: a width of 483 gives 483 / 5 =
			// 96, times 3 = 288, minus the margin.
			textView.getLayoutParams().width = width / 5 * 3 - margin;
			textView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;

			((LinearLayout.LayoutParams) (textView.getLayoutParams()))
					.topMargin = (int) C.dpScale(6);
			((LinearLayout.LayoutParams) (textView.getLayoutParams())).leftMargin = margin;
			((LinearLayout.LayoutParams) (textView.getLayoutParams())).rightMargin = margin;

			textView.setTextColor(Color.WHITE);
			textView.setTextSize(textSize);
			textView.setBold(true);
			textView.setText(text, false);

			View bar = new View(this);
			resultFrame.addView(bar);

			bar.getLayoutParams().height = (int) C.dpScale(6);

			if (background) {
				bar.setBackgroundColor(color & 0x99FFFFFF);
			} else {
				bar.setBackgroundColor(color);
			}
		} else {
			// Empty text still returns a frame, hidden with GONE, so callers can add it without a
			// null check.
			resultFrame.setVisibility(View.GONE);
		}

		return resultFrame;

	}

	private View createSmallCaptionFrame(String text, int color, int width) {

		return createSmallCaptionFrame(text, color, width, 18);
	}

	private View createSmallCaptionFrame(String text, int color, int width,
			int textSize) {

		EllipsizingTextView textView = new EllipsizingTextView(this);
		textView.setMaxLines(10);
		textView.setLayoutParams(new LinearLayout.LayoutParams(width,
						LinearLayout.LayoutParams.WRAP_CONTENT));

		if (!TextUtils.isEmpty(text)) {

			textView.setTextColor(color);
			textView.setTextSize(textSize);
			textView.setBold(true);
			textView.setHeadText(null, 0);
			textView.setText(text, false);

		} else {
			textView.setVisibility(View.GONE);
		}

		return textView;

	}

	private View createSmallTextFrame(String text, int width) {

		return createSmallTextFrame(text, width, 18);
	}

	private View createSmallTextFrame(String text, int width, int textSize) {

		final EllipsizingTextView textView = new EllipsizingTextView(this);
		textView.setMaxLines(10);
		textView.setLayoutParams(new LinearLayout.LayoutParams(width,
						LinearLayout.LayoutParams.WRAP_CONTENT));

		if (!TextUtils.isEmpty(text)) {

			textView.setTextColor(Color.BLACK);
			textView.setTextSize(textSize);
			textView.setText(text, false);

		} else {

			textView.setVisibility(View.GONE);

		}

		return textView;
	}

	private View createImageFrame(String imagePath, int width, int height) {

		FrameLayout resultView = new FrameLayout(this);

		final LinearLayout.LayoutParams imageFrameLayout = new LinearLayout.LayoutParams(
				width, height);
		imageFrameLayout.gravity = Gravity.CENTER;
		final int dp = (int) C.dpScale(4);
		imageFrameLayout.setMargins(dp, dp, dp, dp);
		resultView.setBackgroundResource(R.drawable.a_cat_picback_00);
		resultView.setLayoutParams(imageFrameLayout);

		final ProgressBar imageWaitBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleInverse);
		resultView.addView(imageWaitBar);
		imageWaitBar.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
		imageWaitBar.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
		((FrameLayout.LayoutParams) imageWaitBar.getLayoutParams()).gravity = Gravity.CENTER;
		imageWaitBar.setVisibility(View.VISIBLE);

		ImageView image = new ImageView(this);
		resultView.addView(image);
		image.getLayoutParams().width = LinearLayout.LayoutParams.FILL_PARENT;
		image.getLayoutParams().height = LinearLayout.LayoutParams.FILL_PARENT;
		((FrameLayout.LayoutParams) image.getLayoutParams()).gravity = Gravity.CENTER;

		final int padding2 = (int) C.dpScale(2);
		((FrameLayout.LayoutParams) image.getLayoutParams()).setMargins(
				padding2, padding2, padding2, padding2);

		// The image stays hidden until a bitmap or the error image is set, so only the spinner
		// shows at first.
		image.setVisibility(View.GONE);
		image.setScaleType(ScaleType.CENTER_CROP);

		// On a cache hit the bitmap is shown at once. Otherwise the spinner stays up while the
		// task loads the image.
		Bitmap bmp = ImageCache.getImage(imagePath);

		if (bmp == null) {
			try {
				image.setTag(imagePath);
				ImageGetTask task = new ImageGetTask(this, image, imageWaitBar);
				task.execute(imagePath);
			} catch (Exception e) {

				e.printStackTrace();

				image.setImageResource(R.drawable.network_error);
				imageWaitBar.setVisibility(View.GONE);
				image.setVisibility(View.VISIBLE);
			}
		} else {
			image.setImageBitmap(bmp);
			imageWaitBar.setVisibility(View.GONE);
			image.setVisibility(View.VISIBLE);
		}

		return resultView;
	}

	private View createWebFrame(final String imagePath, final int width,
			final int height) {

		final FrameLayout resultView = new FrameLayout(this);
		final LinearLayout.LayoutParams imageFrameLayout = new LinearLayout.LayoutParams(
				width, height);
		imageFrameLayout.gravity = Gravity.CENTER;
		final int dp = (int) C.dpScale(4);
		imageFrameLayout.setMargins(dp, dp, dp, dp);
		resultView.setBackgroundResource(R.drawable.a_cat_picback_00);
		resultView.setLayoutParams(imageFrameLayout);

		final ProgressBar imageWaitBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleInverse);
		resultView.addView(imageWaitBar);
		imageWaitBar.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
		imageWaitBar.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
		((FrameLayout.LayoutParams) imageWaitBar.getLayoutParams()).gravity = Gravity.CENTER;
		imageWaitBar.setVisibility(View.VISIBLE);

		final WebView webView = new WebView(this);
		C.webViewFix(webView);
		resultView.addView(webView);

		webView.getSettings().setJavaScriptEnabled(true);
		C.setVerticalScrollbarOverlay(webView, true);
		C.setHorizontalScrollbarOverlay(webView, true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getLayoutParams().width = LinearLayout.LayoutParams.FILL_PARENT;
		webView.getLayoutParams().height = LinearLayout.LayoutParams.FILL_PARENT;
		webView.setVisibility(View.GONE);

		final Handler handler = new Handler();

		// Called from the page's script to resize the frame to the loaded image
		final class JavascriptInterface {

			@SuppressWarnings("unused")
			final public void setLayout(final String returnWidth,
					final String returnHeight) {

				// Script calls arrive off the UI thread, so the resize is posted to the handler
				// created when this frame was built.
				handler.post(new Runnable() {
					public void run() {

						// Both arguments must be integer strings, or parseInt throws inside the
						// posted Runnable.
						int imageWidth = (int) C
								.dpScale(Integer.parseInt(returnWidth));
						int imageHeight = (int) C
								.dpScale(Integer.parseInt(returnHeight));

						// A zero from the script leaves that dimension at its current size. The
						// extra 6 and 4 add room around the web view's margins.
						if (imageWidth != 0)
							resultView.getLayoutParams().width = imageWidth
									+ dp * 2 + (int) C.dpScale(6);

						if (imageHeight != 0)
							resultView.getLayoutParams().height = imageHeight
									+ dp * 2 + (int) C.dpScale(4);

						resultView.requestLayout();
					}
				});

			}
		}

		webView.addJavascriptInterface(new JavascriptInterface(), "android");

		((FrameLayout.LayoutParams) webView.getLayoutParams()).gravity = Gravity.CENTER;
		((FrameLayout.LayoutParams) webView.getLayoutParams())
				.setMargins(dp, dp, dp, dp);
		final WebViewClient client = new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				webView.setVisibility(View.VISIBLE);
				imageWaitBar.setVisibility(View.GONE);

				// onLoad must run before setLayout so that the reported size is the one after the
				// resize.
				view.clearCache(true);
				view.clearHistory();
				view.loadUrl("javascript:onLoad()");

				view.loadUrl("javascript:android.setLayout(getWidth(), getHeight())");

				view.startAnimation(AnimationUtils.loadAnimation(
						TopPageActivity.this, R.anim.alpha_appear));
			}
		};


		// The frame width minus the left and right margins is the width the image is fitted to.
		float fWidth = width - dp * 2;

		String javascript = "";

		// The image is shrunk only when it is wider, relative to its height, than the frame. For a
		// 300x200 frame and a 600x200 image, 600 * 200 / 300 = 400 > 200, so the width becomes the
		// fitted width and the height becomes that width * 200 / 600.
		javascript = "<script language=\"javascript\">"
				+ "function onLoad() {" + "if(img.naturalWidth * "
				+ height + " / " + width + " > img.naturalHeight){"
				+ "img.width=" + C.pixelsDP(fWidth) + "; img.height="
				+ C.pixelsDP(fWidth) + " * img.naturalHeight"
				+ " / img.naturalWidth;" + "}" + "}"
				+ "function getWidth() { return img.width; }"
				+ "function getHeight() { return img.height; }" + "</script>";

		webView.setWebViewClient(client);
		// The img height defaults to the frame height minus its margins, and onLoad overrides it
		// only for wide images. The path is HTML-encoded before it goes into the src attribute.
		webView.loadData("<html><head>"
				+ javascript
				+ "</head><body topmargin='0' leftmargin='0' "
				+ "marginwidth='0' marginheight='0'>"
				+ "<center><img id='img' height='"
				+ C.pixelsDP(height - dp * 2) + "px;" + "'src='"
				+ TextUtils.htmlEncode(imagePath)
				+ "'/>" + "</body></html>", "text/html", "utf-8");

		return resultView;
	}

	/**
	 * Shrinks the text size one unit at a time until the text fits the width, with 10 as the
	 * floor. It returns 10 even when the text is still too wide. A size already at 10 or below
	 * that does not fit is raised to 10.
	 */
	private float getFitTextSize(float size, String text, int width) {

		Paint paint = new Paint();
		paint.setTextSize(size);
		float textSize = paint.measureText(text);

		while (width < textSize) {
			if (10 >= size) {
				size = 10;
				break;
			}

			size--;
			paint.setTextSize(size);
			textSize = paint.measureText(text);
		}

		return size;
	}

}
