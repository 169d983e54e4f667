// Replacement for the matisse picker library (com.zhihu.matisse), written for this project: starts the picker and reads back what was chosen.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Entry point: Matisse.from(activity).choose(...).maxSelectable(n).imageEngine(e).forResult(code). */
public final class Matisse {
    /** Result extras of the picker: the chosen content Uris and their file paths, in the same order. */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(this, mimeTypes);
    }

    /** The chosen items as content Uris; empty when the intent holds none. */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> list = data.getParcelableArrayListExtra(EXTRA_RESULT_SELECTION);
        return list != null ? list : new ArrayList<Uri>();
    }

    /** The chosen items as file paths; empty when the intent holds none. */
    public static List<String> obtainPathResult(Intent data) {
        List<String> list = data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
        return list != null ? list : new ArrayList<String>();
    }
}
