package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' listener of a Task's result.
 */
public interface OnSuccessListener<T> {

    void onSuccess(T result);
}
