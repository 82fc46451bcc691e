/*
 * Reads and writes RecordEntity rows in the shared cloud database through LiteOrm. Inserts replace
 * a conflicting row, and lookups go by a free-form where clause, by user id, or by a count on id.
 */
package com.lorrimex.android.kone.dao.kfriend;

import android.content.Context;

import com.lorrimex.android.kone.model.kfriend.RecordEntity;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.SQLBuilder;
import com.litesuits.orm.db.impl.SQLStatement;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.util.ArrayList;
import java.util.List;

public class RecordMusicDao extends BaseCloudDao {
	public RecordMusicDao(Context context) {
		super(context);
	}
	
	public long insertOneRecordMusic(RecordEntity mRecordEntity){
		SQLStatement sd = SQLBuilder.buildInsertSql(mRecordEntity,ConflictAlgorithm.Replace);
		try{
			// Returns the value that LiteOrm's execInsert gives, or -1 if it throws.
			return sd.execInsert(dataBase.getWritableDatabase());
		}catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	public List<RecordEntity> getALLRecordMusic(){
		
		// Returns every record row, with no filter and no explicit order.
		return dataBase.query(RecordEntity.class);
	}
	
	public ArrayList<RecordEntity> getRecordFromWhere(String where,String[] whereValues){
		QueryBuilder sSqlBuilder = new QueryBuilder(RecordEntity.class);
		sSqlBuilder.where(where, whereValues);
		ArrayList<RecordEntity> result = new ArrayList<RecordEntity>();
		// The cast assumes the query result is an ArrayList; any other List type would throw
		// ClassCastException here.
		result = (ArrayList<RecordEntity>)dataBase.query(sSqlBuilder);
		return result;
	}
	
	public ArrayList<RecordEntity> getRecordFromWhereNew(String userId){
		QueryBuilder sSqlBuilder = new QueryBuilder(RecordEntity.class);
		// null不能作为绑定参数，按原条件匹配
		if (userId == null) {
			sSqlBuilder.where("user_id = null", null);
		} else {
			sSqlBuilder.where("user_id = ?", new String[] { userId });
		}
		ArrayList<RecordEntity> result = new ArrayList<RecordEntity>();
		result = (ArrayList<RecordEntity>)dataBase.query(sSqlBuilder);
		return result;
	}
	
	public int deleteOneRecordMusic(RecordEntity mRecordEntity){
		return dataBase.delete(mRecordEntity);
	}
	
	public int updateOneRecordMusic(RecordEntity mRecordEntity){
		return dataBase.update(mRecordEntity);
	}
		
	public boolean isExist(RecordEntity mRecordEntity) {
		// The id is written straight into the clause, so no bind values are passed below.
		String where = "id = " + mRecordEntity.getId() ;//id有unique属性
		QueryBuilder qBuilder = new QueryBuilder(RecordEntity.class);
		qBuilder.where(where, null);
		
		int num = (int) dataBase.queryCount(qBuilder);
		
		// Any nonzero count means the record is already stored.
		if (num != 0) {// 唱过的歌
			return true;
		} else {
			return false;
		}
		
	}
}
