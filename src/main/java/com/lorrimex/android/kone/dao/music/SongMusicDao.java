/*
 * Queries and maintains SongEntity rows in the main database: lookups by number, id list, singer,
 * keyword, popularity and page. The number and singer lookups embed values as SQL text with single
 * quotes doubled and go through GetSongListByWhere. Id lists are split by splitSongIds and bound
 * through "?" lists built by placeholders. Keyword and page methods bind "%keyword%" patterns and
 * use an "offset,count" limit string. When nothing matches, getSongEntityById returns an empty
 * SongEntity, while getSongById returns null.
 */
package com.lorrimex.android.kone.dao.music;

import android.content.Context;
import android.util.Log;

import com.lorrimex.android.kone.model.music.SongEntity;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据访问类
 *
 */
public class SongMusicDao extends BaseMusicDao {

    public static final String TAG = "SongDal";
    public static final byte[] DATA_LOCK = new byte[0];


    public SongMusicDao(Context context) {
        super(context);
    }

    /**
     * 按歌曲编号取出歌曲信息
     *
     * @param number 歌曲编号
     */
    public SongEntity getSongEntityById(String number) {
        // Returned when nothing matches, so this method never returns null.
        SongEntity nullEntity = new SongEntity();
        // 转义单引号，避免拼接SQL出错
        String strWhere = "number = '" + String.valueOf(number).replace("'", "''") + "'";
        // Quotes are doubled so O'Neil becomes 'O''Neil'; a null number becomes the text "null"
        // through String.valueOf.
        List<SongEntity> retList = this.GetSongListByWhere(strWhere, null, true);
        if (retList != null && retList.size() > 0) {
            return retList.get(0);
        } else {
            return nullEntity;
        }
    }

    /**
     * 按歌曲编号取出歌曲信息
     *
     * @param number 歌曲编号
     */
    public SongEntity getSongById(String number) {
        // 转义单引号，避免拼接SQL出错
        String strWhere = "number = '" + String.valueOf(number).replace("'", "''") + "'";
        // "limit 1" rides inside the ORDER BY text, so at most one row is fetched: the first by
        // firstName.
        String orderBy = " firstName ASC  limit 1";
        // With an orderBy, query errors are logged and give null, which this method then returns
        // as null.
        List<SongEntity> retList = this.GetSongListByWhere(strWhere, orderBy, true);
        if (retList != null && retList.size() > 0) {
            return retList.get(0);
        } else {
            return null;
        }
    }

    /**
     * 传入"编号1,编号2,编号3..." 的字符串，取出所有歌曲信息 注：本方法不进行排列
     *
     * @param strSongIds 编号字符串
     */
    public List<SongEntity> getSongByIdsNoOrder(String strSongIds) {
        List<SongEntity> retList = new ArrayList<SongEntity>();
        // Example: "'A1', 'B''2'" becomes ["A1", "B'2"], and the clause becomes "number IN (?,?)".
        String[] ids = splitSongIds(strSongIds);
        String strWhere = "number IN (" + placeholders(ids.length) + ")";
        QueryBuilder query = new QueryBuilder(SongEntity.class).where(strWhere, ids);
        retList = dataBase.query(query);
        return retList;
    }


    /**
     * 传入"编号1,编号2,编号3..." 的字符串，取出所有歌曲信息
     *
     * @param strSongIds 编号字符串
     */
    public List<SongEntity> getSongByIds(String strSongIds) {
        String[] ids = splitSongIds(strSongIds);
        String strWhere = "number in (" + placeholders(ids.length) + ")";
        List<SongEntity> retList = null;
        QueryBuilder query = new QueryBuilder(SongEntity.class);
        // Unlike getSongByIdsNoOrder, rows are sorted by firstName, and a query error is logged
        // and leaves null rather than propagating.
        query.where(strWhere, ids).orderBy(" firstName ASC");
        try {
            retList = dataBase.query(query);
        } catch (Exception e) {
            Log.e("-----------------------", e.toString());
        }
        return retList;
    }

    /**
     * 拆分"编号1,编号2,编号3..." 字符串为编号数组，去掉编号两侧的引号
     */
    private static String[] splitSongIds(String strSongIds) {
        List<String> ids = new ArrayList<String>();
        if (strSongIds != null) {
            // Each piece is trimmed, so "1, 2" yields "1" and "2".
            for (String part : strSongIds.split(",")) {
                String id = part.trim();
                // Quotes are removed only when the same kind wraps both ends; a lone leading quote
                // stays.
                if (id.length() >= 2 && ((id.startsWith("'") && id.endsWith("'"))
                        || (id.startsWith("\"") && id.endsWith("\"")))) {
                    char quote = id.charAt(0);
                    // Doubled inner quotes of the same kind collapse, so 'it''s' becomes it's.
                    id = id.substring(1, id.length() - 1).replace("" + quote + quote, "" + quote);
                }
                // Empty pieces are dropped: "1,,2" gives two ids, and null or "" gives an empty
                // array.
                if (id.length() > 0) {
                    ids.add(id);
                }
            }
        }
        return ids.toArray(new String[ids.size()]);
    }

    /**
     * 生成指定数量的"?"占位符，以逗号分隔
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // count 3 gives "?,?,?" and count 0 gives "".
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    /**
     * 按歌手名字取对应的歌曲列表
     *
     * @param strSinger 歌手名字
     */
    public List<SongEntity> getSongBySingerName(String strSinger) {
        // 转义单引号，避免拼接SQL出错
        String singerName = String.valueOf(strSinger).replace("'", "''");
        // Matches the exact name, or the name next to an "@" or "/" separator. For "Ann" that
        // covers "Ann", "Bob@Ann" and "Ann/Bob", and also "Joann@Bob", because the patterns match
        // substrings.
        String strWhere = "singer = '" + singerName + "' OR singer LIKE '%" + singerName + "@%' OR singer LIKE '%@" + singerName + "%' OR singer LIKE '%/" + singerName + "%' OR singer LIKE '%" + singerName + "/%'";
        List<SongEntity> retList = new ArrayList<SongEntity>();
        QueryBuilder query = new QueryBuilder(SongEntity.class);

        query.where(strWhere, null).orderBy("hit DESC ");
        retList = dataBase.query(query);
        return retList;
    }

    /**
     * 按数量取KTV热门排行
     *
     * @param intRetCount
     */
    public List<SongEntity> getKTVHotTopSong(int intRetCount) {
        List<SongEntity> retList = new ArrayList<SongEntity>();
        // Always starts at offset 0: intRetCount 10 gives " 0,10".
        String limit = " 0," + intRetCount;
        QueryBuilder query = new QueryBuilder(SongEntity.class).orderBy("hit DESC").limit(limit);
        retList = dataBase.query(query);
        return retList;
    }

    /**
     * 按数量取KTV新歌排名
     *
     * @param intRetCount
     */
    public List<SongEntity> getKTVNewTopSong(int intRetCount) {
        List<SongEntity> retList = new ArrayList<SongEntity>();
        String limit = " 0," + intRetCount;
        // Sorts by number, descending, and takes the first intRetCount rows.
        QueryBuilder query = new QueryBuilder(SongEntity.class).orderBy("number DESC").limit(limit);
        retList = dataBase.query(query);
        return retList;
    }

    /**
     * 根据条件进行查询
     *
     * @param where      查询函数
     * @param bindArgs   where句里的参数
     * @param column     查询依照字段
     * @param isAscOrder 是否按升序
     * @return 结果列表
     */
    public List<SongEntity> getSongListByWhereAndOrder(String where, String[] bindArgs, String column, boolean isAscOrder) {
        QueryBuilder query = new QueryBuilder(SongEntity.class).where(where, bindArgs);
        if (isAscOrder) {
            // The direction is added to any ordering the builder already holds for column.
            query.appendOrderAscBy(column);
        } else {
            query.appendOrderDescBy(column);
        }
        List<SongEntity> retList = dataBase.query(query);
        return retList;
    }

    /**
     * 根据条件进行查询
     *
     * @param strWhere   查询函数
     * @param orderBy    排序的列
     * @param orderByAsc 未使用
     * @return 结果列表
     */
    public List<SongEntity> GetSongListByWhere(String strWhere, String orderBy, boolean orderByAsc) {
        List<SongEntity> retList = null;
        QueryBuilder query = new QueryBuilder(SongEntity.class);
        // Without orderBy, query exceptions propagate; with orderBy, they are logged and null is
        // returned.
        if (orderBy == null) {
            query.where(strWhere, null);
            retList = dataBase.query(query);
        } else {
            query.where(strWhere, null).orderBy(orderBy);
            try {
                retList = dataBase.query(query);
            } catch (Exception e) {
                Log.e("-----------------------", e.toString());
            }

        }
        return retList;
    }


    /**
     * 得到热门歌曲列表
     *
     * @param i 数量
     * @return 热门歌曲列表
     */
    public List<SongEntity> getHotSongs(int i) {
        List<SongEntity> retList = new ArrayList<SongEntity>();
        // i = 10 gives " 0 ,10", the ten most-hit songs, with ties ordered by firstName.
        String limit = " 0 ," + String.valueOf(i);
        QueryBuilder query = new QueryBuilder(SongEntity.class).orderBy("hit DESC, firstName ASC ").limit(limit);
        retList = dataBase.query(query);
        return retList;
    }

    /**
     * 得到苏迪新歌列表
     *
     * @param i 数量
     * @return 新歌列表
     */
    public List<SongEntity> getNewSongSudi(int i) {
        List<SongEntity> retList = new ArrayList<SongEntity>();
        String limit = " 0 ," + String.valueOf(i);
        // Songs whose number contains "DHD" anywhere are excluded; the rest are ordered by number,
        // descending.
        String sudiNumber = "DHD";
        String[] condition = {"%" + sudiNumber + "%"};
        QueryBuilder query = new QueryBuilder(SongEntity.class).where("number NOT LIKE ?", condition).orderBy("number DESC ").limit(limit);
        retList = dataBase.query(query);
        return retList;
    }

    /**
     * 根据关键字及页数查找歌曲(musiclist)
     *
     * @param strKeyWords
     * @param pageIndex
     * @param pageNumber
     * @return 查询结果
     */
    public Object[] getGlobalSearchSongsByKeyword(String strKeyWords, int pageIndex, int pageNumber) {
        List<SongEntity> retList = null;
        int songCount = 0;
        // Zero-based paging: pageIndex 3 and pageNumber 10 give " 30,10".
        int i = pageIndex * pageNumber;
        String whereSpace = " " + String.valueOf(i) + "," + String.valueOf(pageNumber);
        String[] condition = {"%" + strKeyWords + "%", "%" + strKeyWords + "%", "%" + strKeyWords + "%"};

        QueryBuilder query = new QueryBuilder(SongEntity.class);
        query.where("singer LIKE ? OR firstName LIKE ? OR name LIKE ?", condition);
        // The count is taken before ordering and limit are added, so songCount is the total number
        // of matches while retList holds one page. The result array holds the list at index 0 and
        // the count, as an Integer, at index 1.
        long count = dataBase.queryCount(query);
        songCount = (int) count;

        query.orderBy("hit DESC, firstName ASC ").limit(whereSpace);
        retList = dataBase.query(query);

        return new Object[]{retList, songCount};
    }

    /**
     * 根据关键字及页数查找歌曲(musiclist)
     *
     * @param strKeyWords
     * @param pageIndex
     * @param pageNumber
     */
    public List<SongEntity> getSingerSongsByKeyword(String singer, String strKeyWords, int pageIndex, int pageNumber) {
        List<SongEntity> retList = new ArrayList<SongEntity>();
        int i = pageIndex * pageNumber;
        String whereSpace = " " + String.valueOf(i) + "," + String.valueOf(pageNumber);
        // Both must match: singer contains the singer text and name contains the keyword.
        String[] condition = {"%" + singer + "%", "%" + strKeyWords + "%"};
        QueryBuilder query = new QueryBuilder(SongEntity.class);
        query.where("singer LIKE ? AND name LIKE ?", condition);
        query.orderBy("hit DESC, firstName ASC ").limit(whereSpace);
        retList = dataBase.query(query);
        return retList;
    }

    /**
     * 根据关键字及页数查找歌曲(musiclist)
     *
     * @param strKeyWords
     * @param pageIndex
     * @param pageNumber
     */
    public List<SongEntity> getSongsByKeyword(String strKeyWords, int pageIndex, int pageNumber) {
        List<SongEntity> retList = new ArrayList<SongEntity>();
        int i = pageIndex * pageNumber;
        String whereSpace = " " + String.valueOf(i) + "," + String.valueOf(pageNumber);
        String[] condition = {"%" + strKeyWords + "%", "%" + strKeyWords + "%"};
        QueryBuilder query = new QueryBuilder(SongEntity.class);
        query.where("name LIKE ?  OR firstName  LIKE ? ", condition);
        // Results are ordered by wordCount ascending, not by hit.
        query.orderBy("wordCount ASC").limit(whereSpace);
        retList = dataBase.query(query);
        return retList;
    }

    /**
     * 按指定排序分页取歌曲列表
     *
     * @param orderBy
     * @param pageIndex
     * @param pageNumber
     */
    public List<SongEntity> getPingfenSongListBypage(String orderBy, int pageIndex, int pageNumber) {
        List<SongEntity> retList = new ArrayList<SongEntity>();
        int i = pageIndex * pageNumber;
        String whereSpace = " " + String.valueOf(i) + "," + String.valueOf(pageNumber);
        // orderBy is passed through as raw SQL text from the caller.
        QueryBuilder query = new QueryBuilder(SongEntity.class).orderBy(orderBy).limit(whereSpace);
        retList = dataBase.query(query);
        return retList;
    }

    /**
     * 删除所有歌曲记录
     */
    public void deleteAllSongs() {
        // Clears every SongEntity row; saveSongsFromList refills the table.
        dataBase.deleteAll(SongEntity.class);
    }

    /**
     * 保存歌曲数据
     *
     * @param songs 要保存的歌曲数据
     */
    public long saveSongsFromList(List<SongEntity> songs) {
        // Returns the ORM's save result for the whole list.
        return dataBase.save(songs);
    }
}
