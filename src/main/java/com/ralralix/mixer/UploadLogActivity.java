/*
 * Form for sending the app log with an email address and a problem description. Submitting saves
 * the email for next time, swaps the form for a spinner and runs LogUploadTask on a new thread.
 * onUploadResult receives the outcome and either finishes with a toast or shows a retry dialog.
 * The destroyed flag lets a late failure fall back to a toast once the activity is gone.
 */
package com.ralralix.mixer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;

public class UploadLogActivity extends Activity {

    /**
     * Set in onDestroy; showUploadError reads it to avoid building a dialog for a destroyed
     * activity.
     */
    private boolean destroyed = false;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.upload_log_activity);
        // MODE_PRIVATE keeps the file private to the app. The last email entered is prefilled, and it
        // is empty on first use.
        SharedPreferences prefs = getSharedPreferences("upload_log_prefs", MODE_PRIVATE);
        String email = prefs.getString("upload_email", "");
        EditText editText = (EditText) findViewById(R.id.email_input);
        editText.setText(email);
        TextView textView = (TextView) findViewById(R.id.disclaimer_text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    /**
     * On success, the toast uses the application context, which outlives this activity, and the
     * screen closes; a failure goes to showUploadError.
     */
    void onUploadResult(boolean success) {
        if (success) {
            Toast.makeText(getApplicationContext(), R.string.upload_done, Toast.LENGTH_LONG).show();
            finish();
        } else {
            showUploadError();
        }
    }

    /**
     * The form becomes GONE so that the spinner takes its place.
     */
    private void showUploadProgress() {
        View form = findViewById(R.id.form);
        form.setVisibility(View.GONE);
        View wait = findViewById(R.id.spinner_container);
        wait.setVisibility(View.VISIBLE);
    }

    private boolean showUploadError() {
        EasyTracker.getInstance(this).send(MapBuilder.createEvent("error", "upload_error", "failed", null).build());
        // A dialog needs a live activity window, so after onDestroy only an application-context
        // toast is shown.
        if (!destroyed) {
            new AlertDialog.Builder(this)
            .setMessage(R.string.upload_failed)
            .setNegativeButton(R.string.cancel, new UploadLogCloseListener(this))
            .setPositiveButton(R.string.try_again, new UploadLogRetryListener(this))
            .setOnCancelListener(new UploadLogCancelListener(this))
            .show();
        } else {
            Toast.makeText(getApplicationContext(), R.string.upload_failed, Toast.LENGTH_LONG).show();
        }
        return true;
    }

    public void onSubmitReportClicked(View view) {
        EasyTracker.getInstance(this).send(MapBuilder.createEvent("action", "button_click", "send_report", null).build());
        submitLog();
    }

    final void submitLog() {
        String email = ((EditText) findViewById(R.id.email_input)).getText().toString();
        String problem = ((EditText) findViewById(R.id.problem_input)).getText().toString();
        // The email is saved before the upload starts, so it is prefilled next time even if the
        // upload fails.
        saveEmail(email);
        showUploadProgress();
        Intent intent = getIntent();
        // The error code comes from the launching intent and is 0 when the extra is absent.
        int errorCode = intent.getIntExtra("error_code", 0);
        // The upload runs off the UI thread, on a thread named log uploader.
        new Thread(new LogUploadTask(this, email, problem, errorCode), "log uploader").start();
    }

    private void saveEmail(String email) {
        SharedPreferences sp = getSharedPreferences("upload_log_prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("upload_email", email);
        // commit writes synchronously on the calling thread and returns whether it succeeded.
        editor.commit();
    }
}
