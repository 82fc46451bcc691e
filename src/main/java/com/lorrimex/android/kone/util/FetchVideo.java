/*
 * Reads every row of the external MediaStore video table, sorted by title, into a VideoInfo list
 * with the file path, the file name as title, the row id and the size.
 */
package com.lorrimex.android.kone.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lorrimex.android.kone.model.chat.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class FetchVideo {

	public static List<VideoInfo> fetch(Context context) {
		List<VideoInfo> videoInfos = new ArrayList<VideoInfo>();
		
		ContentResolver resolver = context.getContentResolver();
		
		String[] CONTENT_PROJECTION = {
				MediaStore.Video.Media.TITLE,//视频标题
				MediaStore.Video.Media.DATA,//在SD卡路径
				MediaStore.Video.Media._ID,//实际上是数据库行ID
				MediaStore.Video.Media.MIME_TYPE,//视频类型，mp4，3gp
				MediaStore.Video.Media.SIZE
			};
			Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, CONTENT_PROJECTION, null, null, MediaStore.Video.Media.TITLE);
			while (cursor.moveToNext()) {
				VideoInfo video = new VideoInfo();
				video.setFilePath(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
				
				String filePath = video.getFilePath();
				// Rows without a file path are skipped so they never reach the list.
				if (filePath == null) {
					continue;
				}
				// Only paths containing "/" get a title, e.g. "/sdcard/Movies/a.mp4" gives
				// "a.mp4"; others keep the VideoInfo default.
				if(filePath.contains("/")){
					video.setTitle(filePath.substring(filePath.lastIndexOf("/")+1, filePath.length()));
				}
				video.id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));				
				// The size column is read as an int.
				video.setSize(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)));
				videoInfos.add(video);
			}
			// The cursor is closed only after the loop has read every row.
			cursor.close();
			return videoInfos;
	}
	
}
