/*
 * Lays out twelve palette colours in a four-column grid. Each view's background is a
 * GradientDrawable filled with its colour and framed by a stroke. A click passes the colour to
 * each listener in mListeners and then dismisses the dialog. The list is read at click time, so
 * listeners added after construction still receive clicks.
 */
package com.sun.studios.edgecenter.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

import java.util.ArrayList;

/**
 * Offers a fixed set of colour swatches and marks the current colour. A tap on a swatch hands its
 * colour to every added listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    /**
     * Grid child index follows this order, so callers can reach a colour by position: for example,
     * index 1 is 0xFFF44336 and index 7 is 0xFF4CAF50.
     */
    private static final int[] COLORS = {
            0xFFFFFFFF, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0,
            0xFF3F51B5, 0xFF2196F3, 0xFF009688, 0xFF4CAF50,
            0xFFFFEB3B, 0xFFFF9800, 0xFF795548, 0xFF000000};

    private final ArrayList<OnColorSelectedListener> mListeners = new ArrayList<OnColorSelectedListener>();

    public ColorPickerDialog(Context context, int currentColor) {
        super(context);
        setTitle("Colour");
        // Density is truncated to an int, so on a 1.5 density screen unit is 1 and a swatch is 48
        // px instead of 72.
        int unit = (int) context.getResources().getDisplayMetrics().density;
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(4);
        for (final int color : COLORS) {
            GradientDrawable swatch = new GradientDrawable();
            swatch.setColor(color);
            // The current colour gets a thick frame; the others a thin grey one.
            if (color == currentColor) {
                swatch.setStroke(4 * unit, 0xFF00E5FF);
            } else {
                swatch.setStroke(unit, 0xFF9E9E9E);
            }
            View view = new View(context);
            view.setBackground(swatch);
            // Selection uses an exact colour match, so a current colour outside the palette leaves
            // every swatch unselected with thin frames.
            view.setSelected(color == currentColor);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Listeners run before dismiss; with no listeners, a tap only closes the
                    // dialog.
                    for (OnColorSelectedListener listener : mListeners) {
                        listener.onColorSelected(color);
                    }
                    dismiss();
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = 48 * unit;
            params.height = 48 * unit;
            params.setMargins(4 * unit, 4 * unit, 4 * unit, 4 * unit);
            grid.addView(view, params);
        }
        setContentView(grid);
    }

    /**
     * Duplicates are not filtered, so adding the same listener twice calls it twice per tap.
     */
    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        mListeners.add(listener);
    }
}
