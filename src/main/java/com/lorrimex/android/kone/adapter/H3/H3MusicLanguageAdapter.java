/*
 * Binds language entries to text rows and highlights one selected row by swapping its background
 * drawable. SetPassed stores the selected index and redraws, and getView checks each row against
 * it. setList swaps the backing list without a redraw, while updateListView swaps it and redraws.
 */
package com.lorrimex.android.kone.adapter.H3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.model.H3.H3MusicLanguageEntity;

import java.util.List;

public class H3MusicLanguageAdapter extends BaseAdapter {
    private List<H3MusicLanguageEntity> dataList;
    private Context mContext;
    /**
     * Starts at 0, so the first language is highlighted before any selection is made.
     */
    private int mPosition;

    public H3MusicLanguageAdapter(Context context, List<H3MusicLanguageEntity> list) {
        this.mContext = context;
        this.dataList = list;
    }

    public void updateListView(List<H3MusicLanguageEntity> list) {
        this.dataList = list;
        notifyDataSetChanged();
    }

    public List<H3MusicLanguageEntity> getList() {
        return dataList;
    }

    public void setList(List<H3MusicLanguageEntity> list) {
        dataList = list;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {


        ViewHolder vld = null;
        if (view == null) {
            vld = new ViewHolder();
            // Inflated with the parent but not attached, so the row keeps its XML layout params.
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_h3_music_language, viewGroup, false);
            vld.tv_h3_music_language_item = (TextView) view.findViewById(R.id.tv_h3_music_language_item);
            view.setTag(vld);
        } else {
            vld = (ViewHolder) view.getTag();
        }
        String stringname = dataList.get(position).getName();
        vld.tv_h3_music_language_item.setText(stringname);
        // Both drawables are set explicitly, so a recycled row drops any highlight left from an
        // earlier position.
        if (mPosition == position) {
            vld.tv_h3_music_language_item.setBackgroundResource(R.drawable.background_h3_music_language_pressed);
        } else {
            vld.tv_h3_music_language_item.setBackgroundResource(R.drawable.background_h3_music_language_default);
        }
        return view;
    }

    /**
     * Any value outside 0..count-1 leaves no row highlighted.
     */
    public void SetPassed(int position) {
        mPosition = position;
        notifyDataSetChanged();
    }

    final static class ViewHolder {
        TextView tv_h3_music_language_item;
    }
}
