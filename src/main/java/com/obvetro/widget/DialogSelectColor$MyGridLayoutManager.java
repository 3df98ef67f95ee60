/*
 * Vertical grid layout manager with five columns per row; orientation 1 is RecyclerView's vertical
 * constant.
 */
package com.obvetro.widget;

import androidx.recyclerview.widget.GridLayoutManager;

public class DialogSelectColor$MyGridLayoutManager extends GridLayoutManager {
    public DialogSelectColor$MyGridLayoutManager() {
       super(null, 5);
       setOrientation(1);
    }

}
