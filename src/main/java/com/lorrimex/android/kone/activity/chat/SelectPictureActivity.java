/*
 * Shows every image from MediaStore's external image table, newest first, in a grid of square
 * cells, lets the user tick up to MAX_NUM of them, and returns their file paths. onCreate reads
 * the limit from the INTENT_MAX_NUM extra, builds the image loader options and the cell size, and
 * then initView loads all paths once through getThumbnail. Each path goes into the all-pictures
 * folder and into a per-directory ImageFloder. The grid shows currentImageFolder, which stays
 * imageAll here. Ticks are kept in selectedPicture, and the OK button sends that list back with
 * result code 10.
 */
package com.lorrimex.android.kone.activity.chat;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 图片选择器
 * selectedPicture值传递参数 
 * 最大照片数量 MAX_NUM  默认 9 张
 */
public class SelectPictureActivity extends Activity {
	private Context context;
	private int mScreenWidth;
	private int mScreenHeight;
	private GridView gv_show_select_photo;
	private TextView tv_select_photo_ok;  //确定添加照片
	private LinearLayout layout_select_photo_back;
	private PictureAdapter _Pictureadapter;
	private DisplayImageOptions options;
	private ImageLoader loader;  //图片加载
	private ImageFloder currentImageFolder; // 当前显示的图片目录
	private ImageFloder imageAll;   //所有图片
	private ContentResolver mContentResolver;
	/**
	 * Maps a directory path to the index of its ImageFloder in mDirPaths. It is needed only while
	 * getThumbnail builds the folders, and is then set to null.
	 */
	private HashMap<String, Integer> tmpDir = new HashMap<String, Integer>(); // 目录与其在mDirPaths中位置的关系
	/**
	 * Index 0 is imageAll; later entries are directories in the order their first image appears in
	 * the query.
	 */
	private ArrayList<ImageFloder> mDirPaths = new ArrayList<ImageFloder>(); // 图片文件夹列表

	//向上层传递照片地址
	public static final String INTENT_SELECTED_PICTURE = "intent_selected_picture"; 
	public static final String INTENT_MAX_NUM = "intent_max_num"; 
	/**
	 * Result code sent with the selection when OK is pressed.
	 */
	private static final int REQUEST_PICK= 10;
	/**
	 * Paths ticked by the user, in tick order; this list is returned under
	 * INTENT_SELECTED_PICTURE.
	 */
	private ArrayList<String> selectedPicture = new ArrayList<String>();
	
	/** 拍照图片*/
	private String cameraPath = null; 
	private int MAX_NUM = 9; //最大照片数量,默认9张

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //取消标题栏
		setContentView(R.layout.activity_select_picture);
		context = this;
		// The caller's INTENT_MAX_NUM extra replaces the default of 9 when present.
		MAX_NUM = getIntent().getIntExtra(INTENT_MAX_NUM, MAX_NUM);

		this.mContentResolver = this.getContentResolver();
		this.loader = ImageLoader.getInstance();
		// One placeholder serves for loading, empty and failed images. RGB_565 uses 2 bytes per
		// pixel, and ImageScaleType.EXACTLY decodes each image scaled down toward the target view
		// size.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_picture_loading)
		.showImageForEmptyUri(R.drawable.ic_picture_loading)
		.showImageOnFail(R.drawable.ic_picture_loading)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565) 
		.build();

		mScreenWidth = AboutPreferences.getIntPreference("phone_ScreenWidth");

		// Cell side in pixels is the stored screen width minus 20, divided by four; for example,
		// 1080 gives (1080 - 20) / 4 = 265.
		mScreenWidth = (mScreenWidth - 20)/4;
		mScreenHeight = AboutPreferences.getIntPreference("phone_ScreenHeight")/8;
		initView();
		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}

	private void initView() {
		//初始化本地目录
		imageAll = new ImageFloder();
		// The pseudo-folder holds every image, and its name is "/所有图片" because setDir keeps the
		// slash.
		imageAll.setDir("/所有图片");
		currentImageFolder = imageAll;
		mDirPaths.add(imageAll);   // 添加所有图片到该图片目录

		layout_select_photo_back =  (LinearLayout)findViewById(R.id.layout_select_photo_back);
		layout_select_photo_back.setOnClickListener(new Myonclick());

		tv_select_photo_ok = (TextView)findViewById(R.id.tv_select_photo_ok);
		tv_select_photo_ok.setOnClickListener(new Myonclick());

		gv_show_select_photo = (GridView)findViewById(R.id.gv_show_select_photo);
		_Pictureadapter = new PictureAdapter();
		gv_show_select_photo.setAdapter(_Pictureadapter);
		//加载缩略图
		getThumbnail();
	}

	/**
	 * Fills imageAll and the per-directory folders from one MediaStore query over the DATA column,
	 * sorted newest first by DATE_ADDED. It must run after initView creates imageAll, and only
	 * once, because tmpDir is cleared at the end.
	 */
	private void getThumbnail() {
		//按添加时间倒序得到所有照片地址
		Cursor cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media.DATA }, "", 
				null, MediaStore.Images.Media.DATE_ADDED + " DESC");

		if(cursor.moveToFirst()){
			int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

			do {
				String path = cursor.getString(index);

				// Every path goes into imageAll before the parent check, so imageAll gets one
				// entry per row even when the parent is missing.
				imageAll.images.add(new ImageItem(path));

				File parentFile = new File(path).getParentFile();
				// A path with no parent directory appears only in imageAll.
				if (parentFile == null)
					continue;
				String dirPath = parentFile.getAbsolutePath();
				ImageFloder imageFloder = null;
				// 利用一个HashMap防止多次扫描同一个文件夹
				if (tmpDir.containsKey(dirPath)) {
					// 已经扫描过了这个文件夹了，取出原来的imagefolder对象进行修改
					imageFloder = mDirPaths.get(tmpDir.get(dirPath));
				} else {
					// 没有扫描过这个文件夹
					imageFloder = new ImageFloder();
					imageFloder.setDir(dirPath);
					// Rows come newest first, so the first image recorded for a folder is its most
					// recently added one.
					imageFloder.setFirstImagePath(path);
					mDirPaths.add(imageFloder);
					// indexOf right after add returns the last index, because each ImageFloder is
					// a new object and ImageFloder compares by identity.
					tmpDir.put(dirPath, mDirPaths.indexOf(imageFloder));
				}

				imageFloder.images.add(new ImageItem(path));
			} while (cursor.moveToNext());
		}
		cursor.close();
		tmpDir = null;
	}

	/**   
	 * 每个文件夹内的图片集合
	 * 文件夹名
	 *   
	 */
	class ImageFloder {
		/** 图片的文件夹路径*/
		private String dir;
		/** 文件夹中第一张图片的路径*/

		private String firstImagePath;
		/** 文件夹的名称*/
		private String name;
		/** 该文件夹下的图片 */
		public List<ImageItem> images = new ArrayList<ImageItem>();

		public String getDir() {
			return dir;
		}

		public void setDir(String dir) {
			this.dir = dir;
			int lastIndexOf = this.dir.lastIndexOf("/");
			// The name keeps the leading slash: "/sdcard/DCIM" gives "/DCIM".
			this.name = this.dir.substring(lastIndexOf);
		}

		public String getFirstImagePath() {
			return firstImagePath;
		}

		public void setFirstImagePath(String firstImagePath) {
			this.firstImagePath = firstImagePath;
		}

		public String getName() {
			return name;
		}
	}
	
	class ImageItem {
		String path;

		public ImageItem(String path) {
			super();
			this.path = path;
		}
	}
	
	class ViewHolder {
		ImageView iv;
		Button checkBox;
	}

	private class PictureAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The grid always reads currentImageFolder, which is set only in initView, so the grid
			// lists every image.
			return currentImageFolder.images.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			View view;
			final ViewHolder holder;
			// Cells are recycled: a new cell is inflated only when there is no convertView, and
			// its ViewHolder is kept in the view's tag.
			if (convertView == null) {
				view = View.inflate(context, R.layout.grid_item_picture,
						null);
				holder = new ViewHolder();
				holder.iv = (ImageView) view
						.findViewById(R.id.iv);
				holder.checkBox = (Button) view
						.findViewById(R.id.check);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			holder.checkBox.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams params = holder.iv.getLayoutParams();
			// Each thumbnail is made a square of mScreenWidth pixels on both sides.
			params.width = mScreenWidth;
			params.height = mScreenWidth;
			holder.iv.setLayoutParams(params);
			
			//加载图片
			final ImageItem item = currentImageFolder.images.get(position);
			loader.displayImage("file://" + item.path, holder.iv, options);
			
			// Tick state is recomputed from selectedPicture on each bind, because a recycled cell
			// may still carry another item's state.
			boolean isSelected = selectedPicture.contains(item.path);

			// A new listener is set on each bind so that the click acts on this position's item
			// and not on whatever the recycled cell showed before.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 超过最大照片数量
					if (!v.isSelected() && selectedPicture.size() + 1 > MAX_NUM) {
						ToastUtil.showToastAndCancel(
								context,
								context.getString(R.string.maximum_choice)
								+ MAX_NUM
								+ context
								.getString(R.string.maximum_zhang));
						return;
					}
					if (selectedPicture.contains(item.path)) {
						// 已经选择过该图片
						selectedPicture
						.remove(item.path);
					} else {
						// 未选择该图片
						selectedPicture
						.add(item.path);
					}
					// After the toggle, the button's selected state is set to match whether the
					// path is in selectedPicture.
					v.setSelected(selectedPicture.contains(item.path));
				}
			});
			holder.checkBox.setSelected(isSelected);

			return view;
		}

	}
		
	private class Myonclick implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_select_photo_back: //返回
				 // Back closes the page without setting a result.
				 finish();
				break;
			case R.id.tv_select_photo_ok:  //确定添加照片
				Intent intent = new Intent();
				intent.putExtra(
						SelectPictureActivity.INTENT_SELECTED_PICTURE,
						selectedPicture);
				// The selection list goes back as an extra with result code REQUEST_PICK (10),
				// even when it is empty.
				setResult(REQUEST_PICK, intent);
				finish();
				break;
				
			default:
				break;
			}

		}
		
	}

}
