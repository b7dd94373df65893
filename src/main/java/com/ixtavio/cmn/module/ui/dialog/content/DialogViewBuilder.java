/*
 * Builds, in code, a white vertical panel with a title, a body text and a button. It keeps those
 * views so that the setters can change them after the panel is shown. A click on the button goes
 * to whichever DialogClickListener is set at the moment of the click.
 */
package com.ixtavio.cmn.module.ui.dialog.content;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavio.cmn.module.ui.dialog.listener.DialogClickListener;

/**
 * The content of a popup: a title, a text and one button, refilled through the setters.
 */
public final class DialogViewBuilder {
    private final LinearLayout root;
    private final TextView title;
    private final TextView content;
    private final Button button;
    private DialogClickListener listener;

    public DialogViewBuilder(Context context) {
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.WHITE);
        // This is 16 dp in pixels: at density 2.0 it gives 32 px of padding on each side.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        content = new TextView(context);
        content.setTextColor(Color.DKGRAY);
        button = new Button(context);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read on each click, so setClickListener works before or after
                // the view is shown; with no listener the click does nothing.
                if (listener != null) listener.onClick(v);
            }
        });
        // The order of the addView calls sets the top-to-bottom order on screen.
        root.addView(title);
        root.addView(content);
        root.addView(button);
    }

    public View getView() {
        return root;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setContent(String text) {
        content.setText(text);
    }

    public void setButtonText(String text) {
        button.setText(text);
    }

    public void setClickListener(DialogClickListener listener) {
        this.listener = listener;
    }
}
