/*
 * Passes an asynchronous result to the activity's auto DJ UI; the result must be a non-null
 * Boolean, since it is cast and then unboxed.
 */
package com.ralralix.mixer;

import com.velveria.crashreport.ResultCallback;

class BooleanCallbackAdapter implements ResultCallback {
    final MainActivity activity;
    BooleanCallbackAdapter(MainActivity activity) {
        this.activity = activity;
    }

    public void onResult(Object result) {
        handleResult((Boolean) result);
    }

    public void handleResult(Boolean result) {
        activity.setAutoDjUi(result.booleanValue());
    }
}
