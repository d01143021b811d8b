/*
 * Debounces autocomplete. Each keystroke removes any pending filter request and schedules a new
 * one after the delay, which is 750 ms unless changed, so only the text present when typing pauses
 * reaches the adapter's filter. An optional progress bar is shown when a request is queued and
 * hidden when filtering completes.
 */
package com.brilaza.components;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

public class DelayAutoCompleteTextView extends AutoCompleteTextView {

    private int autoCompleteDelay = 750;
    private ProgressBar progressBar;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DelayAutoCompleteTextView.super.performFiltering((CharSequence)msg.obj, msg.arg1);
        }
    };

    public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setAutoCompleteDelay(int delayInMilliseconds) {
        this.autoCompleteDelay = delayInMilliseconds;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);

        // All requests share message code 100, which lets removeMessages drop the previous pending
        // text. arg1 is never set, so the keyCode passed on is 0.
        handler.removeMessages(100);
        handler.sendMessageDelayed(handler.obtainMessage(100, text), this.autoCompleteDelay);
    }

    @Override
    public void onFilterComplete(int count) {
        if (this.progressBar != null)
            this.progressBar.setVisibility(View.GONE);

        super.onFilterComplete(count);
    }
}
