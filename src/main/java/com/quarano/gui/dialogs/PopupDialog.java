/*
 * Builds AlertDialogs for messages, confirmations, text input and option lists. Every overload
 * plays a click sound, hides any LoadingDialog, and blocks dismissal by touching outside. The
 * overloads differ in their buttons and callbacks: a bare dismiss, a PopupDialogListener, a
 * RequestInstance, or the listener interfaces declared here.
 */
package com.quarano.gui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.EditText;

import com.quarano.U;
import com.quarano.logic.requests.RequestInstance;

public class PopupDialog {

    public interface PopupDialogListener {
        void onClick();
    }

    /**
     * onCancel runs only from the two-button overload that takes a PopupDialogListener, and only
     * when the listener passed there implements this interface.
     */
    public interface PopupDialogListenerWithCancel extends PopupDialogListener {
        void onCancel();
    }

    public interface InputPopupDialogListener {
        void onClick(String input);
    }

    public interface OptionsPopupDialogListener {
        void onClick(int option);
    }

    /**
     * The single neutral button only dismisses the dialog, with no callback.
     */
    public static void show(String title, String message, String button) {
        U.clickSound();
        LoadingDialog.hide();
        AlertDialog.Builder builder = new AlertDialog.Builder(U.getContext());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNeutralButton(button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        Dialog d = builder.create();
        // Touching outside cannot close the dialog. A back press still cancels by default, and
        // then no button callback runs.
        d.setCanceledOnTouchOutside(false);
        d.show();
    }

    public static void show(String title, String message, String button, final PopupDialogListener popupDialogListener) {
        U.clickSound();
        LoadingDialog.hide();
        AlertDialog.Builder builder = new AlertDialog.Builder(U.getContext());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNeutralButton(button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // The listener runs after dismiss, so it may safely open another dialog.
                popupDialogListener.onClick();
            }
        });
        Dialog d = builder.create();
        d.setCanceledOnTouchOutside(false);
        d.show();
    }

    /**
     * Only the positive button executes the request; the negative button just closes the dialog.
     */
    public static void show(String title, String message, String okButton, String cancelButton, final RequestInstance requestInstance) {
        U.clickSound();
        LoadingDialog.hide();
        AlertDialog.Builder builder = new AlertDialog.Builder(U.getContext());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(cancelButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(okButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                requestInstance.execute();
            }
        });
        Dialog d = builder.create();
        d.setCanceledOnTouchOutside(false);
        d.show();
    }

    public static void show(String title, String message, String okButton, String cancelButton, final PopupDialogListener popupDialogListener) {
        U.clickSound();
        LoadingDialog.hide();
        AlertDialog.Builder builder = new AlertDialog.Builder(U.getContext());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(cancelButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // Plain listeners get no call on cancel.
                if (popupDialogListener instanceof PopupDialogListenerWithCancel)
                    ((PopupDialogListenerWithCancel) popupDialogListener).onCancel();
            }
        });
        builder.setPositiveButton(okButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                popupDialogListener.onClick();
            }
        });
        Dialog d = builder.create();
        d.setCanceledOnTouchOutside(false);
        d.show();
    }

    /**
     * inputType goes straight to the EditText. Cancel reports null, and OK reports the typed text,
     * which is an empty string when nothing was entered, so callers can tell the two apart.
     */
    public static void show(String title, String message, String okButton, String cancelButton, int inputType, final InputPopupDialogListener inputPopupDialogListener) {
        U.clickSound();
        LoadingDialog.hide();
        AlertDialog.Builder builder = new AlertDialog.Builder(U.getContext());
        builder.setTitle(title);
        builder.setMessage(message);

        final EditText et = new EditText(U.getContext());
        et.setInputType(inputType);
        et.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        builder.setView(et);

        builder.setNegativeButton(cancelButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                inputPopupDialogListener.onClick(null);
            }
        });
        builder.setPositiveButton(okButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                inputPopupDialogListener.onClick(et.getText().toString());
            }
        });

        Dialog d = builder.create();
        d.setCanceledOnTouchOutside(false);
        d.show();

        // After requesting focus, the keyboard is shown from the executor thread after 250 ms,
        // giving the dialog time to appear first.
        et.requestFocus();
        U.runOnExecutorThread(new Runnable() {
            @Override
            public void run() {
                U.sleep(250);
                U.showKeyboard();
            }
        });
    }

    /**
     * Options pair with requestInstances by index. A null entry makes that option only close the
     * dialog. The array must be at least as long as options, or choosing a later option throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void show(String title, String[] options, final RequestInstance[] requestInstances) {
        U.clickSound();
        LoadingDialog.hide();
        AlertDialog.Builder builder = new AlertDialog.Builder(U.getContext());
        builder.setTitle(title);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (requestInstances[which] != null)
                    requestInstances[which].execute();
            }
        });
        Dialog d = builder.create();
        d.setCanceledOnTouchOutside(false);
        d.show();
    }

    /**
     * The listener receives the zero-based index of the chosen option.
     */
    public static void show(String title, String[] options, final OptionsPopupDialogListener optionsPopupDialogListener) {
        U.clickSound();
        LoadingDialog.hide();
        AlertDialog.Builder builder = new AlertDialog.Builder(U.getContext());
        builder.setTitle(title);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                optionsPopupDialogListener.onClick(which);
            }
        });
        Dialog d = builder.create();
        d.setCanceledOnTouchOutside(false);
        d.show();
    }


}
