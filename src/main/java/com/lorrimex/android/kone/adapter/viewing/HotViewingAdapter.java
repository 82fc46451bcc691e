/*
 * Shows one poster image per song entity. getView reuses row views through a tagged holder and
 * asks the shared image loader to fetch each entity's image path with a fixed host prefixed to it.
 * updateListView replaces the backing list and triggers a redraw, and getCount and getItem read
 * straight from that list, so it must not be null.
 */
package com.lorrimex.android.kone.adapter.viewing;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;
import com.lorrimex.android.kone.model.music.NewSongEntity;

import java.util.ArrayList;
import java.util.List;

public class HotViewingAdapter extends BaseAdapter {
    private List<NewSongEntity> _Moviedata = new ArrayList<NewSongEntity>();

    private LayoutInflater _inflater;

    private ImageLoaderHolder _imgLoader;

    /**
     * Keeps the caller's list reference, not a copy, so later edits to that list only reach the
     * screen after a redraw is requested.
     */
    public HotViewingAdapter(List<NewSongEntity> data) {
        _Moviedata = data;
        _imgLoader = ImageLoaderHolder.create();
    }

    public void updateListView(List<NewSongEntity> list) {
        _Moviedata = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this._Moviedata.size();
    }

    @Override
    public Object getItem(int position) {
        return this._Moviedata.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as id, so ids are not stable once updateListView swaps in a different
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent drops the parent's layout params; the holder stores the
            // image view so recycled rows skip findViewById.
            _inflater = LayoutInflater.from(parent.getContext());
            convertView = _inflater.inflate(R.layout.adapter_hot_viewing_item, null);
            holder = new ViewHolder();
            holder._viewing_imgview = (ImageView) convertView.findViewById(R.id.img_viewing_adapter_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NewSongEntity entity = _Moviedata.get(position);
        // The entity's image value is concatenated to the host with no separator added, so its own
        // format decides the final URL.
        String imgPath = "http://app.mediaportal.example" + entity.getImage();
        _imgLoader.displayImageForBigMovieItem(imgPath, holder._viewing_imgview);
        return convertView;
    }

    static class ViewHolder {
        private ImageView _viewing_imgview;
    }
}
