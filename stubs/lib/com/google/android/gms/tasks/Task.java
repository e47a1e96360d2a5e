// Stand-in for Google Play services' Task: a task that has already succeeded with its result, so a
// success listener is called at once and a failure listener never.
package com.google.android.gms.tasks;

public class Task<TResult> {
	private final TResult _result;

	public Task(TResult result) {
		_result = result;
	}

	public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
		listener.onSuccess(_result);
		return this;
	}

	public Task<TResult> addOnFailureListener(OnFailureListener listener) {
		return this;
	}
}
