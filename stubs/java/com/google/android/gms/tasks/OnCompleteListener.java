// Stand-in for Play services' OnCompleteListener (the served play-services-tasks needs AndroidX).
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
