/*
 * Queries the external audio MediaStore for title, artist, file path and the music flag. It
 * returns an Mp3Info only for rows flagged as music.
 */
package com.lorrimex.android.kone.model.chat;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 从媒体库读取本地歌曲
 */
public class FindSongs {

	public List<Mp3Info> getMp3Infos(ContentResolver contentResolver) {
		List<Mp3Info> mp3Infos = new ArrayList<Mp3Info>();
		String[] projection = {
				MediaStore.Audio.Media.TITLE,//歌曲名
				MediaStore.Audio.Media.ARTIST,//歌手
				MediaStore.Audio.Media.DATA,//在SD卡路径
				MediaStore.Audio.Media.IS_MUSIC
			};
		// The selection is null, so every row comes back in the provider's default order and the
		// filtering happens in the loop below.
		Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null,
				MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
		// query may return null, in which case the caller gets an empty list rather than an
		// exception.
		if (cursor == null) {
			return mp3Infos;
		}
		while (cursor.moveToNext()) {
			// 只取音乐，不要铃声、提示音
			if (cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC)) != 0) {
				Mp3Info mp3Info = new Mp3Info();
				mp3Info.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
				mp3Info.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
				// The DATA column holds the file path, which is stored as the entry's url.
				mp3Info.setUrl(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
				mp3Infos.add(mp3Info);
			}
		}
		cursor.close();
		return mp3Infos;
	}
}
