package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' Task, the pending answer of a Firebase call. No Google Play
 * services run in this build, so the answer never comes: listeners are accepted and never called.
 */
public class Task<T> {

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        return this;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
