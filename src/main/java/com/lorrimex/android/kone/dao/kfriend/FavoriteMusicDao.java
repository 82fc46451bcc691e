/*
 * Stores a user's favourite songs as FavoriteEntity rows keyed by song number and user id in the
 * shared cloud database, and turns them into full SongEntity records through SongMusicDao.
 * insertFavoriteSong and syncFavoriteSong check with Exist first, so neither adds a second row for
 * the same number and user. The bulk insert from a collection relies on replace-on-conflict
 * instead. Lookups return plain lists, pages ordered by ascending id, or the result of an IN
 * clause built over the stored numbers.
 */
package com.lorrimex.android.kone.dao.kfriend;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lorrimex.android.kone.dao.music.SongMusicDao;
import com.lorrimex.android.kone.model.kfriend.FavoriteEntity;
import com.lorrimex.android.kone.model.music.SongEntity;
import com.litesuits.orm.db.TableManager;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.SQLBuilder;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.util.ArrayList;
import java.util.List;

public class FavoriteMusicDao extends BaseCloudDao {
	private SongMusicDao mSongMusicDao;


	public FavoriteMusicDao(Context context) {
		super(context);
		mSongMusicDao = new SongMusicDao(context);
	}

	/**
	 * 判断该歌曲是否已经存在
	 * 
	 * @param number
	 * @param userId
	 * @return
	 * @throws Exception 
	 */
	private boolean Exist(String number,String userId) throws Exception {
		// The match is on both columns, so the same song number favourited by two users counts as
		// two separate rows.
		QueryBuilder qBuilder = new QueryBuilder(FavoriteEntity.class).where("number = ? AND userId = ?", new String[] { number,userId });
		List<FavoriteEntity> entities = dataBase.query(qBuilder);
		if (entities != null && entities.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 插入收藏的歌曲
	 * @param number
	 * @param userId
	 * @param sid
	 * @return long， 1：成功；-99：已存在或error
	 */
	public long insertFavoriteSong(String number, String userId,String sid) {
		// The value stays -99 both when the row already exists and when anything throws, so the
		// caller cannot tell these cases apart.
		long result = -99;
		try {
			if (!Exist(number,userId)) {

				FavoriteEntity fEntity = new FavoriteEntity();
				fEntity.setNumber(number);		
				fEntity.setUserId(userId);					
				fEntity.setSid(sid);
				dataBase.save(fEntity);			
				result = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();		
		}
		return result;
	}
	
	/**
	 * 通过user_id将数据库中所有的收藏数据信息FavoriteEntity取出。
	 * @param userId
	 * @return FavoriteEntity集合
	 */
	public List<FavoriteEntity> getAllFavorite(String userId){
		return getAllFavoriteId(userId);
	}
	
  /**
   * 通过number以及userId得到收藏记录
   * @param number
   * @param userId
   * @return FavoriteEntity，不存在时为null
   */
	public FavoriteEntity getsIdByNumber(String number,String userId){
		FavoriteEntity favoriteEntity = null;
		List<FavoriteEntity> favoriteEntitys = new ArrayList<FavoriteEntity>();
		QueryBuilder qBuilder = new QueryBuilder(FavoriteEntity.class).where("number = ? AND userId = ?", new String[] { number,userId });
		favoriteEntitys = dataBase.query(qBuilder);
		// Only the first match is returned; when there is no match the method gives null.
		if(favoriteEntitys.size() > 0){
		favoriteEntity = favoriteEntitys.get(0);
		}
		return favoriteEntity;
	}

	/**
	 * 更新收藏
	 * @param number
	 * @param userId
	 * @param sid
	 * @return
	 */
	public long syncFavoriteSong(String number, String userId,String sid) {
		// Returns 0 when an existing row got the new sid, 1 when a new row was inserted, and -99
		// on any exception.
		long result;
		try{
		if (Exist(number,userId)) {
			QueryBuilder qBuilder = new QueryBuilder(FavoriteEntity.class).where("number = ? AND userId = ?", new String[] { number,userId });
			List<FavoriteEntity> entities = dataBase.query(qBuilder);
			// Exist has just confirmed a match, so get(0) finds a row; if there are several
			// matches, only the first is updated.
			entities.get(0).setSid(sid);
			dataBase.save(entities.get(0));
			result = 0;
		}else{
			FavoriteEntity fEntity = new FavoriteEntity();
			fEntity.setNumber(number);		
			fEntity.setUserId(userId);					
			fEntity.setSid(sid);
			dataBase.save(fEntity);			
			result = 1;
		}
		}catch(Exception e){
			e.printStackTrace();
			result = -99;
		}	    
		return result;
	}

	/**
	 * 分页获取收藏歌曲即详细版本分页获取Favorite歌曲列表信息 
	 * @param page
	 * @param pageItemCount
	 * @param userId
	 * @return FavoriteEntity
	 */
	private List<FavoriteEntity> getFavoriteIdOfPage(int page,int pageItemCount,String userId) {
		// page is 1-based: page 3 with 10 items gives the limit "20,10", which skips 20 rows and
		// returns rows 21 to 30 in id order.
		String limit = String.valueOf((page - 1) * pageItemCount) + "," + String.valueOf(pageItemCount);
		QueryBuilder qBuilder = new QueryBuilder(FavoriteEntity.class).where("userId = ?", new String[] {userId}).appendOrderAscBy("id").limit(limit);
		List<FavoriteEntity> favoriteEntities = new ArrayList<FavoriteEntity>();
		favoriteEntities.addAll(dataBase.query(qBuilder));
		return favoriteEntities;
	}
	
	/**
	 * 根据userId取得所有的FavoriteEntity。
	 * @param userId
	 * @return FavoriteEntity
	 */
	private List<FavoriteEntity> getFavoriteIdByUserId(String userId) {
		List<FavoriteEntity> favoriteEntities = new ArrayList<FavoriteEntity>();
		// Unlike getAllFavoriteId, this query returns rows in ascending id order.
		QueryBuilder qBuilder = new QueryBuilder(FavoriteEntity.class).where("userId = ?", new String[] {userId}).appendOrderAscBy("id");
		favoriteEntities.addAll(dataBase.query(qBuilder));
		return favoriteEntities;
	}
	
	/**
	 * 在favoriteTable中找到所有的收藏歌曲
	 * @param userId
	 * @return FavoriteEntity
	 */
	private List<FavoriteEntity> getAllFavoriteId(String userId){
		List<FavoriteEntity> favoriteEntities = new ArrayList<FavoriteEntity>();	
		QueryBuilder qBuilder = new QueryBuilder(FavoriteEntity.class).where("userId = ?", new String[] {userId});
		favoriteEntities.addAll(dataBase.query(qBuilder));	
		return favoriteEntities;	
	}

	/**
	 * 取出收藏表中存在的歌曲number然后通过number在songTable中找到songEntity返回List<songEntity>结果
	 * @param userId
	 * @return songEntity
	 */
	public List<SongEntity> getSongListByWhere(String userId) {
		List<SongEntity> songEntities = null;
		try {
			List<FavoriteEntity> favoriteEntities = getFavoriteIdByUserId(userId);
			// One placeholder is added per favourite: two favourites build "number in ( ? , ? )"
			// with their numbers as the bound values.
			String where = "number in (";
			String[] whereValuen = new String[favoriteEntities.size()];
			for (int i = 0; i < favoriteEntities.size(); i++) {
				if (i != 0) {
					where = where + ",";
				}
				where = where + " ? ";
				whereValuen[i] = favoriteEntities.get(i).getNumber();
			}
			where = where + ")";
			songEntities = mSongMusicDao.getSongListByWhereAndOrder(where,
					whereValuen, "number", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays null if anything above threw; otherwise it is whatever SongMusicDao returned.
		return songEntities;
	}
	
	
	/**
	 * 从收藏表中删除该条歌曲
	 * @param number
	 * @param userId
	 * @return long，1：成功；0：失败
	 */
	public long deleteFavorite(String number,String userId){	    
		long rResult = 0l;
	    try{
	    	SQLiteDatabase sdb = dataBase.getWritableDatabase();
	    	// The raw SQL names the table favorite directly, so it must match the table LiteOrm
	    	// creates for FavoriteEntity.
	    	String sql = "DELETE FROM favorite WHERE number = ? AND userId = ?";
	    	sdb.execSQL(sql, new Object[] { number, userId });
	    	// 1 is set whenever execSQL does not throw, even if no row matched.
	    	rResult = 1;
	    }catch(Exception e){
	    	e.printStackTrace();
	    	rResult = 0;
	    }
	    return rResult;
	}
	
	public int insertFavoriteFromCollection(List<FavoriteEntity> listFavorite){
		List<FavoriteEntity> tempList = listFavorite;
		TableManager table = dataBase.getTableManager();
		SQLiteDatabase db = dataBase.getWritableDatabase(); 
		// Replace means a row that clashes with an existing unique key overwrites that row; the
		// int returned is whatever LiteOrm's collection insert reports.
		return SQLBuilder.buildInsertAllSql(new FavoriteEntity(),ConflictAlgorithm.Replace).execInsertCollection(db, tempList, table);
	}
	
}
