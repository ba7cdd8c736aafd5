package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

/**
 * Stand-in for the support library's AlertDialog under its shrunk name: a framework AlertDialog,
 * with b.a as its builder.
 */
public class b extends AlertDialog {

    b(Context context) {
        super(context);
    }

    /** getButton */
    public Button a(int whichButton) {
        return getButton(whichButton);
    }

    public static class a {
        private final b dialog;

        public a(Context context) {
            dialog = new b(context);
        }

        /** setTitle */
        public a a(int titleId) {
            dialog.setTitle(titleId);
            return this;
        }

        /** setMessage */
        public a b(int messageId) {
            dialog.setMessage(dialog.getContext().getText(messageId));
            return this;
        }

        /** setView */
        public a b(View view) {
            dialog.setView(view);
            return this;
        }

        /** setPositiveButton */
        public a a(int textId, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, dialog.getContext().getText(textId), listener);
            return this;
        }

        /** setNegativeButton */
        public a b(int textId, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, dialog.getContext().getText(textId), listener);
            return this;
        }

        /** create */
        public b b() {
            return dialog;
        }

        /** show */
        public b c() {
            dialog.show();
            return dialog;
        }
    }
}
