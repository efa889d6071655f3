/*
 * Shows a styled confirm dialog with a title, a message and OK, cancel and close buttons. Callers
 * store the title, message and OK listener first. onCreate then inflates the layout and wires the
 * buttons, and onStart copies the stored strings into the text views each time the dialog starts.
 * Cancel and close dismiss the dialog through a private listener, while OK runs only the listener
 * the caller supplied.
 */
package com.neusoft.youshaa.common.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.youshaa.R;
import com.neusoft.youshaa.common.utils.ViewOnTouchListener;

public class QuestionDialog extends Dialog {
    private TextView questionDialogTitle, questionDialogContent;
    private Button questionDialogOk, questionDialogCancel, questionDialogClose;
    private ViewOnClickListener viewOnClickListener;
    private ViewOnTouchListener viewOnTouchListener;
    /**
     * These are held here because the text views exist only after onCreate; onStart pushes them
     * into the views.
     */
    private String title, content;
    private View.OnClickListener okOnClickListener;

    public QuestionDialog(Context context) {
        super(context, R.style.question_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youshaa_question_dialog);
        questionDialogTitle = (TextView) findViewById(R.id.question_dialog_title);
        questionDialogContent = (TextView) findViewById(R.id.question_dialog_content);
        questionDialogOk = (Button) findViewById(R.id.question_dialog_ok);
        questionDialogCancel = (Button) findViewById(R.id.question_dialog_cancel);
        questionDialogClose = (Button) findViewById(R.id.question_dialog_close);

        viewOnClickListener = new ViewOnClickListener();
        // okOnClickListener is read only here, so setOkOnClickListener must be called before the
        // dialog is first created. A null listener leaves OK with no click handler.
        questionDialogOk.setOnClickListener(okOnClickListener);
        questionDialogCancel.setOnClickListener(viewOnClickListener);
        questionDialogClose.setOnClickListener(viewOnClickListener);

        viewOnTouchListener = new ViewOnTouchListener(ViewOnTouchListener.TYPE_BACKGROUND);
        questionDialogOk.setOnTouchListener(viewOnTouchListener);
        questionDialogCancel.setOnTouchListener(viewOnTouchListener);

    }


    @Override
    protected void onStart() {
        super.onStart();
        questionDialogTitle.setText(title);
        questionDialogContent.setText(content);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Stored as a String for onStart; the title must not be null, since toString is called on
        // it.
        this.title = title.toString();
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The button getters return null until onCreate has run, that is, before the dialog is first
     * shown.
     */
    public Button getQuestionDialogOk() {
        return questionDialogOk;
    }

    public Button getQuestionDialogCancel() {
        return questionDialogCancel;
    }

    public Button getQuestionDialogClose() {
        return questionDialogClose;
    }

    public void setOkOnClickListener(View.OnClickListener onClickListener){
        this.okOnClickListener = onClickListener;
    }

    private class ViewOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Both buttons share one listener, so the view id decides the action; any other id is
            // ignored.
            switch (v.getId()) {
                case R.id.question_dialog_cancel:
                case R.id.question_dialog_close:
                    dismiss();
                    break;
            }
        }
    }

    public static class Builder {
        private QuestionDialog questionDialog;

        public Builder(Context context) {
            this.questionDialog = new QuestionDialog(context);
        }

        /**
         * Each Builder setter returns the dialog, not the Builder, so a chain such as
         * setTitle(...).setContent(...) continues on the dialog's own methods.
         */
        public QuestionDialog setTitle(CharSequence title) {
            questionDialog.setTitle(title);
            return questionDialog;
        }

        public QuestionDialog setContent(String content) {
            questionDialog.setContent(content);
            return questionDialog;
        }

        public QuestionDialog setOkOnClickListener(View.OnClickListener onClickListener) {
            questionDialog.setOkOnClickListener(onClickListener);
            return questionDialog;
        }


    }

}
