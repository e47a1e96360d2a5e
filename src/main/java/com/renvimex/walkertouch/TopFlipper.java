/*
 * Manages a two-page ViewFlipper whose pages are FrameLayouts created in the constructor. Callers
 * fill getNextPage, then call startNext or startPrev to flip, optionally with animation resources.
 * The incoming animation's end listener posts a 10 ms delayed task. That task clears the animating
 * flag, advances _currentPage modulo the page count, and calls the listener passed to the latest
 * start call. Without animations the same end handling is triggered directly. purge removes all
 * children and sets the page count to zero, and a delayed task that runs afterwards then stops
 * early.
 */
package com.renvimex.walkertouch;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

public class TopFlipper extends ViewFlipper
{
    public boolean enableFlash = false;

    // ジェスチャー
    private GestureDetector _gesture;

    // アニメーション中フラグ
    private boolean _in_animation;

    // ページ切り替え終了リスナ
    private OnFlipEndListener _flip_listener;

    // ハンドラ(アニメーションの後始末処理のためメッセージキューを取っておく)
    private Handler _handler = new Handler();

    // メインビューの切り替えエンドリスナ
    private final Animation.AnimationListener _flip_end_listener = new Animation.AnimationListener()
    {
        public void onAnimationStart(Animation animation)
        {
        }

        public void onAnimationRepeat(Animation animation)
        {
        }

        // アニメーション完了処理
        public void onAnimationEnd(Animation animation)
        {
            log.i("TopFlipper#onAnimationEnd");

            // Posting defers the state change out of the animation callback; even in the
            // no-animation branch, the start method returns before _currentPage changes.
            _handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // アニメーションが完了したのでフラグをクリアする
                    _in_animation = false;

                    // 古いページ番号を記録する
                    int remove_page = _currentPage;

                    // 破棄済みの場合は何もしない
                    if (_maxPages == 0)
                    {
                        // After purge _maxPages is 0, and the modulo below would throw
                        // ArithmeticException, so this check must come first; _in_animation has
                        // already been cleared.
                        return;
                    }

                    // ページめくり完
                    _currentPage = ((_currentPage + 1) % _maxPages);

                    // デバッグ表示
                    log.i("remove_page=" + remove_page);
                    // Example: with two pages, _currentPage 1 becomes (1+1)%2 = 0. Both directions
                    // add 1, so startPrev also lands on the other page, which holds because there
                    // are exactly two pages.
                    log.i("_currentPage=" + _currentPage);
                    log.i("child=" + getDisplayedChild());
                    log.i("class=" + _pages[remove_page].getClass().getName());
                    log.i("count1=" + _pages[remove_page].getChildCount());

                    log.i("count2=" + _pages[remove_page].getChildCount());

                    // フリップ終了の通知を行う
                    if (_flip_listener != null)
                    {
                        // The listener from the latest start call is kept in the field after it is
                        // called.
                        _flip_listener.onFlipEnd(TopFlipper.this);
                    }
                }
            }, 10);
        }
    };

    // コンストラクタ
    public TopFlipper(Context context, AttributeSet attrs)
    {
        // 親関係の初期化
        super(context, attrs);

        // ページ枚数ごとにループ
        for (int i = 0; i < _maxPages; ++i)
        {
            // バッファをページ数個だけ保持する
            _pages[i] = new FrameLayout(context);

            // ページの設定
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // _maxPages and _pages are declared further down, but their initializers run after
            // super() and before this loop, so the loop sees two pages. Adding each page at index
            // i keeps the child order equal to the _pages order.
            addView(_pages[i], i, params);
        }

        // 初期ページを選択
        _currentPage = 0;
    }

    public TopFlipper(Context context)
    {
        this(context, null);
    }

    // ジェスチャー設定
    public void setGestureDetector(GestureDetector gesture)
    {
        _gesture = gesture;
    }

    // 現在ページを取得
    FrameLayout getCurrentPage()
    {
        // Only valid before purge, since purge sets _pages to null.
        return _pages[_currentPage];
    }

    // 次ページを取得
    FrameLayout getNextPage()
    {
        // Example: current page 0 gives index 1, and current page 1 gives 0.
        return _pages[(_currentPage + 1) % _maxPages];
    }

    // アニメーション中を取得
    boolean isAnimation()
    {
        // True from a start call until the delayed end task runs.
        return _in_animation;
    }

    // 次ページへのアニメーション設定
    void startNext(int in_anim, int out_anim, OnFlipEndListener listener)
    {
        log.i("TopFlipper#startNext");

        // アニメーション開始を記録する
        _in_animation = true;

        // 終了リスナを取っておく
        _flip_listener = listener;

        // Resource ids of 0 or less mean the flip happens without animation.
        if (in_anim > 0 && out_anim > 0)
        {
            // アニメーションを読み込む
            Animation anim_in = AnimationUtils.loadAnimation(getContext(), in_anim);
            Animation anim_out = AnimationUtils.loadAnimation(getContext(), out_anim);
            // Only the incoming animation gets the end listener, so the end handling runs once per
            // flip.
            anim_in.setAnimationListener(_flip_end_listener);

            // トランジションアニメーションをセットして次ページに進める
            setInAnimation(anim_in);
            setOutAnimation(anim_out);

            // 次ページを表示
            showNext();
        }
        else
        {
            // アニメーション無しでページを切り替える
            setInAnimation(null);
            setOutAnimation(null);
            // The end handler is called directly with null, which it ignores; it still goes
            // through the 10 ms post.
            showNext();

            // アニメーション終了処理を行う
            _flip_end_listener.onAnimationEnd(null);
        }
    }

    // 前ページへのアニメーション設定
    void startPrev(int in_anim, int out_anim, OnFlipEndListener listener)
    {
        log.i("TopFlipper#startPrev");

        // アニメーション開始を記録する
        _in_animation = true;

        // 終了リスナを取っておく
        _flip_listener = listener;

        if (in_anim > 0 && out_anim > 0)
        {
            // アニメーションを読み込む
            Animation anim_in = AnimationUtils.loadAnimation(getContext(), in_anim);
            Animation anim_out = AnimationUtils.loadAnimation(getContext(), out_anim);
            anim_in.setAnimationListener(_flip_end_listener);

            // トランジションアニメーションをセットして前ページに戻す
            setInAnimation(anim_in);
            setOutAnimation(anim_out);

            // 前ページを表示
            showPrevious();
        }
        else
        {
            // アニメーション無しでページを切り替える
            setInAnimation(null);
            setOutAnimation(null);
            showPrevious();

            // アニメーション終了処理を行う
            _flip_end_listener.onAnimationEnd(null);
        }
    }

    // ページ終了リスナのインターフェース
    static public interface OnFlipEndListener
    {
        // 終了時のコールバック
        void onFlipEnd(TopFlipper sender);
    }

    // ページ数
    private int _maxPages = 2;

    // ページごとのフレームデータ
    private FrameLayout[] _pages = new FrameLayout[_maxPages];
    /**
     * Updated only by the delayed end task, so during an animation it still names the old page
     * while the flipper already shows the new one.
     */
    private int _currentPage;

    // 保持しているViewとページを全て破棄する
    public void purge()
    {
        // Detaches the page layouts from the flipper before the array is dropped.
        this.removeAllViews();
        if (_pages != null)
        {
            for (int i = 0; i < _maxPages; i++)
            {
                _pages[i] = null;
            }
            _pages = null;
            // A page count of zero marks the flipper as purged; the delayed end task tests for
            // this.
            _maxPages = 0;
        }
    }
}
