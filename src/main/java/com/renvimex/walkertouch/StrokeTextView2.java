/*
 * Draws outlined text by rendering it twice into an off-screen ARGB_8888 bitmap, first as a stroke
 * in strokeColor and then filled in textColor, and then drawing that bitmap onto the view's
 * canvas. The bitmap is built lazily in onDraw. purgeCache discards it on layout, on window attach
 * and detach, and from the privateInvalidate override, so the next draw rebuilds it. When
 * strokeWidth is not positive, no cache is kept and the inherited drawing path is used.
 */
package com.renvimex.walkertouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

class StrokeTextView2 extends StrokeTextView
{
    // canvas cache
    private Bitmap _cache = null;

    // constructor
    public StrokeTextView2(Context context)
    {
        super(context);
    }

    // constructor
    public StrokeTextView2(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    // constructor
    public StrokeTextView2(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    // canvas cache discard
    @Override
    protected void privateInvalidate()
    {
        // The cache is dropped before invalidate because onDraw rebuilds only when _cache is null;
        // invalidating alone would redraw the old image.
        purgeCache();
        invalidate();
    }

    // canvas cache discard
    public void purgeCache()
    {
        if (_cache != null)
        {
            // recycle frees the pixel memory at once; nulling the field afterwards keeps onDraw
            // from drawing a recycled bitmap and makes repeated calls harmless.
            _cache.recycle();
            _cache = null;
        }
    }

    // drawing handler
    @Override
    protected void onDraw(Canvas canvas)
    {
        // 縁取りの太さが設定されていない場合はそのまま戻る
        if (strokeWidth <= 0f)
        {
            // キャッシュを破棄
            purgeCache();

            // 元の処理を行う
            onDrawOriginal(canvas);
            return;
        }

        // ペイントを取得
        Paint paint = getPaint();

        // 描画領域のサイズを取得
        int width = canvas.getWidth();
        // These are the canvas sizes; if either is zero, no cache is created and nothing is drawn
        // in this pass.
        int height = canvas.getHeight();

        // キャッシュが未指定の場合は先にキャッシュビットマップを作成
        if (_cache == null && width > 0 && height > 0)
        {
            // フォントを設定
            paint.setTypeface(getTypeface());

            // 新しいビットマップを取得
            _cache = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The cache matches the target canvas size, so drawing it at 0,0 later lines it up
            // exactly.
            Canvas cacheCanvas = new Canvas(_cache);

            // 縁取りの太さを設定
            paint.setStrokeWidth(strokeWidth);

            // 縁取りの色で描画する
            // setTextColor再定義メソッドを呼ばないようにする
            super.setTextColorOriginal(strokeColor);
            // The stroke pass comes first so the fill pass lands on top and hides the inner half
            // of the centred stroke, leaving only the outer outline visible.
            paint.setStyle(Paint.Style.STROKE);
            super.onDrawOriginal(cacheCanvas);

            // 文字自身を太さ0の状態で描画する
            paint.setStrokeWidth(0);
            // Restoring textColor and FILL also leaves the paint in its normal state for any later
            // draw.
            super.setTextColorOriginal(textColor);
            paint.setStyle(Paint.Style.FILL);
            super.onDrawOriginal(cacheCanvas);
        }

        // キャッシュされたキャンバスがあればそれを描画する
        if (_cache != null)
        {
            canvas.drawBitmap(_cache, 0, 0, paint);
        }
    }

    // 描画サイズがセットされた通知を受け
    // ビュー自身のサイズが変更された通知を受け
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // 元の処理を実行
        super.onLayout(changed, left, top, right, bottom);

        // キャッシュをクリア
        purgeCache();
    }

    // ウィンドウに貼り付けられた通知を受け
    @Override
    protected void onAttachedToWindow()
    {
        // 元の処理を実行
        super.onAttachedToWindow();

        // キャッシュをクリア
        purgeCache();
    }

    // ウィンドウから外された通知を受け
    @Override
    protected void onDetachedFromWindow()
    {
        // 元の処理を実行
        super.onDetachedFromWindow();

        // キャッシュをクリア
        purgeCache();
    }
}
