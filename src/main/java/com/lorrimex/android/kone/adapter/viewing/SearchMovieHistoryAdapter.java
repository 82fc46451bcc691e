/*
 * Lists saved movie search keywords, each row with a delete icon. Tapping the icon removes nothing
 * here. It sends message what=200 with the row position in arg1 to the Handler passed at
 * construction, and the owner of that handler changes the data. The backing list comes from the
 * constructor or uplist and is read directly by getCount, getItem and getView.
 */
package com.lorrimex.android.kone.adapter.viewing;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.model.viewing.MovieSearchEntity;

import java.util.ArrayList;
import java.util.List;

public class SearchMovieHistoryAdapter extends BaseAdapter {
    private List<MovieSearchEntity> _myKeyWord = new ArrayList<MovieSearchEntity>();
    private Context context;
    private Handler mhandle;
    private LayoutInflater inflater;

    public SearchMovieHistoryAdapter(Context context, List<MovieSearchEntity> data, Handler mhandle) {
        this.context = context;
        this.mhandle = mhandle;
        this._myKeyWord = data;
    }

    /**
     * Swaps the backing list without calling notifyDataSetChanged, so the caller has to trigger
     * the redraw itself.
     */
    public void uplist(List<MovieSearchEntity> data) {
        _myKeyWord = data;
    }

    @Override
    public int getCount() {
        return _myKeyWord.size();
    }

    @Override
    public Object getItem(int position) {
        return _myKeyWord.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.adapter_music_searchitem, null);
            holder = new ViewHolder();
            holder._search_name = (TextView) convertView.findViewById(R.id.txt_adapter_searchitem_search_name);
            holder.img_music_search_history_delete = (ImageView) convertView.findViewById(R.id.img_music_search_history_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MovieSearchEntity mse = _myKeyWord.get(position);
        holder._search_name.setText(mse.getKeyword());
        // A new listener is attached on every bind, so a recycled row reports the position it was
        // last bound to, not the one it was created for.
        holder.img_music_search_history_delete.setOnClickListener(new myonclick(position));
        return convertView;
    }

    class myonclick implements View.OnClickListener {
        int mposition;

        public myonclick(int position) {
            mposition = position;
        }

        /**
         * Only the delete icon gets this listener, so the switch has a single case; clicks from
         * any other id do nothing.
         */
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.img_music_search_history_delete:
                    // arg1 carries the position from the last bind; the receiving handler must map
                    // it against its own copy of the list.
                    Message msg = new Message();
                    msg.what = 200;
                    msg.arg1 = mposition;
                    mhandle.sendMessage(msg);
                    break;
            }
        }
    }

    static class ViewHolder {
        private TextView _search_name;
        private ImageView img_music_search_history_delete;
    }
}
