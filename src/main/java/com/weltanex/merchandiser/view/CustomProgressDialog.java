/*
 * A ProgressDialog that also carries a tag string and a replaceable flag. The static show builds,
 * configures and displays it in one call, like ProgressDialog.show with these two extra values.
 */
package com.weltanex.merchandiser.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class CustomProgressDialog extends ProgressDialog {
    /**
     * Stays the empty string until setTag is called; show always sets it from its tag argument.
     */
    private String mTag = "";
    private boolean mReplacable = false;


    public CustomProgressDialog(Context context) {
        super(context);
    }

    public static CustomProgressDialog show(Context context, CharSequence title,
                                            CharSequence message, boolean indeterminate,
                                            boolean cancelable, DialogInterface.OnCancelListener cancelListener, boolean replacable, String tag) {
        // Every option is applied before dialog.show, so the returned dialog is already visible
        // with its tag and flag in place.
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.setReplacable(replacable);
        dialog.setTag(tag);
        dialog.show();
        return dialog;
    }

    public void setReplacable(boolean replacable) {
        this.mReplacable = replacable;
    }

    public boolean isReplacable() {
        return mReplacable;
    }

    public void setTag(String tag) {
        this.mTag = tag;
    }

    public String getTag() {
        return mTag;
    }
}
