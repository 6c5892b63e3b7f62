package com.dalvodex.wallpapers;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;

public class FeedbackDialog extends Dialog {
    /**
     * Static state: sent is reset with each new dialog, and choice is 0 after a send attempt and 1
     * after cancel.
     */
    static boolean sent;
    static int choice;
    /**
     * These stay "none" unless the caller sets them before sending. They are appended to the
     * message.
     */
    public String imageName = "none";
    public String screenName = "none";
    public String categoryName = "none";
    Wallpapers wallpapers;
    EditText messageField;
    EditText emailField;

    public FeedbackDialog(Wallpapers wallpapers) {
        super(wallpapers);
        this.wallpapers = wallpapers;
        setContentView(R.layout.feedback_dialog);
        setTitle("Feedback from you");
        this.messageField = (EditText) findViewById(R.id.feedback_text);
        this.emailField = (EditText) findViewById(R.id.feedback_email);
        Button okButton = (Button) findViewById(R.id.feedback_ok);
        sent = false;
        okButton.setOnClickListener(new SendFeedbackListener(this));
        ((Button) findViewById(R.id.feedback_cancel)).setOnClickListener(new CancelFeedbackListener(this));
        ((Button) findViewById(R.id.feedback_reset)).setOnClickListener(new ResetFeedbackListener(this));
    }
}
