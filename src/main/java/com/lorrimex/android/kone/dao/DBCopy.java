/*
 * Installs prebuilt SQLite databases from the assets folder defaultdb into the app's databases
 * directory, which sits beside the files directory. Each public create method makes sure the
 * directory exists, deletes any earlier copy, lets SQLiteDatabase create an empty file, then
 * overwrites that file with bytes copied from assets. Three databases are shipped as numbered
 * pieces that copyBigDataBase joins in order; the city database is a single asset that
 * copyDataBase copies. An IOException raised during this is rethrown as an Error with a fixed
 * message.
 */
package com.lorrimex.android.kone.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBCopy {	
	private Context mContext;
	private String DB_PATH = ""; // 数据库存放路径
	private String DB_NAME = "kone_db.db"; // 数据库名字
	private String DB_CITY_NAME = "city.db";
	private String DB_KONE_MOVIE_NAME = "kone_movie.db";
	private String DB_YCMOVIE_NAME = "ycMovie_db.db";
	
	public DBCopy(Context context){
		mContext = context;
		// The trailing slash lets every method append a bare file name to this path.
		DB_PATH = new File(mContext.getFilesDir().getParentFile(), "databases").getPath() + "/";
	}
	
	/**
	 * The piece numbers are inclusive, so the default database is joined from kone_db.db.101
	 * through kone_db.db.118, eighteen assets in all.
	 */
	private static final int ASSETS_DEFAULT_DB_SUFFIX_BEGIN = 101;//assets中默认数据库分片的起始序号
	private static final int ASSETS_DEFAULT_DB_SUFFIX_END = 118;//assets中默认数据库分片的结束序号
	
	public void createDefaultDataBase() throws IOException {
		try {
			File dir = new File(DB_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// 创建数据库
			File dbPath;
			dbPath = new File(DB_PATH + DB_NAME);
			// An existing copy is discarded, so each call reinstalls the version shipped in
			// assets.
			if(dbPath.exists())
				dbPath.delete();
			// This creates the file; the handle is closed at once, and the copy below writes
			// over the file's contents.
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);	
			db.close();
			
			copyBigDataBase(DB_PATH, DB_NAME,ASSETS_DEFAULT_DB_SUFFIX_BEGIN,ASSETS_DEFAULT_DB_SUFFIX_END);			
		} catch (IOException e) {
			// The IOException becomes an unchecked Error, so callers never receive the declared
			// IOException, and the cause is not attached.
			throw new Error("数据库创建失败");
		}
	}
	
	public void createCityDataBase() throws IOException {
		try {
			File dir = new File(DB_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// 创建数据库
			File dbPath;
			dbPath = new File(DB_PATH + DB_CITY_NAME);
			if(dbPath.exists())
				dbPath.delete();
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);	
			db.close();
			copyDataBase(DB_PATH, DB_CITY_NAME);
			
		} catch (IOException e) {
			throw new Error("数据库创建失败");
		}
	}

	/**
	 * 将assets中分片的数据库文件依次拼接复制到数据库目录
	 * @param DB_PATH
	 * @param name
	 * @param fileBeginIndex 文件开始的索引号
	 * @param fileMaxIndex 文件中最大的索引号
	 * @throws IOException
	 */
	private void copyBigDataBase(String DB_PATH, String name,int fileBeginIndex,int fileMaxIndex) throws IOException {		

		String filePath = DB_PATH + name;
		// FileOutputStream truncates the target, so the empty database made by the caller is
		// replaced rather than appended to.
		OutputStream myOutput = new FileOutputStream(filePath);

		// The bound is inclusive: for 101 and 102 the loop reads name.101 and then name.102,
		// appending them in that order into one file.
		for (int j = fileBeginIndex; j < fileMaxIndex + 1; j++) {

			InputStream myInput = mContext.getAssets().open(
					"defaultdb/" + name + "." + j);
			byte[] buffer = new byte[2 * 1024];
			int length;
			// read returns -1 at the end of each piece, which ends the inner loop; the output
			// stays open, so the next piece follows directly after it.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
			try {

				myInput.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			myOutput.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println("大数据库已经复制");
	}

	/**
	 * 将assets中的数据库文件复制到数据库目录
	 * @param DB_PATH
	 * @param name
	 * @throws IOException
	 */
	private void copyDataBase(String DB_PATH, String name) throws IOException {
		// Unlike copyBigDataBase, the asset here is one unsplit file, defaultdb/ followed by the
		// name.
		InputStream myInput = mContext.getAssets().open(
				"defaultdb/" + name);

		String path = DB_PATH + name;
		OutputStream myOutput = new FileOutputStream(path);
		byte[] buffer = new byte[2 * 1024];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		try {
			myOutput.close();
			myInput.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println("数据库已经复制");
	}

	private static final int ASSETS_KONE_MOVIE_DB_SUFFIX_BEGIN = 101;//assets中的kone_movie_db的序号
	/**
	 * Two pieces, kone_movie.db.101 and kone_movie.db.102, make up this database.
	 */
	private static final int ASSETS_KONE_MOVIE_SUFFIX_END = 102;//assets中的kone_movie_db的序号
	public void createKoneMovieDataBase() throws IOException {
		try {
			File dir = new File(DB_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// 创建数据库
			File dbPath;
			dbPath = new File(DB_PATH + DB_KONE_MOVIE_NAME);
			if(dbPath.exists())
				dbPath.delete();
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);	
			db.close();

			copyBigDataBase(DB_PATH, DB_KONE_MOVIE_NAME,ASSETS_KONE_MOVIE_DB_SUFFIX_BEGIN,ASSETS_KONE_MOVIE_SUFFIX_END);
		} catch (IOException e) {
			throw new Error("kone_movie 数据库创建失败");
		}

	}
	
	private static final int ASSETS_YCMOVIE_DB_SUFFIX_BEGIN = 101;//assets中的ycMovie_db的序号
	private static final int ASSETS_YCMOVIE_SUFFIX_END = 102;//assets中的ycMovie_db的序号
	
	public void createYCMovieDataBase() throws IOException {
		try {
			File dir = new File(DB_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// 创建数据库
			File dbPath;
			dbPath = new File(DB_PATH + DB_YCMOVIE_NAME);
			if(dbPath.exists())
				dbPath.delete();
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);	
			db.close();

			copyBigDataBase(DB_PATH, DB_YCMOVIE_NAME,ASSETS_YCMOVIE_DB_SUFFIX_BEGIN,ASSETS_YCMOVIE_SUFFIX_END);
		} catch (IOException e) {
			throw new Error("YCmovie 数据库创建失败");
		}

	}
	
}
