/*
 * Drawing page: the user draws on a DrawPanelView and sends the result as a PNG file. Two image
 * buttons switch the view between the Drawtype.tuya and Drawtype.xiangpi modes, with only one
 * button visible at a time. A radio group picks one of five colours and a seek bar sets the block
 * size. Send writes the view's bitmap under external storage and returns the file path with result
 * code REQUEST_CODE_DRAW_PEN (27).
 */
package com.lorrimex.android.kone.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.util.FileUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.util.ToolUtil;
import com.lorrimex.android.kone.view.DrawPanelView;
import com.lorrimex.android.kone.view.Drawtype;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GraffitiActivity extends Activity{

	/**
	 * 涂鸦界面
	 */
	
	public static final int REQUEST_CODE_DRAW_PEN = 27;
	
	private Context mContext;
	public static int height;
	public static int width;
	public static int ScreenWidth;
	public static int ScreenHeight;
	private SeekBar sbr_pen_seekbar;
	
	private LinearLayout layout_tuya_title_back_ll;//返回操作
	private TextView tv_graffiti_send;//发送，关闭页面
	
	private ImageView tuya_xiangbica;
	private ImageView tuya_drawpen;
	private ImageView tuya_shanchu;
	private DrawPanelView view_graffitiview;
	
	private RadioButton radio1_group_two,radio2_group_two,radio3_group_two,radio4_group_two,radio5_group_two;
	private RadioGroup group_two;
	
	/**
	 * APP_PATH is the parent of DATABASE_PATH; savePic creates them in that order.
	 */
	private final String APP_PATH = Environment.getExternalStorageDirectory().getPath() + "/ycsoft/";
	private final String DATABASE_PATH = Environment.getExternalStorageDirectory().getPath() + "/ycsoft/tuya/";
	
	/**
	 * Stays null until savePic runs with storage mounted; after that it keeps the last generated
	 * path.
	 */
	private String savpath = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    WindowManager manager=(WindowManager) getSystemService(Context.WINDOW_SERVICE); 
		setContentView(R.layout.activity_graffiti);
		mContext = this;
		
		view_graffitiview = (DrawPanelView) findViewById(R.id.view_graffitiview);
		
		// Drawing starts in tuya mode, matching the pen-switch button that is shown at start.
		view_graffitiview.dt = Drawtype.tuya;
		
		layout_tuya_title_back_ll = (LinearLayout) findViewById(R.id.layout_tuya_title_back_ll);
		tv_graffiti_send = (TextView) findViewById(R.id.tv_graffiti_send);
		
		tuya_xiangbica = (ImageView) findViewById(R.id.tuya_xiangbica);
		tuya_drawpen = (ImageView) findViewById(R.id.tuya_drawpen);
		tuya_shanchu = (ImageView) findViewById(R.id.tuya_shanchu);
		
		radio1_group_two = (RadioButton) findViewById(R.id.radio1_group_two);
		radio2_group_two = (RadioButton) findViewById(R.id.radio2_group_two);
		radio3_group_two = (RadioButton) findViewById(R.id.radio3_group_two);
		radio4_group_two = (RadioButton) findViewById(R.id.radio4_group_two);
		radio5_group_two = (RadioButton) findViewById(R.id.radio5_group_two);
		group_two = (RadioGroup) findViewById(R.id.group_two);
		
		// The pre-checked radio button, the colour and the block size below are set together so
		// the controls and the view start in agreement: red #d63131 and size 14.
		group_two.check(radio4_group_two.getId());//设置默认颜色选中
		view_graffitiview.setColor(Color.parseColor("#d63131"));
		view_graffitiview.setBlock(14);
		
		sbr_pen_seekbar = (SeekBar) findViewById(R.id.sbr_pen_seekbar);
		
		layout_tuya_title_back_ll.setOnClickListener(new myonclick());
		tv_graffiti_send.setOnClickListener(new myonclick());
		
		tuya_xiangbica.setOnClickListener(new myonclick());
		tuya_drawpen.setOnClickListener(new myonclick());
		tuya_shanchu.setOnClickListener(new myonclick());
		
		// Range 0 to 40, starting at 14 to match setBlock(14) above; progress is handed straight
		// to setBlock, so 0 can be chosen.
		sbr_pen_seekbar.setMax(40);
		sbr_pen_seekbar.setProgress(14);
		
		sbr_pen_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { 
			
	            @Override 
	            public void onStopTrackingTouch(SeekBar seekBar) { 
	            } 

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					
					view_graffitiview.setBlock(progress);
					
				} 
	      
	            @Override 
	            public void onStartTrackingTouch(SeekBar seekBar) { 
	            } 
	      
	          }); 
		
		group_two
		.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 获取变更后的选中项的ID
				if(checkedId ==radio1_group_two.getId() ){
					view_graffitiview.setColor(Color.parseColor("#FFFFFF"));
				}else if(checkedId ==radio2_group_two.getId() ){
					view_graffitiview.setColor(Color.parseColor("#FFF100"));
				}else if(checkedId ==radio3_group_two.getId() ){
					view_graffitiview.setColor(Color.parseColor("#0068B7"));
				}else if(checkedId ==radio4_group_two.getId() ){
					view_graffitiview.setColor(Color.parseColor("#d63131"));
				}else if(checkedId ==radio5_group_two.getId() ){
					view_graffitiview.setColor(Color.parseColor("#000000"));
				}
			}
		});
	};
	
	class myonclick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.layout_tuya_title_back_ll://返回
				finish();
				break;
			case R.id.tv_graffiti_send://发送
				savePic();
				break;

			case R.id.tuya_xiangbica:
				
				// The two buttons swap visibility, so whichever is shown switches to the other
				// mode.
				tuya_drawpen.setVisibility(View.VISIBLE);
				tuya_xiangbica.setVisibility(View.GONE);
				
				view_graffitiview.dt = Drawtype.xiangpi;
				
				break;
			case R.id.tuya_drawpen:
				
				tuya_drawpen.setVisibility(View.GONE);
				tuya_xiangbica.setVisibility(View.VISIBLE);
				
				view_graffitiview.dt = Drawtype.tuya;
				
				break;
			case R.id.tuya_shanchu:
				view_graffitiview.clearAll();
				break;
				
			default:
				break;
			}
			
		}
		
	}
	
	//保存图片，生成图片文件，把文件路径返回给上一个页面
		private void savePic( ) {
			
			// Calls the Bitmap overload; only a true return sets the result and closes the page,
			// otherwise a toast is shown and the page stays open.
			if (savePic(view_graffitiview.getBitmap())) {
				
				Intent intent = new Intent();
				intent.putExtra("send_tuya_photo", savpath);
				// The result code is 27 rather than RESULT_OK, so the caller has to test for
				// REQUEST_CODE_DRAW_PEN to read "send_tuya_photo".
				setResult(REQUEST_CODE_DRAW_PEN, intent);
				
				finish();
			} else {
				ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.failed_to_generate_file));
			}
			
		}
	
	/**
	 * 保存图片
	 */
	private boolean savePic(Bitmap b) {
		
		// A new file name is built only when external storage is mounted; otherwise savpath keeps
		// its earlier value, or null on a first call.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){//说明外部存储可用
			
			File file = new File(APP_PATH);
			if(!file.exists()){
				// mkdir creates a single level, so the parent folder is made before the tuya
				// folder.
				file.mkdir();
			}
			File filetuya = new File(DATABASE_PATH);
			if(!filetuya.exists()){
				filetuya.mkdir();
			}
			
			// The name uses the int from ToolUtil.getCurrentTime, e.g. 12345 gives
			// …/ycsoft/tuya/tuya12345.png.
			String  sdSLevelMax = Integer.toString(ToolUtil.getCurrentTime());
			savpath = DATABASE_PATH+"tuya"+sdSLevelMax+".png";
			
		}
		
		// Called on the folder before the new image is written, so whatever it removes cannot
		// include the file saved below.
		FileUtil.deleteSpecifyFile(new File(DATABASE_PATH));
		
		File fileRealPath = null;
		// A null path, left when storage was never mounted, falls through to return false.
		if(savpath!= null){
			fileRealPath = new File(savpath);		
		}
		
		if (null != fileRealPath) {
			if (null != b) {
				FileOutputStream fOut = null;
				try {
					if (!fileRealPath.exists()) {
						fileRealPath.createNewFile();
					}
					fOut = new FileOutputStream(fileRealPath);
					
					// PNG is lossless, so the quality value 100 has no effect on the output.
					b.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					fOut.flush();
					fOut.close();

					return true;
				} catch (IOException e) {
					e.printStackTrace();				
					// On a write error the stream is closed if it was opened, and false makes the
					// caller show the failure toast.
					if (fOut != null) {
						try {
							fOut.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					return false;
				}
			}
		}
		// Reached when there is no path or the view returned a null bitmap.
		return false;
	}
	
	
}
