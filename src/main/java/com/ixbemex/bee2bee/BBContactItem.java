/*
 * Builds one horizontal contact row: a bold, right-aligned grey title on the left and a bold black
 * button showing the data on the right. The caller supplies the click listener and the button id,
 * so one listener can serve many rows and tell them apart by id.
 */
package com.ixbemex.bee2bee;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BBContactItem extends LinearLayout {
    private TextView titleView;
    private Button dataView;
    private int spacing;
    public BBContactItem(Context context, String title, String data, OnClickListener onClickListener, int id, int spacing)
    {
        super(context);
        this.spacing = spacing;
        android.widget.LinearLayout.LayoutParams contactItemLp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        contactItemLp.setMargins(0, spacing, 0, spacing);
        setLayoutParams(contactItemLp);
        setWeightSum(1.0f);
        setOrientation(HORIZONTAL);

        titleView = new TextView(context);

        // Zero widths with weights 0.25 and 0.75 split the row one quarter to three quarters of
        // the 1.0 weight sum set above.
        LinearLayout.LayoutParams titleViewLp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.25f);
        titleViewLp.setMargins(0, 0, spacing/2, 0);
        titleView.setLayoutParams(titleViewLp);
        // left-pad the title to 20 characters
        String spaces = "";
        // Titles shorter than 20 characters get 20 minus length spaces in front, e.g. "Phone" gets
        // 15; titles of 20 or more characters are left unchanged.
        for (int i = 0; i < 20 - title.length(); i++)
            spaces += " ";
        titleView.setText(spaces + title);
        titleView.setSingleLine();
        titleView.setTextColor(Color.rgb(80, 80, 80));
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setGravity(Gravity.RIGHT);

        dataView = new Button(context);
        LinearLayout.LayoutParams dataViewLp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.75f);
        dataViewLp.setMargins(spacing/2, 0, spacing, 0);
        dataView.setLayoutParams(dataViewLp);
        dataView.setMaxLines(5);
        dataView.setText(data);
        dataView.setTextColor(Color.BLACK);
        dataView.setTypeface(null, Typeface.BOLD);
        dataView.setTextSize(15);
        dataView.setId(id);
        dataView.setOnClickListener(onClickListener);

        addView(titleView);
        addView(dataView);
    }
}
