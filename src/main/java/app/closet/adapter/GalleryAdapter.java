/*
 * Grid adapter over image file paths held in its own list; getCount reads paths, not the
 * ArrayAdapter storage. Each cell is sized square to the grid's column width and its image loaded
 * by Glide. In selection mode taps toggle positions in selectedPositions, whose order gives the
 * 1-based number shown on each selected cell; otherwise a tap hands the path to
 * GalleryActivity.onImageSelected.
 */
package app.closet.adapter;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.daldero.closet_outfit.R;
import com.daldero.closet_outfit.activity.GalleryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends ArrayAdapter<String> {

    private List<String> paths;
    private GalleryActivity activity;
    /**
     * Positions in the order they were picked; a cell's label is its index here plus one.
     */
    private List<Integer> selectedPositions;
    private boolean selectionMode = false;

    public GalleryAdapter(GalleryActivity activity, int layoutResourceId, List<String> paths, boolean selectionMode) {
        super(activity, layoutResourceId);

        this.activity = activity;
        this.paths = paths;
        this.selectionMode = selectionMode;
        this.selectedPositions = new ArrayList<>();
    }

    private int getSelectionIndex(int currentPosition) {
        return selectedPositions.indexOf(currentPosition);
    }

    public void updatePaths(List<String> paths) {
        this.paths = paths;
        notifyDataSetChanged();
    }

    private boolean isSelected(int currentPosition) {
        return selectedPositions.contains(currentPosition);
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        GridView gridView = (GridView) parent;
        int size;

        // getColumnWidth needs API 16, so older versions divide the grid width by the column
        // count, e.g. 1080 / 3 = 360.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            size = gridView.getColumnWidth();
        } else {
            size = gridView.getWidth() / gridView.getNumColumns();
        }

        Log.d("size image", String.valueOf(size));

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.gridview_item_gallery, parent, false);

            holder = new ViewHolder();
            holder.root = convertView;
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.countText = (TextView) convertView.findViewById(R.id.tvNumberSelected);

            // Size is applied only when a cell is first inflated; recycled cells keep the size
            // they were created with.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
            holder.image.setLayoutParams(params);
            holder.countText.setLayoutParams(params);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionMode) {
                    // Adding updates only this cell, since existing numbers do not change; e.g.
                    // picks 4 then 2 give [4, 2] and cell 2 shows 2.
                    if (!isSelected(position)) {
                        selectedPositions.add(position);
                        holder.countText.setVisibility(View.VISIBLE);
                        holder.countText.setText(String.valueOf(getSelectionIndex(position) + 1));
                    } else {
                        // Integer.valueOf makes List.remove drop the value rather than the element
                        // at that index. The full refresh is needed because later picks move down
                        // by one: removing 4 from [4, 2] makes cell 2 show 1.
                        selectedPositions.remove(Integer.valueOf(position));
                        holder.countText.setVisibility(View.GONE);
                        notifyDataSetChanged();
                    }
                } else {
                    activity.onImageSelected(paths.get(position));
                }
            }
        });

        // Rebinding restores the label a recycled view would otherwise carry from another
        // position.
        if (selectionMode) {
            if (isSelected(position)) {
                holder.countText.setVisibility(View.VISIBLE);
                holder.countText.setText(String.valueOf(getSelectionIndex(position) + 1));
            } else {
                holder.countText.setVisibility(View.GONE);
            }
        }

        RequestBuilder<Drawable> req = Glide.with(activity.getApplicationContext()).load(new File(paths.get(position)));
        // Requests a 200 by 300 pixel override from Glide, whatever the cell size.
        req.apply(new RequestOptions().override(200, 300));
        req.into(holder.image);

        return convertView;
    }

    public class ViewHolder {
        public ImageView image;
        public TextView countText;
        public View root;
    }
}
