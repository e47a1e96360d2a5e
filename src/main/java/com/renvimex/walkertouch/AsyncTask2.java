/*
 * An AsyncTask subclass that adds runOnUI, which either runs a Runnable on the calling thread or
 * posts it to a Handler and blocks until it has run, using a latch with a count of one.
 */
package com.renvimex.walkertouch;

import android.os.AsyncTask;
import android.os.Handler;

import java.util.concurrent.CountDownLatch;

/**
 * UIスレッドでの処理実行を補助するAsyncTask.
 */
public abstract class AsyncTask2<Params, Progress, Result>
    extends AsyncTask<Params, Progress, Result> {

    /**
     * 処理を実行する。
     *
     * @param handler 処理を渡すhandler
     * @param runnable 実行する処理
     * @param block_background_thread trueならhandler経由で実行し、完了まで待つ。falseなら呼び出したスレッドで直接実行する
     */
    public void runOnUI(final Handler handler, final Runnable runnable,
                        final boolean block_background_thread) {

        final CountDownLatch latch = new CountDownLatch(1);

        // Called with true on the handler's own thread, this waits forever, because the posted
        // task cannot run while that thread blocks.
        if (block_background_thread) {
            // 処理が終わった時点で countDown() してlatch開放.
            handler.post(new Runnable(){

                @Override
                public void run() {

                    if (runnable != null) {
                        runnable.run();
                    }
                    latch.countDown();
                }
            });

            try {
                // handler側での実行完了を待つ
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Keeps the interrupt flag set for the caller; the method then returns without
                // waiting for the task.
                Thread.currentThread().interrupt();
            }
        } else {
            if (runnable != null) {
                runnable.run();
            }
        }
    }

}
