// Replacement for the matisse picker library (com.zhihu.matisse), written for this project: what the picker offers and how many items may be chosen.
package com.zhihu.matisse;

import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.ui.MatisseActivity;

import java.util.Set;

/** Builds one picker request. The engine is kept for the picker screen to draw with. */
public final class SelectionCreator {
    /** The engine of the last request; an engine is not something an Intent can carry. */
    public static ImageEngine engine;

    private final Matisse matisse;
    private final boolean video;
    private int max = 1;
    private ImageEngine imageEngine;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        boolean v = !mimeTypes.isEmpty();
        for (MimeType t : mimeTypes) {
            v &= t.isVideo();
        }
        this.video = v;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        max = maxSelectable;
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        this.imageEngine = imageEngine;
        return this;
    }

    public void forResult(int requestCode) {
        engine = imageEngine;
        Intent intent = new Intent(matisse.activity, MatisseActivity.class)
                .putExtra(MatisseActivity.EXTRA_VIDEO, video)
                .putExtra(MatisseActivity.EXTRA_MAX, max);
        matisse.activity.startActivityForResult(intent, requestCode);
    }
}
