/*
 * Runs a list of callbacks one at a time, each after a fixed delay, on the Looper of the thread
 * that built the sequencer. Entries keep the order they were added in. start() picks a first entry
 * by id, and a single Runner re-posts itself through next() while callbacks return true. A
 * callback that returns false pauses the sequence until next() is called. _currentIndex is the
 * shared cursor that the runner advances and that setNextId, isDone and remove read or move.
 */
package com.renvimex.walkertouch;

import android.os.Handler;

import java.util.ArrayList;

/**
 * メインスレッドでの逐次処理を管理。インスタンス毎に一つのみの処理キューとなる。
 */
public class MainThreadSequencer {
    /**
     * Delay in milliseconds before every step, the first one included; it is read at each post, so
     * setInterval applies from the next step.
     */
    private int _delay_time = 200;
    /**
     * Index of the entry the next step runs; -1 makes the runner return without doing anything,
     * and the list size ends the sequence.
     */
    private int _currentIndex;
    /**
     * A Handler built with no arguments binds to the constructing thread's Looper, so every
     * callback runs there.
     */
    private Handler _handler = new Handler();
    /**
     * The Runner in use; null when no sequence is active, which makes next() do nothing.
     */
    private Runner _prev_runner;

    public MainThreadSequencer() {
    }
    public interface Callback {
        /**
         * 逐次処理の本体。trueを返すと、次の処理がエンキューされる。
         * @param id 自身のID
         * @param sequencer Sequencer本体。Sequencer.next()により、次の処理はエンキュー可能。
         * @return trueを返すと次の処理がエンキューされる。falseの場合、次の処理の呼び出しはSequencer.next()により行う。
         */
        public boolean run(int id, MainThreadSequencer sequencer);
    }
    private static class Entry {
        public int id;
        public Callback callback;
    }
    private ArrayList<Entry> _entries = new ArrayList<Entry>();

    /**
     * Linear search that returns the first entry with the id, so later entries with a duplicate id
     * are never found by id.
     */
    private Entry searchById(int id) {
        for (Entry e : _entries) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    /**
     * 逐次処理の時間間隔を設定する。
     * @param delay_time 時間間隔[ミリ秒]
     */
    public void setInterval(int delay_time) {
        _delay_time = delay_time;
    }

    /**
     * 逐次処理を追加する。
     * @param id IDを指定可能。
     * @param callback 呼び出し本体
     * @return 自身のID
     */
    public int addSequence(int id, Callback callback) {
        // Appended at the end without a duplicate check; the returned id is simply the one passed
        // in.
        Entry new_e = new Entry();

        new_e.id = id;
        new_e.callback = callback;
        _entries.add(new_e);
        return new_e.id;
    }

    /**
     * 逐次処理を強制的に停止する。
     */
    public void stop() {
        // Clearing the task makes the old Runner do nothing even if it is posted again, and
        // removeCallbacks drops its pending post.
        if (_prev_runner != null) {
            _prev_runner.stop();
            _handler.removeCallbacks(_prev_runner);
        }
        _prev_runner = null;
    }

    /**
     * 直前の処理がtrueを返した場合、Sequencerがnext()を呼び出し，次の処理のエンキューを行う。
     * prev.callback()がfalseの場合や、startの直後の最初の呼び出しにおいては、
     * 明示的なnext()呼び出しにより1つ目の処理のエンキューを行う。
     */
    public void next() {
        // Posts the same Runner again; two calls before it runs queue two posts, and each one
        // advances the index.
        if (_prev_runner != null) {
            _handler.postDelayed(_prev_runner, _delay_time);
        }
    }

    /**
     * 次回のnext()呼び出しにより、指定したIDに対応する処理がエンキューされる。
     * @param id
     * @return true/false エントリが存在しない場合はfalse
     */
    public boolean setNextId(int id) {
        // Reset first so that a missing id leaves the runner in its stopped state.
        _currentIndex = -1;
        Entry e = searchById(id);
        if (e != null) {
            _currentIndex = _entries.indexOf(e);
        }
        return _currentIndex >= 0;
    }

    /**
     * 処理がすでに動いている場合は停止し、先頭のエントリーから処理を開始する。
     */
    public void start() {
        // Throws IndexOutOfBoundsException when no entries were added.
        start(_entries.get(0).id);
    }

    /**
     * 逐次処理を開始する。処理がすでに動いている場合は停止する。
     * 指定したIDに対応するエントリーが存在しない場合は何もしない。
     * @param id
     */
    public void start(int id) {
        // Stops any older Runner so two sequences never step at once.
        stop();

        // 開始エントリが存在しない場合は何もしない。
        if (setNextId(id) == false) {
            return;
        }

        _prev_runner = new Runner(new Runnable() {
            @Override
            public void run() {
                // Once every entry has run, the index equals the list size and the else branch
                // stops the sequence.
                if (_currentIndex == -1) {
                    // すでに停止されている
                    return;
                } else if (_currentIndex < _entries.size()) {
                    Entry e = _entries.get(_currentIndex);
                    // Advanced before the callback runs, so that a setNextId() inside it chooses
                    // the entry that runs next.
                    _currentIndex++;
                    // A null callback counts as returning true, so the sequence moves straight on.
                    boolean next = true;
                    if (e.callback != null) {
                        next = e.callback.run(e.id, MainThreadSequencer.this);
                    }
                    // Example: with entries A, B and C, if A returns false nothing is posted, and
                    // a later next() runs B after the delay.
                    if (next) {
                        MainThreadSequencer.this.next();
                    }
                } else {
                    // 全てのエントリーが完了した場合
                    stop();
                }
            }
        });
        // The first entry also waits one interval; it does not run at once.
        next();
    }

    /**
     * 指定したIDに対応するエントリーが実行済（現在のINDEXより前）かを取得する。
     * @param id
     * @return true/false 対応するエントリーがないときはfalse。
     */
    public boolean isDone(int id) {
        // Example: with _currentIndex 2, the entries at 0 and 1 are done and the one at 2 is not;
        // a running callback already counts as done.
        Entry entry = searchById(id);
        if (entry == null) return false;
        int index = _entries.indexOf(entry);
        return index < _currentIndex;
    }

    /**
     * Keeps _currentIndex on the same upcoming entry: removing an earlier entry shifts it down by
     * one, and removing the upcoming entry itself makes the following one next.
     */
    public boolean remove(int id) {
        Entry entry = searchById(id);
        if(entry != null) {
            int index = _entries.indexOf(entry);
            _entries.remove(entry);
            if(_currentIndex > index) {
                _currentIndex--;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Wrapper whose task can be cleared, so a post that is already queued runs nothing after
     * stop().
     */
    static private class Runner implements Runnable {
        Runnable _task;

        public Runner(Runnable task) {
            _task = task;
        }

        public void stop() {
            _task = null;
        }

        @Override
        public void run() {
            if (_task != null) {
                _task.run();
            }
        }
    };
}
