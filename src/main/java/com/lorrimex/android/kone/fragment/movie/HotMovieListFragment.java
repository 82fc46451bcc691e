/*
 * Shows, in a grid, the local movies whose ids are listed in the "hotmovie" argument's content, in
 * the order that content lists them. onCreate reads the argument and starts UpdateRunnable on a
 * new thread. It splits the content on "<br />", builds a quoted id list for LocalMovieDao,
 * reorders the rows to follow the ids, stores them in tempList and posts message 2. mHandler
 * appends tempList to the adapter's list. Tapping a cell opens MovieDetailFragment for that
 * entity; the back area pops the back stack.
 */
package com.lorrimex.android.kone.fragment.movie;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.viewing.ViewingAdapter;
import com.lorrimex.android.kone.dao.localmovie.LocalMovieDao;
import com.lorrimex.android.kone.fragment.BackHandledFragment;
import com.lorrimex.android.kone.holder.FragmentHolder;
import com.lorrimex.android.kone.holder.YidianMovieHolder;
import com.lorrimex.android.kone.model.music.NewSongEntity;
import com.lorrimex.android.kone.model.viewing.LocalMovieEntity;
import com.lorrimex.android.kone.view.GridViewWithHeaderAndFooter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
列表
展示

*/
public class HotMovieListFragment extends BackHandledFragment {
private ViewingAdapter _ViewingAdapter;
private GridViewWithHeaderAndFooter _viewing_gridview;
private TextView _tv_viewing_title;
private LinearLayout _layout_viewing_title_back;
private RelativeLayout layout_music_yidian;
private TextView tv_music_yidian;
/**
 * The adapter's backing list, filled only by mHandler.
 */
private List<LocalMovieEntity> LocalMovieEntityLists=new ArrayList<LocalMovieEntity>();
/**
 * Written by the worker thread and read by mHandler after message 2.
 */
private List<LocalMovieEntity> tempList = new ArrayList<LocalMovieEntity>();
private View mView;
private Context mContext;
private LocalMovieDao _LocalMovieDao;
private NewSongEntity mNewSongEntity;
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	InitData();
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.activity_hot_movie_list, container, false);
        InitView();
        return mView;
    }
private void InitData() {
	mContext = getActivity();
	_LocalMovieDao=new LocalMovieDao(mContext);
    // Requires arguments carrying a NewSongEntity under "hotmovie"; its title and content drive
    // the whole screen.
    mNewSongEntity = (NewSongEntity) getArguments().getSerializable("hotmovie");
    new Thread(new UpdateRunnable()).start();
}
private void InitView() {
	_layout_viewing_title_back = (LinearLayout) mView.findViewById(R.id.layout_viewing_title_back);
	_layout_viewing_title_back.setOnClickListener(new myOnclick());
	layout_music_yidian=(RelativeLayout) mView.findViewById(R.id.layout_music_yidian);
	tv_music_yidian=(TextView) mView.findViewById(R.id.tv_music_yidian);
	tv_music_yidian.setOnClickListener(new myOnclick());
	layout_music_yidian.setOnClickListener(new myOnclick());
	_tv_viewing_title = (TextView) mView.findViewById(R.id.tv_viewing_title);
	_viewing_gridview = (GridViewWithHeaderAndFooter) mView.findViewById(R.id.gv_viewing_gridview);
	// A ColorDrawable with color 0 is fully transparent, which hides the grid's selection
	// highlight.
	_viewing_gridview.setSelector(new ColorDrawable(0));
	_viewing_gridview.setOnItemClickListener(new myOnitemclick());
	_ViewingAdapter = new ViewingAdapter(
					 mContext, LocalMovieEntityLists); 
	_viewing_gridview.setAdapter(_ViewingAdapter);
	_tv_viewing_title.setText(mNewSongEntity.getTitle());
	
   
}

  @Override
 protected boolean onBackPressed() {
  // Reports the back press as not handled by this fragment.
  return false;
  }
class myOnclick implements View.OnClickListener {

				@Override
				public void onClick(View v) {
						switch (v.getId()) {
						case R.id.layout_viewing_title_back:
							getFragmentManager().popBackStack();
							break;

                       case R.id.tv_music_yidian:
						case R.id.layout_music_yidian:
							// The holder is built with this fragment and no reference to it is
							// kept here.
							new YidianMovieHolder(mContext,HotMovieListFragment.this);
							break;
						}
				}
	}
//gridview 点击
	private class myOnitemclick implements AdapterView.OnItemClickListener{
        
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			MovieDetailFragment _MovieDetailFragment=new MovieDetailFragment();
			Bundle data = new Bundle();
	          // The cast requires LocalMovieEntity to be Serializable to go into the Bundle.
	          data.putSerializable("moviedetail", (Serializable) LocalMovieEntityLists.get(position));
	          _MovieDetailFragment.setArguments(data);
			FragmentHolder.MusicAddToBackReplaceFragment(HotMovieListFragment.this, _MovieDetailFragment);
			
		}
	}
	
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		// Code 2 is the value UpdateRunnable sets.
		if (msg.what == 2) {
			// addAll appends, then the adapter is given the same list object again.
			LocalMovieEntityLists.addAll(tempList);
			_ViewingAdapter.updateListView(LocalMovieEntityLists);
			}
		}
	};
	
class UpdateRunnable implements Runnable{
		

		@Override
		public void run() {
			Message msg = new Message();
			String contentMovie = mNewSongEntity.getContent();
			if(!TextUtils.isEmpty(contentMovie)){
			// Splitting drops trailing empty strings, so "m1<br />m2<br />" gives ids m1 and m2.
			String[] ids = contentMovie.split("<br />");
			// Single quotes are doubled as in SQL string literals. For "m1<br />m2<br />" this
			// builds "'m1','m2','", and cutting at the last comma leaves "'m1','m2'".
			String movieNames = "'" + contentMovie.replace("'", "''").replaceAll("<br />", "','");
			int laIndex=movieNames.lastIndexOf(",");
            movieNames =movieNames.substring(0, laIndex);
			
			//查询出对应ID的本地数据
			List<LocalMovieEntity> searchMovieListTwo = _LocalMovieDao.getMovieByIdsNoOrder(movieNames);
				//根据本地数据的ID 与返回的 ID 数据对比
				List<LocalMovieEntity> movielist = new ArrayList<LocalMovieEntity>();
				if (searchMovieListTwo != null) {
					// Looping over ids on the outside keeps the content's order; an id listed
					// twice adds its row twice, and an id with no local row is skipped.
					for (int i = 0; i < ids.length; i++) {
						String movieId = ids[i];						
						for (LocalMovieEntity milocal : searchMovieListTwo) {
							if (movieId.equals(milocal.getMovieId())) {
								movielist.add(milocal);
							}
						}

					}
				}
			// With empty content tempList keeps its earlier value, which is the initial empty list
			// on the first run.
			tempList = movielist;
			}
			msg.what = 2;
			// The message is sent even when content is empty, so the handler always runs once.
			mHandler.sendMessage(msg);
		}
		
	}

}
