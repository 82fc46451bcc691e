/*
 * Queries, counts, clears and saves SingerEntity rows in the main database. Each list method
 * creates an ArrayList that is then replaced by the list returned from dataBase.query. Name and
 * keyword lookups bind "%text%" LIKE patterns, while GetSingerListByWhere and
 * getCountFromTableAndWhere take raw where clauses.
 */
package com.lorrimex.android.kone.dao.music;

import android.content.Context;

import com.lorrimex.android.kone.model.music.SingerEntity;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据访问类
 *
 */
public class SingerMusicDao extends BaseMusicDao{


    public SingerMusicDao(Context mContext) {
        super(mContext);
    }

    /**
     * 取所有歌手列表，按置顶排序
     */
    public List<SingerEntity> GetAllTopSingerList() {
        List<SingerEntity> singerEntityList = new ArrayList<SingerEntity>();
        QueryBuilder query = new QueryBuilder(SingerEntity.class);
        // Higher topid values come first; rows with equal topid have no fixed order.
        query.orderBy("topid desc");
        singerEntityList = dataBase.query(query);
        return singerEntityList;
    }

    /**
     * 按条件查询歌手
     *
     * @param strWhere
     */
    public List<SingerEntity> GetSingerListByWhere(String strWhere) {
        List<SingerEntity> singerEntityList = new ArrayList<SingerEntity>();
        // strWhere is used as raw SQL with no bound arguments.
        QueryBuilder query = new QueryBuilder(SingerEntity.class).where(strWhere, null);
        singerEntityList = dataBase.query(query);
        return singerEntityList;
    }

    /**
     * 按歌手名模糊查询，返回第一个匹配的歌手
     *
     * @param strName
     */
    public SingerEntity GetSingerByName(String strName) {
        List<SingerEntity> singerEntityList = new ArrayList<SingerEntity>();
        // Substring match: "Li" matches any singer whose name contains "Li". With no ORDER BY,
        // which match comes first is up to SQLite; null means no match.
        String[] condition = {"%" + strName + "%"};
        QueryBuilder query = new QueryBuilder(SingerEntity.class).where("name LIKE ?", condition);
        List<SingerEntity> myList = dataBase.query(query);
        if (myList.size() > 0) {
            return myList.get(0);
        }
        return null;
    }

    /**
     * 按关键字和页数查找歌手
     */
    public List<SingerEntity> getSingerByLikeKeyWord(String strFirstname, int pageIndex, int pageNumber) {
        List<SingerEntity> singerEntityList = new ArrayList<SingerEntity>();
        // Zero-based paging: pageIndex 1 and pageNumber 30 give " 30,30", rows 31 to 60.
        int i = pageIndex * pageNumber;
        String whereSpace = " " + String.valueOf(i) + "," + String.valueOf(pageNumber);
        String[] condition = {"%" + strFirstname + "%", "%" + strFirstname + "%"};
        // A singer matches on either name or firstName; the page has no ORDER BY.
        QueryBuilder query = new QueryBuilder(SingerEntity.class).where("name LIKE ?  OR firstName LIKE ? ", condition).limit(whereSpace);
        singerEntityList = dataBase.query(query);
        return singerEntityList;
    }

    /**
     * 取当前前所有歌手列表
     */
    public List<SingerEntity> GetAllSingerList() {
        List<SingerEntity> singerEntityList = new ArrayList<SingerEntity>();
        singerEntityList = dataBase.query(SingerEntity.class);
        return singerEntityList;
    }

    /**
     * 按表计数，取出记象数
     */
    public int getCountFromTable(Class className) {
        // The long count is narrowed to int.
        long count = dataBase.queryCount(className);
        return (int) count;
    }

    /**
     * 按表计数，取出记象数
     */
    public int getCountFromTableAndWhere(Class className, String strWhere) {
        // Same as the version with no where clause, but filtered by raw SQL.
        QueryBuilder qb = new QueryBuilder(className).where(strWhere, null);
        long count = dataBase.queryCount(qb);
        return (int) count;
    }

    /**
     * 删除所有歌手
     */
    public void deletleAllSinger() {
        // Clears every singer; pair with saveSingerFormList to replace the table.
        dataBase.deleteAll(SingerEntity.class);
    }

    /**
     * 保存singer数据
     *
     * @param singers 要保存的singer
     */
    public long saveSingerFormList(List<SingerEntity> singers) {
        return dataBase.save(singers);
    }
}
