/*
 * Runs a queue of tasks one after another on a Handler, posting each after its own wait in
 * milliseconds. add fills the queue and start schedules its head. task_proc runs each task and
 * uses its return value to skip later tasks or to stop. It then either schedules the next task or
 * reports finished or canceled through Callback. The queue is cleared when a run ends, so a
 * finished or canceled Sequencer must be refilled before it can start again.
 */
package com.renvimex.walkertouch;

import android.os.Handler;

import java.util.ArrayList;

public class Sequencer {
	private static final int STATE_INIT = 0;
	private static final int STATE_START = 1;
	private static final int STATE_CANCEL_REQUEST = 2;
	private static final int STATE_CANCEL = 3;
	private static final int STATE_FINISH = 4;
	private int state = STATE_INIT;
	private Handler handler;
	private Callback callback = null;
	private ArrayList<TaskData> task_list = new ArrayList<TaskData>();

	static class TaskData {
		Task task;
		int wait;

		TaskData(Task t, int wt) {
			task = t;
			wait = wt;
		}

	}

	/**
	 * The task scheduled to run next or running now; it is also the head of task_list until
	 * task_proc removes it.
	 */
	private TaskData current_task = null;

	public static abstract class Task {
		/** @return -1:callback抜ける、0:継続、1以上:各数個後のタスクを削除 */
		abstract int run(Sequencer seq);
		void cancel(Sequencer seq) {}
	}

	/**
	 * 終了ステータス情報
	 */
	public static abstract class Callback {
		void finished(Sequencer seq, Task task) {}
		void canceled(Sequencer seq, Task task) {}
	}

	private Runnable task_proc = new Runnable() {
		@Override
		public void run() {
			if (task_list.size() > 0) {
				task_list.remove(0);
				// Example: with queue A, B, C and A returning 1, A is removed, the return value
				// drops B, and C is scheduled after its own wait.
				int rv = current_task.task.run(Sequencer.this);
				if (rv > 0) {
					for (int i = 0;i < rv;i++) {
						if (task_list.size() > 0) {
							task_list.remove(0);
						}
					}
				}
				// A negative return or an empty queue ends the run as finished, even when a cancel
				// was requested, and the callback gets the task that just ran.
				if (rv < 0 || task_list.size() == 0) {
					if (callback != null) {
						callback.finished(Sequencer.this, current_task.task);
					}
					current_task = null;
					task_list.clear();
					state = STATE_FINISH;
				} else if (state == STATE_CANCEL_REQUEST) {
					if (callback != null) {
						callback.canceled(Sequencer.this, current_task.task);
					}
					current_task = null;
					task_list.clear();
					state = STATE_CANCEL;
				} else {
					current_task = task_list.get(0);
					handler.postDelayed(task_proc, task_list.get(0).wait);
				}
			}
		}
	};

	public Sequencer() {
		// The no-argument form creates a Handler for the calling thread's Looper, so tasks run on
		// the thread that built the Sequencer.
		this.handler = new Handler();
	}

	public Sequencer(Handler h) {
		this.handler = h;
	}

	public void start(Callback complete) {
		this.callback = complete;
		start();
	}

	public void start() {
		// Calling start again while running, or with an empty queue, does nothing.
		if (task_list.size() <= 0 || state == STATE_START) {
			return;
		}
		state = STATE_START;
		if (current_task == null) {
			current_task = task_list.get(0);
			handler.postDelayed(task_proc, task_list.get(0).wait);
		}
	}

	/**
	 * 処理の中断を要求します. 実行中のタスクの Task.cancel を呼び,
	 * 現在のタスクの実行後にキャンセル状態へ移行します.
	 */
	public void cancel() {
		if (state == STATE_START) {
			if (current_task != null) {
				current_task.task.cancel(this);
			}
			state = STATE_CANCEL_REQUEST;
		}
	}

	public void add(Task task, int wait) {
		task_list.add(new TaskData(task, wait));
	}

	public boolean isFinish() {
		// True after either a cancel or a normal finish, since both states are numbered above the
		// others.
		return state >= STATE_CANCEL;
	}

	public boolean isCancel() {
		return state == STATE_CANCEL;
	}

	public boolean isRunning() {
		return state == STATE_START;
	}


}
