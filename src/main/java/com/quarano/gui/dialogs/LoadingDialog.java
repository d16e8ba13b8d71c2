/*
 * Keeps one full-size loading dialog at a time in a static field. show first dismisses the
 * previous dialog, then builds an untitled dialog with an indeterminate spinner in the centre and
 * the message drawn below it. hide dismisses whichever dialog was shown last.
 */
package com.quarano.gui.dialogs;

import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.quarano.U;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.drawables.Fonts;

public class LoadingDialog {

    /**
     * Holds the most recently built dialog; it is not cleared on hide.
     */
    private static Dialog currentDialog;

    private static Dialog getDialog(final String message) {
        Dialog dialog = new Dialog(U.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Drawables.dialogBgPaint.getColor()));
        // The anonymous layout sets itself up in an instance initializer. setWillNotDraw(false) is
        // needed so its onDraw paints the message.
        dialog.getWindow().setContentView(new LinearLayout(U.getContext()) {{
            setLayoutParams(new LayoutParams(U.width, U.height));
            ProgressBar progressBar = new ProgressBar(U.getContext());
            progressBar.setIndeterminate(true);
            addView(progressBar);
            setGravity(Gravity.CENTER);
            setWillNotDraw(false);
        }

            @Override
            protected void onDraw(Canvas canvas) {
                // The text is centred horizontally at 9/16 of the height, just below the centred
                // spinner.
                canvas.drawText(message, U.width / 2, U.height * 9 / 16, Fonts.blackCenterShadow);
            }
        });
        // The window's current attributes are copied first, so only the size changes to U.width by
        // U.height and the other window settings stay as they were.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = U.width;
        lp.height = U.height;
        dialog.getWindow().setAttributes(lp);

        // Recorded before returning, so the next show or hide can dismiss this dialog.
        currentDialog = dialog;
        return dialog;
    }

    public static void show(){
        show("Loading...");
    }

    public static void show(String message) {
        hide();
        getDialog(message).show();
    }

    public static void hide() {
        if (currentDialog != null)
            currentDialog.dismiss();
    }

}
