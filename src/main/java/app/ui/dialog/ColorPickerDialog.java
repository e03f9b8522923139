/*
 * Shows a grid of fixed colour swatches, reports the hex string of the tapped one to a
 * ColorSelectListener, then closes. onCreate sets up a full-screen, title-less window and attaches
 * a ColorAdapter. The adapter's own list of colour strings, not the ArrayAdapter's storage, drives
 * getCount and getView. Each cell is drawn as a circle sized from the grid's column width.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import app.billing.AppUtils;

import com.daldero.closet_outfit.R;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerDialog extends Dialog {
    public interface ColorSelectListener {
        void onSelected(String color);
    }

    private GridView colorGrid;
    private ColorAdapter colorAdapter;

    Activity activity;
    ColorSelectListener listener;

    public ColorPickerDialog(Activity activity, ColorSelectListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_clothcolor);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        colorGrid = (GridView) findViewById(R.id.gridView);
        colorAdapter = new ColorAdapter(activity, R.layout.gridview_item_color);
        colorGrid.setAdapter(colorAdapter);
    }

    /**
     * Cached on the cell view's tag so that recycled cells skip the findViewById lookup.
     */
    public class ColorViewHolder {
        public View swatchView;
    }

    public class ColorAdapter extends ArrayAdapter<String> {
        /**
         * Holds 39 colour strings in three blocks of 13, in grid order. Each must be in a form
         * Color.parseColor accepts, since getView parses it for every cell it binds.
         */
        private List<String> colors = new ArrayList<String>();
        private Activity context;

        public ColorAdapter(Activity context, int textViewResourceId) {
            super(context, textViewResourceId);
            this.context = context;

            colors.add("#FFCCCC");
            colors.add("#FFE5CC");
            colors.add("#FFFFCC");
            colors.add("#E5FFCC");
            colors.add("#CCFFCC");
            colors.add("#CCFFE5");
            colors.add("#CCFFFF");
            colors.add("#CCE5FF");
            colors.add("#CCCCFF");
            colors.add("#E5CCFF");
            colors.add("#FFCCFF");
            colors.add("#FFCCE5");
            colors.add("#FFFFFF");

            colors.add("#FF0000");
            colors.add("#FF8000");
            colors.add("#FFFF00");
            colors.add("#80FF00");
            colors.add("#00FF00");
            colors.add("#00FF80");
            colors.add("#00FFFF");
            colors.add("#0080FF");
            colors.add("#0000FF");
            colors.add("#7F00FF");
            colors.add("#FF00FF");
            colors.add("#FF007F");
            colors.add("#808080");

            colors.add("#330000");
            colors.add("#331900");
            colors.add("#333300");
            colors.add("#193300");
            colors.add("#003300");
            colors.add("#003319");
            colors.add("#003333");
            colors.add("#001933");
            colors.add("#000033");
            colors.add("#190033");
            colors.add("#330033");
            colors.add("#330019");
            colors.add("#000000");
        }

        /**
         * The count comes from the local list because the entries are never handed to the
         * ArrayAdapter superclass.
         */
        @Override
        public int getCount() {
            return colors.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // On API 16 and later the grid reports its column width directly. Earlier versions
            // split the grid's width evenly, e.g. 600 px across 4 columns gives 150 px per cell.
            GridView grid = (GridView) parent;
            final int itemWidth;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                itemWidth = grid.getColumnWidth();
            else
                itemWidth = grid.getWidth() / grid.getNumColumns();

            final ColorViewHolder holder;
            View itemView;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                itemView = inflater.inflate(R.layout.gridview_item_color, parent, false);
                holder = new ColorViewHolder();

                holder.swatchView = itemView.findViewById(R.id.view);
                // Square layout params are set only when a cell is first inflated, so a recycled
                // cell keeps the width computed at that time.
                GridView.LayoutParams lp = new GridView.LayoutParams(itemWidth, itemWidth);
                holder.swatchView.setLayoutParams(lp);

                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (ColorViewHolder) itemView.getTag();
            }

            // The listener is replaced on every bind because recycled cells move to new positions.
            // Capturing the final position ties each tap to the colour the cell now shows.
            holder.swatchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onSelected(colors.get(position));
                    ColorPickerDialog.this.dismiss();
                }
            });

            // filled circle in the swatch colour with a slightly scaled outline
            final int fillColor = Color.parseColor(colors.get(position)),
                      strokeColor = AppUtils.scaleColor(fillColor, 0.88f);

            // Using half the cell width as the corner radius turns the square swatch into a
            // circle, e.g. a 150 px cell gets radius 75. The outline is 1 dp converted to pixels.
            final int radius = itemWidth/2;
            final int strokeWidth= (int)AppUtils.dpToPx(1.0f, activity.getApplicationContext());

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(fillColor);
            gradientDrawable.setCornerRadius(radius);
            gradientDrawable.setStroke(strokeWidth, strokeColor);

            // A new drawable is built on every bind, so the fill and outline match the current
            // position even on a recycled cell.
            holder.swatchView.setBackgroundDrawable(gradientDrawable);

            return itemView;
        }
    }
}
