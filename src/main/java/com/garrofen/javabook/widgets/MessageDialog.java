/*
 * Builds a dialog from the dialog_message layout and lets the caller fill in its title, its
 * message and two buttons. The constructor finds all four views once, and the setters write into
 * them.
 */
package com.garrofen.javabook.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.garrofen.javabook.R;

/**
 * A dialog with a title, a message and two buttons, each showing the word it is given and running
 * its listener.
 */
public class MessageDialog extends Dialog {
    private TextView titleView;
    private TextView messageView;
    private Button negativeButton;
    private Button positiveButton;

    public MessageDialog(Context context) {
        super(context);
        // The window title is turned off before setContentView, because Android only accepts
        // window features requested before the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        titleView = findViewById(R.id.dialog_title);
        messageView = findViewById(R.id.dialog_message);
        negativeButton = findViewById(R.id.dialog_negative);
        positiveButton = findViewById(R.id.dialog_positive);
    }

    /**
     * This String overload writes into the layout's own title view, not the window title, which is
     * turned off.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * Clicking a button runs only the given listener and does not dismiss the dialog, so the
     * listener must call dismiss() itself when that is wanted.
     */
    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
    }
}
