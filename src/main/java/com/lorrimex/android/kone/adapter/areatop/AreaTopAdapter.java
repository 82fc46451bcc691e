/*
 * Binds a ranked list of RecordEntity rows into a RecyclerView: each row shows the nickname, a
 * numbered title, a cover loaded with Glide through a rounded-corner transform, and a medal
 * background for the first three places. The list reference is shared with the caller and replaced
 * through updatalist. Clicks on the cover or the row open WorkSActivity with the id and user id of
 * the record at the bound position, read from the list at click time.
 */
package com.lorrimex.android.kone.adapter.areatop;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorrimex.android.kone.Listener.MyGlideRoundTransform;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.activity.dynamic.WorkSActivity;
import com.lorrimex.android.kone.holder.ImageLoaderHolder;
import com.lorrimex.android.kone.model.kfriend.RecordEntity;

import java.util.ArrayList;
import java.util.List;

public class AreaTopAdapter extends RecyclerView.Adapter<AreaTopAdapter.MyViewHolder> {
	private Context mContext;
	private MyViewHolder myViewHolder;
	public List<RecordEntity> mRecordEntityList = new ArrayList<RecordEntity>();
	private LayoutInflater _inflater = null;
	private ImageLoaderHolder _imgLoader;

	public AreaTopAdapter(Context ct, List<RecordEntity> mRecordEntityList) {
		this.mRecordEntityList = mRecordEntityList;
		this._inflater = LayoutInflater.from(ct);
		this.mContext = ct;
		_imgLoader = ImageLoaderHolder.create();
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so the RecyclerView shows no rows instead of failing.
		return mRecordEntityList == null ? 0 : mRecordEntityList.size();
	}

	/**
	 * Swaps the list reference without notifying the RecyclerView, so the caller has to trigger a
	 * refresh for the change to show.
	 */
	public void updatalist(List<RecordEntity> mRecordEntityList) {
		this.mRecordEntityList = mRecordEntityList;
	}

	/**
	 * Swaps the list, then reports oldSize items as inserted from start and the same range as
	 * changed; both calls use the same start and count.
	 */
	public void updatalist(List<RecordEntity> mRecordEntityList, int start,
			int oldSize) {
		this.mRecordEntityList = mRecordEntityList;
		notifyItemRangeInserted(start, oldSize);
		notifyItemRangeChanged(start, oldSize);
	}

	private RecordEntity getItem(int position) {
		return mRecordEntityList.get(position);
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {
		myViewHolder = holder;
		final RecordEntity entity = mRecordEntityList.get(position);
		holder._nick_name.setText(entity.getNickname());
		String title =entity.getTitle();
		entity.getScore();
		// Ranks are shown one-based, so position 0 is labelled 1.
		int	pos=position+1;
		// When the title contains Score, only the text after the first Score is kept, minus its
		// first character. For example, Song Score:Best splits into Song and :Best, and the row
		// shows 1、Best. The isEmpty check keeps substring(1) off an empty string when the title
		// ends with Score.
		if(title.contains("Score")){
			String newtitle=title.split("Score", -1)[1];
			newtitle=newtitle.isEmpty() ? newtitle : newtitle.substring(1);
			holder._music_name.setText(pos+"、"+newtitle);
		} else {
			holder._music_name.setText(pos+"、"+title);
		}

		/** 设置照片 */
			String attach = entity.getAttach();
			// imgyc is the fallback cover and stays empty unless attach is longer than six
			// characters. In that case the two characters just before its last four pick the
			// image, so rec_07.mp3 gives 07.
			String imgyc = "";
			if(attach.length()>6){
				imgyc = "http://app.songshare.example/kone/singer/x"+attach.substring(attach.length()-6, attach.length()-4)+".jpg";
			}
			// Every Glide load below uses these options, so the placeholder, the error image and
			// the rounded transform are the same whichever source is chosen.
			RequestOptions options = new RequestOptions()
					.transform(new MyGlideRoundTransform(mContext, 5))
					.error(R.drawable.img_bangdan_tu)
					.placeholder(R.drawable.img_bangdan_tu);
			String img2 = entity.getImg2();
			// Share values 0 and 2 prefer img2 and fall back to imgyc. Value 1 tries the first
			// entry of getImageUrls between those two. Any other share value starts no image load
			// in this bind.
			if ("0".equals(entity.getShare()) || "2".equals(entity.getShare())) {
				// img2 is a relative path appended to the server base.
				if (!"".equals(img2) && img2 != null) {
					Glide.with(mContext)
							.load("http://app.songshare.example/" + img2)
							.apply(options).into(holder.img_area_top_item);
				} else {
					Glide.with(mContext)
							.load(imgyc).apply(options)
							.into(holder.img_area_top_item);
				}
			} else if ("1".equals(entity.getShare())) {
				if (!"".equals(img2) && img2 != null) {
					Glide.with(mContext).load("http://app.songshare.example/" + img2).apply(options).into(holder.img_area_top_item);
				} else if(entity.getImageUrls() != null && entity.getImageUrls().size() != 0){
					Glide.with(mContext).load(entity.getImageUrls().get(0)).apply(options).into(holder.img_area_top_item);
				}else{
					Glide.with(mContext).load(imgyc).apply(options).into(holder.img_area_top_item);
				}
			}

		// The first three places get medal backgrounds. Every other row hides the view, which
		// matters because holders are reused and could still show a medal from an earlier row.
		if (position == 0) {
			holder.img_works_ranking_bg.setVisibility(View.VISIBLE);
			holder.img_works_ranking_bg
					.setBackgroundResource(R.drawable.bg_music_ranking_no1);
		} else if (position == 1) {
			holder.img_works_ranking_bg.setVisibility(View.VISIBLE);
			holder.img_works_ranking_bg
					.setBackgroundResource(R.drawable.bg_music_ranking_no2);
		} else if (position == 2) {
			holder.img_works_ranking_bg.setVisibility(View.VISIBLE);
			holder.img_works_ranking_bg
					.setBackgroundResource(R.drawable.bg_music_ranking_no3);
		} else {
			holder.img_works_ranking_bg.setVisibility(View.GONE);
		}

		// The position is captured at bind time, and both the cover and the row container open the
		// same screen.
		holder.img_area_top_item.setOnClickListener(new ItemOnclick(position));
		holder.layout_area_top_bangdan_item
				.setOnClickListener(new ItemOnclick(position));
	}

	@Override
	public void onViewRecycled(MyViewHolder holder) {
		super.onViewRecycled(holder);
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = _inflater.inflate(R.layout.adapter_area_top, parent, false);
		MyViewHolder myViewHolder = new MyViewHolder(view);
		return myViewHolder;
	}

	/**
	 * Looks up the row's views once at creation, so binding only sets content.
	 */
	public class MyViewHolder extends RecyclerView.ViewHolder {
		private ImageView img_area_top_item;
		private ImageView img_works_ranking_bg;
		private TextView _nick_name, _music_name;
		private RelativeLayout layout_area_top_bangdan_item;

		public MyViewHolder(View v) {
			super(v);
			img_works_ranking_bg = (ImageView) v
					.findViewById(R.id.img_works_ranking_bg);
			_nick_name = (TextView) v.findViewById(R.id.renqi_music_nick_name);
			_music_name = (TextView) v.findViewById(R.id.renqi_music_item_name);
			img_area_top_item = (ImageView) v
					.findViewById(R.id.img_area_top_item);
			layout_area_top_bangdan_item = (RelativeLayout) v
					.findViewById(R.id.layout_area_top_bangdan_item);
		}
	}

	/**
	 * Keeps the position it was bound with and looks the record up in mRecordEntityList on click,
	 * so it reads whichever list is current at that moment.
	 */
	private class ItemOnclick implements View.OnClickListener {

		int mPosition;

		ItemOnclick(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {

			int id = v.getId();
			// Only the two view ids that get this listener are handled; any other id does nothing.
			switch (id) {
			case R.id.img_area_top_item:
			case R.id.layout_area_top_bangdan_item:
				Intent intent = new Intent(mContext, WorkSActivity.class);
				intent.putExtra("audio_id", mRecordEntityList.get(mPosition)
						.getId());
				intent.putExtra("audio_user_id", mRecordEntityList.get(mPosition)
						.getUser_id());
				mContext.startActivity(intent);
				break;
			}
		}
	}
}
