/*
 * Builds a one-line text prompt entirely in code and reports the user's choice through the
 * ProcessDialogInput passed to the constructor. The constructor only stores the title, initial
 * text and callback. onCreate runs when the dialog is first shown and reads those fields to build
 * the views.
 */
package oxford.dictionary.american_english.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A small dialog asking for one line of text: a title, an input box and OK/Cancel. Its views are
 * built in code. Cancel closes the dialog; OK only hands the text to click_Ok, and the caller
 * dismisses it.
 */
public class DialogInput extends Dialog {
    String title, text;
    boolean showInput;
    ProcessDialogInput processDialogInput;
    EditText etInput;

    public DialogInput(Context context, String title, String text, boolean cancelable, boolean showInput, ProcessDialogInput processDialogInput) {
        super(context);
        this.title = title;
        this.text = text;
        this.showInput = showInput;
        this.processDialogInput = processDialogInput;
        // When cancelable, back or an outside touch closes the dialog without calling either
        // callback; only the Cancel button calls click_Cancel.
        setCancelable(cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView at the end of onCreate, because Android rejects window
        // features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 16 dp to pixels for this screen, e.g. 32 px at density 2.0; the cast drops any
        // fraction.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getContext().getResources().getDisplayMetrics());

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView tvTitle = new TextView(getContext());
        tvTitle.setText(title);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        root.addView(tvTitle);

        etInput = new EditText(getContext());
        etInput.setSingleLine(true);
        etInput.setText(text);
        // When hidden the box still exists, so OK still passes its text, which is the initial text
        // trimmed.
        etInput.setVisibility(showInput ? View.VISIBLE : View.GONE);
        root.addView(etInput);

        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button btCancel = new Button(getContext());
        btCancel.setText(android.R.string.cancel);
        Button btOk = new Button(getContext());
        btOk.setText(android.R.string.ok);
        // Zero width with weight 1 on both buttons splits the row into two equal halves.
        buttons.addView(btCancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(btOk, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                processDialogInput.click_Cancel();
            }
        });
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so a blank box gives ""; the dialog stays open until the
                // callback dismisses it.
                processDialogInput.click_Ok(etInput.getText().toString().trim());
            }
        });

        setContentView(root);
    }

    /**
     * Callers subclass this anonymously and must implement both methods.
     */
    public static abstract class ProcessDialogInput {
        public abstract void click_Ok(String text);

        public abstract void click_Cancel();
    }
}
