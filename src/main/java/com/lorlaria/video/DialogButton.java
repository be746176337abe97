package com.lorlaria.video;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.widget.Button;

final class DialogButton extends Button {

    final PromptDialog dialog;

    public DialogButton(PromptDialog promptDialog, Context paramContext) {
        super(paramContext, null, android.R.attr.buttonStyleInset);
        this.dialog = promptDialog;
    }

    public final void applyStyle(boolean paramBoolean) {
        setFocusableInTouchMode(true);
        ShapeDrawable localShapeDrawable1 = new ShapeDrawable(new RoundRectShape(PromptDialog.smallCornerRadii, null, null));
        localShapeDrawable1.getPaint().setColor(PromptDialog.borderColor);
        localShapeDrawable1.setPadding(dialog.scaleToPx(40.0F), 0, dialog.scaleToPx(40.0F), 0);
        ShapeDrawable localShapeDrawable2 = new ShapeDrawable(new RoundRectShape(PromptDialog.smallCornerRadii, null, null));
        localShapeDrawable2.getPaint().setColor(PromptDialog.accentColor);
        localShapeDrawable2.setPadding(dialog.scaleToPx(40.0F), 0, dialog.scaleToPx(40.0F), 0);
        StateListDrawable localStateListDrawable = new StateListDrawable();
        localStateListDrawable.addState(View.PRESSED_ENABLED_STATE_SET, localShapeDrawable1);
        localStateListDrawable.addState(View.ENABLED_FOCUSED_STATE_SET, localShapeDrawable2);
        localStateListDrawable.addState(View.ENABLED_STATE_SET, localShapeDrawable1);
        localStateListDrawable.addState(View.FOCUSED_STATE_SET, localShapeDrawable2);
        localStateListDrawable.addState(View.SELECTED_STATE_SET, localShapeDrawable2);
        localStateListDrawable.addState(View.EMPTY_STATE_SET, localShapeDrawable1);
        try {
              setBackgroundDrawable(localStateListDrawable);
        } catch (Exception e) {}
        if (paramBoolean) {
            requestFocus();
            setSelected(true);
            return;
        }
        setSelected(false);
    }
}
