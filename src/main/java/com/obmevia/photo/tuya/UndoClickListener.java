/*
 * Calls TuyaView.undo on the activity's view. The listener holds nothing else.
 */
package com.obmevia.photo.tuya;

import android.view.View;

/** The "撤销" tool: takes back the last line. */
public class UndoClickListener implements View.OnClickListener {
    private final TuyaActivity activity;

    public UndoClickListener(TuyaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.tuyaView.undo();
    }
}
