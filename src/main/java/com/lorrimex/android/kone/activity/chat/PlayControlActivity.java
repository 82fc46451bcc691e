/*
 * Hosts the music playback controls as a full page: PlayControlHolder is built with this context
 * and bound to the layout through initview. The close button only finishes the page, and onDestroy
 * forwards to the holder.
 */
package com.lorrimex.android.kone.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.holder.PlayControlHolder;
import com.lorrimex.android.kone.holder.SaveInfoHolder;

public class PlayControlActivity extends Activity {
	
	private View mView;
	
	private Context mContext;
	
	private PlayControlHolder _PlayControlHolder;
	
	private ImageView img_close_music_control;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_music_control_layout);
		
		mContext = this;
		// The holder needs the layout already set, so it is created and bound after
		// setContentView.
		_PlayControlHolder = new PlayControlHolder(mContext);
		_PlayControlHolder.initview(this);
		
		img_close_music_control = (ImageView) findViewById(R.id.img_close_music_control);
		
		img_close_music_control.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The holder gets its teardown call when the page is destroyed, after the framework's own
		// onDestroy.
		_PlayControlHolder.onDestroy();
	}
	
	

}
