/*
 * Builds the rounded, state-dependent background for the prompt dialog's buttons, and can give a
 * button its first focus. All padding comes from the owning PromptDialog's scaleToPx, so that
 * dialog must already hold its screen width when applyStyle runs.
 */
package com.lorlaria.video;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.widget.Button;

final class DialogButton extends Button {

    /**
     * Owning dialog. Used only for its width-based scaleToPx padding.
     */
    final PromptDialog dialog;

    public DialogButton(PromptDialog promptDialog, Context context) {
        super(context, null, android.R.attr.buttonStyleInset);
        this.dialog = promptDialog;
    }

    public final void applyStyle(boolean selected) {
        setFocusableInTouchMode(true);
        // Both drawables share the small corner radii and 40 design units of side padding, which
        // is 90 px on a 1080-wide screen. Only the colour differs: border grey normally, accent
        // when focused or selected.
        ShapeDrawable normalDrawable = new ShapeDrawable(new RoundRectShape(PromptDialog.smallCornerRadii, null, null));
        normalDrawable.getPaint().setColor(PromptDialog.borderColor);
        normalDrawable.setPadding(dialog.scaleToPx(40.0F), 0, dialog.scaleToPx(40.0F), 0);
        ShapeDrawable focusedDrawable = new ShapeDrawable(new RoundRectShape(PromptDialog.smallCornerRadii, null, null));
        focusedDrawable.getPaint().setColor(PromptDialog.accentColor);
        focusedDrawable.setPadding(dialog.scaleToPx(40.0F), 0, dialog.scaleToPx(40.0F), 0);
        // A StateListDrawable picks the first entry whose states all match. So pressed-and-enabled
        // is checked before focused, and the empty set added last is the fallback.
        StateListDrawable states = new StateListDrawable();
        states.addState(View.PRESSED_ENABLED_STATE_SET, normalDrawable);
        states.addState(View.ENABLED_FOCUSED_STATE_SET, focusedDrawable);
        states.addState(View.ENABLED_STATE_SET, normalDrawable);
        states.addState(View.FOCUSED_STATE_SET, focusedDrawable);
        states.addState(View.SELECTED_STATE_SET, focusedDrawable);
        states.addState(View.EMPTY_STATE_SET, normalDrawable);
        try {
              setBackgroundDrawable(states);
        } catch (Exception e) {}
        // Focus is requested, not only selection, so the focused drawable shows. Being focusable
        // in touch mode, set above, lets that focus hold on touch screens.
        if (selected) {
            requestFocus();
            setSelected(true);
            return;
        }
        setSelected(false);
    }
}
