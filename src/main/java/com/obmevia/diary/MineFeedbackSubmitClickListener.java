package com.obmevia.diary;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obmevia.weiget.MyIntent;

/** Sends the feedback text with the contact typed in. */
public class MineFeedbackSubmitClickListener implements View.OnClickListener {
    private final MineFeedbackActivity activity;

    public MineFeedbackSubmitClickListener(MineFeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String content = ((EditText) activity.findViewById(R.id.feedback_content)).getText().toString().trim();
        String contact = ((EditText) activity.findViewById(R.id.feedback_contact)).getText().toString().trim();
        if (content.length() == 0) {
            Toast.makeText(activity, "请写下你的意见", Toast.LENGTH_SHORT).show();
            return;
        }
        new MyIntent(activity, "feedbackbtn://" + content + "&&" + contact, activity.handler);
    }
}
