/*
 * Builds a small dialog with no title that holds only a large indeterminate spinner. Its 40 dp
 * size is converted to pixels for the screen density. The constructor removes the title feature
 * before initViewDialog sets the content view, and the ad code shows and dismisses one of these
 * around each AdMob show.
 */
package com.solvazo.monobuilding.survivalcraft2020;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class DialogLoading extends Dialog {
    RelativeLayout relativeLayoutRoot;
    Context context;
    ProgressBar progressBar;

    public DialogLoading(Context context) {
        super(context, android.R.style.Theme_Dialog);
        this.context = context;
        // requestFeature must run before setContentView, so it comes ahead of initViewDialog.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        initViewDialog(context);
    }

    /**
     * Converts dp to whole pixels. At density 2.0, size(40) returns 80, and at density 1.5 it
     * returns 60.
     */
    private int size(int dp) {
        Resources r = this.context.getResources();
        return Math.round(
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    private void initViewDialog(Context context) {
        try {
            relativeLayoutRoot = new RelativeLayout(context);
            ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(size(40), size(40));
            relativeLayoutRoot.setLayoutParams(rootParams);

            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
            RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(size(40), size(40));
            // CENTER_HORIZONTAL centres the spinner horizontally in the 40 dp root. Since both are
            // the same size, it simply fills the root.
            progressBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            progressBar.setLayoutParams(progressBarParams);
            relativeLayoutRoot.addView(progressBar);

            setContentView(relativeLayoutRoot);
        } catch (Exception e) {
        }
    }
}
