/*
 * Builds Android dialogs for alerts that page script requests, turning each ButtonInfo into a
 * dialog button tied to the supplied WebView. createAlertFromJs picks a layout from the button
 * count. One to three buttons fill the builder's neutral, negative and positive slots. More than
 * three become a clickable item list under a combined title, with labels from toCharSequences.
 * createCommonLayout and createButton assemble a custom message body and a dismiss-then-act text
 * button in code, placing views in a RelativeLayout through fixed view ids.
 */
package com.cytalor.platform.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytalor.platform.bean.AlertInfo;
import com.cytalor.platform.bean.ButtonInfo;
import com.cytalor.platform.comm.Tools;
import com.cytalor.platform.drawable.DrawableCreater;

import java.util.ArrayList;

public class DialogCreater {
    /**
     * Fixed ids let RelativeLayout rules refer to views built in code; for example, the divider is
     * placed BELOW the message view by ID_MSG_VIEW.
     */
    private static final int ID_MSG_VIEW = 10086;
    private static final int ID_VDIVIDER = 10000;
    private static final int ID_HDIVIDER = 10010;

    private DialogCreater() {
    }

    /**
     * Returns the dialog unshown, so the caller must show it. buttons must be non-null because
     * size() is read first. With zero buttons no branch runs, so the dialog has no title, message
     * or buttons.
     */
    public static Dialog createAlertFromJs(Context context, WebView web, final AlertInfo alertInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (alertInfo.buttons.size() == 1) {
            builder.setMessage(alertInfo.message);
            builder.setTitle(alertInfo.title);
            // A single button goes to the neutral slot, with a DialogClickListener holding the
            // WebView and that ButtonInfo.
            builder.setNeutralButton(alertInfo.buttons.get(0).button_title,
                    new DialogClickListener(web, alertInfo.buttons.get(0)));
        }
        if (alertInfo.buttons.size() == 2) {
            builder.setMessage(alertInfo.message);
            builder.setTitle(alertInfo.title);
            // With two buttons the first list entry becomes the negative button and the second the
            // positive one.
            builder.setNegativeButton(alertInfo.buttons.get(0).button_title,
                    new DialogClickListener(web, alertInfo.buttons.get(0)));
            builder.setPositiveButton(alertInfo.buttons.get(1).button_title,
                    new DialogClickListener(web, alertInfo.buttons.get(1)));
        }
        if (alertInfo.buttons.size() == 3) {
            builder.setMessage(alertInfo.message);
            builder.setTitle(alertInfo.title);
            // Three buttons fill negative, neutral and positive in list order.
            builder.setNegativeButton(alertInfo.buttons.get(0).button_title,
                    new DialogClickListener(web, alertInfo.buttons.get(0)));
            builder.setNeutralButton(alertInfo.buttons.get(1).button_title,
                    new DialogClickListener(web, alertInfo.buttons.get(1)));
            builder.setPositiveButton(alertInfo.buttons.get(2).button_title,
                    new DialogClickListener(web, alertInfo.buttons.get(2)));
        }
        if (alertInfo.buttons.size() > 3) {
            // The item list takes the message's place, so the message is joined into the title;
            // title "Pay" and message "Choose" give "Pay: Choose".
            builder.setTitle(alertInfo.title + ": " + alertInfo.message);
            builder.setItems(toCharSequences(alertInfo.buttons), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the clicked item's position, and it matches the index in
                    // alertInfo.buttons because toCharSequences keeps list order.
                    ButtonInfo bi = alertInfo.buttons.get(which);
                    if (!ButtonInfo.isNoCallback(bi)) {
                        // Runs the named function with no arguments; a callback of "onOk" loads
                        // "javascript: onOk()" in the page.
                        web.loadUrl("javascript: " + bi.button_callback + "()");
                    }
                }
            });
        }
        return builder.create();
    }

    @SuppressWarnings("unused")
    private static RelativeLayout createCommonLayout(Context context, String msg) {
        RelativeLayout dialogView = new RelativeLayout(context);
        dialogView.setBackgroundDrawable(DrawableCreater.createDialogBackground(context));

        TextView msgView = new TextView(context);
        msgView.setText(msg);
        msgView.setTextColor(Color.BLACK);
        msgView.setTextSize(16);
        // This id is what the divider's BELOW rule looks up, so both must use the same constant.
        msgView.setId(ID_MSG_VIEW);

        RelativeLayout.LayoutParams msgViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        msgViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        msgViewLayoutParams.topMargin = Tools.dip2px(context, 30);
        msgViewLayoutParams.bottomMargin = Tools.dip2px(context, 30);
        msgViewLayoutParams.leftMargin = Tools.dip2px(context, 10);
        msgViewLayoutParams.rightMargin = Tools.dip2px(context, 10);

        dialogView.addView(msgView, msgViewLayoutParams);

        View hDivider = new View(context);
        hDivider.setBackgroundColor(0xFFC8C8C8);
        hDivider.setId(ID_HDIVIDER);

        RelativeLayout.LayoutParams hDividerLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, Tools.dip2px(context, 2));
        hDividerLayoutParams.addRule(RelativeLayout.BELOW, ID_MSG_VIEW);

        dialogView.addView(hDivider, hDividerLayoutParams);

        return dialogView;
    }

    /**
     * textId is a string resource id, not literal text. The wrapper dismisses the dialog before
     * calling click, and either argument may be null.
     */
    private static TextView createButton(Context context, final Dialog dialog, int textId,
                                         final View.OnClickListener click) {
        TextView button = new TextView(context);
        button.setText(textId);
        button.setTextColor(Color.BLUE);
        button.setTextSize(16);
        // Alpha is zero, so the button is fully transparent and the parent background shows
        // through.
        button.setBackgroundColor(0x00FFFFFF);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (click != null) {
                    click.onClick(v);
                }
            }
        });
        button.setGravity(Gravity.CENTER);

        return button;
    }

    /**
     * Copies titles in list order so each item's index equals its ButtonInfo's index. A null list
     * gives a null array, and an empty list gives an empty array.
     */
    private static CharSequence[] toCharSequences(ArrayList<ButtonInfo> buttons) {
        CharSequence[] buttonNames;
        if (buttons == null) {
            buttonNames = null;
        } else {
            buttonNames = new CharSequence[buttons.size()];
            for (int i = 0; i < buttons.size(); i++) {
                buttonNames[i] = buttons.get(i).button_title;
            }
        }
        return buttonNames;
    }
}
