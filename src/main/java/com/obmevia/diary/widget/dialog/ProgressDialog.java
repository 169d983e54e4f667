/*
 * Shows a message in the upload_dialog layout and closes itself on any item click that BaseDialog
 * reports, since onCreate registers it as that listener.
 */
package com.obmevia.diary.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obmevia.diary.R;

public class ProgressDialog extends BaseDialog implements BaseDialog.OnBaseDialogItemClickListener {
    private String msg;
    /**
     * msg is only stored here and is put into the TextView in onCreate, once the layout exists.
     */
    public ProgressDialog(Context context,String msg) {
        super(context, R.layout.upload_dialog,null);
        this.msg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOnBaseDialogItemClickListener(this);
        TextView textView = (TextView)findViewById(R.id.upload_text);
        textView.setText(msg);
    }

    @Override
    public void OnItemClick(BaseDialog dialog, View view) {
        dismiss();
    }
}
