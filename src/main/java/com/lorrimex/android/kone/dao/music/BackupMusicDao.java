/*
 * Keeps a separate kone_db_new.db database: it creates the three classification tables, clears and
 * saves song and singer rows through the ORM, and loads classification rows from a GB18030 SQL
 * script. insertBackupDBDataFromSQLFile sets the directory and file-name fields and then runs the
 * worker inside one transaction; the worker reads those fields, so the order matters. Each script
 * line is sent to singer_class, song_class or language_class by a marker substring, and only its
 * "VALUES ..." tail is executed after a fixed column list. Song and singer rows are cleared with
 * deleteAll, while the classification tables use delete(Class).
 */
package com.lorrimex.android.kone.dao.music;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lorrimex.android.kone.dao.DaoFactory;
import com.lorrimex.android.kone.model.music.LanguageClassEntity;
import com.lorrimex.android.kone.model.music.SingerClassEntity;
import com.lorrimex.android.kone.model.music.SingerEntity;
import com.lorrimex.android.kone.model.music.SongClassEntity;
import com.lorrimex.android.kone.model.music.SongEntity;
import com.litesuits.orm.db.DataBase;
import com.litesuits.orm.db.TableManager;
import com.litesuits.orm.db.assit.Transaction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * 数据访问类
 *
 */
public class BackupMusicDao {
	/**
	 * Selectors for the worker's switch; they only need to be distinct.
	 */
	private final int SINGER_CLASS = 0;
	private final int SONG_CLASS = 1;
	private final int LANGUAGE_CLASS = 2;
    public DataBase dataBase = null;

    public SQLiteDatabase db;
    public TableManager tableManager;
    
    public final String dbName = "kone_db_new.db";
    public final int dbVersion = 2;

    private String sqlFilePath;
    private String fileName;
    public Context mContext;

    /**
     * 创建数据库
     * @param context 上下文
     */
     public BackupMusicDao(Context context){
         mContext = context;
         // A different file from kone_db.db, so the BaseMusicDao subclasses never read this data.
         dataBase = DaoFactory.createDatabase(mContext, dbName, dbVersion, null);
        db = dataBase.getWritableDatabase();
        tableManager = dataBase.getTableManager();
        
        // Only the three classification tables are checked here.
        tableManager.checkOrCreateTable(db, SingerClassEntity.class);
        tableManager.checkOrCreateTable(db, SongClassEntity.class);
        tableManager.checkOrCreateTable(db, LanguageClassEntity.class);
        
     }
  
    public void deleteAllBackupSongs() {
    	// Removes every SongEntity row from the backup database only.
    	dataBase.deleteAll(SongEntity.class);
    }
    
    public long saveBackupSongsFromList(List<SongEntity> songs) {
    	// Returns the value the ORM's save reports for the whole list.
    	return dataBase.save(songs);
    }
    
    /**
     * 备份歌曲db中删除所有歌手
     */
    public void deletleAllBackupSinger() {
    	// Clears SingerEntity rows in the backup database; saveBackupSingerFormList refills them.
    	dataBase.deleteAll(SingerEntity.class);
    }
    
    /**
     * 备份歌曲db中保存singer数据
     * @param singers 要保存的singer
     */
    public long saveBackupSingerFormList(List<SingerEntity> singers) {
    	return dataBase.save(singers);
    }
    
    /**
     * 删除所有备份db中 语言种类表
     */
    public void deletleAllBackupLanguageClass() {
    	// Uses delete(Class), unlike the song and singer clears, which use deleteAll.
    	dataBase.delete(LanguageClassEntity.class);
    }
    
    /**
     * 删除所有备份db中 歌曲类型表
     */
    public void deletleAllBackupSongClass() {
    	dataBase.delete(SongClassEntity.class);
    }
    
    /**
     * 删除所有备份db中 歌手类型表
     */
    public void deletleAllBackupSingerClass() {
    	dataBase.delete(SingerClassEntity.class);
    }
    

    /**
     * 插入db数据, singer_class表，song_class表及language_class表三个表
     * 及初始化数据
     * @param filePath sql文件存放目录
     * @param inFileName sql文件名
     */
    public void insertBackupDBDataFromSQLFile(String filePath, String inFileName) throws Exception {
    	// These fields are read later by the worker; filePath must end with a separator because
    	// the two are concatenated.
    	sqlFilePath = filePath;
    	fileName = inFileName;
    	try {
    		
			// Any exception from the worker, for example a missing file, propagates to the caller.
			Transaction.execute(db, worker);
		} catch (Exception e) {
			throw e;
		}
    	
    }
    
    private Transaction.Worker worker = new Transaction.Worker() {
			@Override
			public Object doTransaction(SQLiteDatabase db) throws Exception {
				File sqlFile = new File(sqlFilePath + fileName);
				FileInputStream fin = new FileInputStream(sqlFile);
				// Closing this reader in finally also closes the wrapped InputStreamReader and
				// FileInputStream.
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fin ,"gb18030"));
				try {
				String lineTxt = null;
				while ((lineTxt = bufferedReader.readLine()) != null) {
					if (!TextUtils.isEmpty(lineTxt)) {
						// 每行单独判断所属表，默认为歌手类型
						int classTable = SINGER_CLASS;
						// Checked in order: a line containing both "song_type" and "lang_type"
						// counts as song_class, and a line with no marker defaults to
						// singer_class.
						if (lineTxt.contains("song_type")) {
							// 歌曲类型
							classTable = SONG_CLASS;
						} else if (lineTxt.contains("lang_type")) {
							// 语言种类
							classTable = LANGUAGE_CLASS;
						} else if (lineTxt.contains("singer_type")) {
							// 歌手类型
							classTable = SINGER_CLASS;
						}

						//取VALUES去之后的部分
                        int startPoint = lineTxt.indexOf("VALUES");
                        // Lines with no upper-case "VALUES" are ignored.
                        if (startPoint < 0) {
                            continue;
                        }
                        int endPoint = lineTxt.length();
                        // "INSERT INTO t VALUES ('a',3)" keeps "VALUES ('a',3)", which then
                        // follows the column list chosen below.
                        String insertSQL = lineTxt.substring(startPoint, endPoint);

						// Only a file named exactly "kone.sql" causes inserts; other names are
						// read without effect.
						if ("kone.sql".equals(fileName)) {
							switch (classTable) {
							case SINGER_CLASS:
								// Tuples must match these column orders, for example name, id,
								// classId for song_class.
								db.execSQL("INSERT INTO singer_class (id, name, area,sex) " + insertSQL);
								break;
							case SONG_CLASS:
								db.execSQL("INSERT INTO song_class (name,id,classId) " + insertSQL);
								break;
							case LANGUAGE_CLASS:
								db.execSQL("INSERT INTO language_class (name,id) " + insertSQL);
								break;
							}
						}
					}
				}
				
				} finally {
					bufferedReader.close();
				}
				// The transaction's result is not used by insertBackupDBDataFromSQLFile.
				return null;
			}
		};

    public void closeBackupDB() {
    	// Closes by database name, matching the name used to create it.
    	DaoFactory.Close(dbName);
    }
    
}
