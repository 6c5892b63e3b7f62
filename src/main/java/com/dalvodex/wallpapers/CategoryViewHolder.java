/*
 * Holds a category cell's title, image switcher and background, so getView looks them up once per
 * inflated view.
 */
package com.dalvodex.wallpapers;

import android.widget.RelativeLayout;
import android.widget.TextView;

public class CategoryViewHolder {
    public TextView title;
    public SquareImageSwitcher image;
    public RelativeLayout background;
}
