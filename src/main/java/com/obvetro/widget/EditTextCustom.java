/*
 * EditText that blocks the text selection and clipboard toolbar. Both startActionMode overloads
 * return null, so no action mode appears. onTextContextMenuItem reports every item as handled
 * without calling super, so cut, copy and paste do nothing.
 */
package com.obvetro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.widget.EditText;

public class EditTextCustom extends EditText {
    public EditTextCustom(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    public final ActionMode startActionMode(final ActionMode.Callback callback) {
        return null;
    }

    @Override
    public final ActionMode startActionMode(final ActionMode.Callback callback, final int type) {
        return null;
    }

    @Override
    public final boolean onTextContextMenuItem(final int id) {
        return true;
    }
}
