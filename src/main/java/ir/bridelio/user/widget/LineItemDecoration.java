package ir.bridelio.user.widget;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * A thin divider between rows (orientation 1: vertical list, 0: horizontal).
 */
public class LineItemDecoration extends DividerItemDecoration {
    public LineItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
