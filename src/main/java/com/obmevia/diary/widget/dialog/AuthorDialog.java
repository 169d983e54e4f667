/*
 * Shows a consent dialog that neither the back key nor an outside touch can dismiss, and whose
 * text links to the service agreement and privacy policy screens. onCreate builds a
 * SpannableStringBuilder, gives each bracketed title a ClickableSpan and a blue
 * ForegroundColorSpan, and enables LinkMovementMethod so that taps reach the spans.
 */
package com.obmevia.diary.widget.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obmevia.diary.R;
import com.obmevia.diary.ui.login.AgreementActivity;
import com.obmevia.diary.ui.login.PrivacyPolicyActivity;

public class AuthorDialog extends BaseDialog{
    /**
     * Kept so the span click handlers can start the linked activities.
     */
    Activity activity;
    public AuthorDialog(Activity context, int[] size) {
        super(context, R.layout.dialog_author, size);
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Consumes the first back press so the dialog stays open. Repeated events fall
                // through, but setCancelable(false) keeps them from cancelling it.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && keyEvent.getRepeatCount() == 0) {
                    return true;

                } else {
                    return false;
                }
            }
        });
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        TextView contentTxt = (TextView) findViewById(R.id.content);
        SpannableStringBuilder ss = new SpannableStringBuilder();
        ss.append("你可阅读《服务协议》和《隐私政策》了解详细信息。如果你同意，请点击“同意”开始接受我们的服务");
        // Indices 4 to 10, end exclusive, cover the six characters of the first bracketed title
        // after the four-character lead-in. Indices 11 to 17 cover the second title after the
        // single joining character.
        ss.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(activity, AgreementActivity.class);
                activity.startActivity(intent);
            }
        }, 4, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentTxt.setText(ss);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#6596fa")), 4, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(activity, PrivacyPolicyActivity.class);
                activity.startActivity(intent);
            }
        }, 11, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentTxt.setText(ss);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#6596fa")), 11, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, the ClickableSpans would not react to taps. The final
        // setText shows the text with all four spans.
        contentTxt.setMovementMethod(LinkMovementMethod.getInstance());
        contentTxt.setText(ss);
    }
}
