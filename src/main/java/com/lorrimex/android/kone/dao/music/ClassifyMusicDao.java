/*
 * Reads and replaces the song, language and singer classification tables in the main database and
 * lists songs by class or language, optionally sorted by hit. Paged methods turn a zero-based page
 * index and page size into a SQLite "offset,count" limit string. Keyword searches bind "%keyword%"
 * patterns together with the class or language value. The count method instead takes a raw where
 * clause.
 */
package com.lorrimex.android.kone.dao.music;

import android.content.Context;

import com.lorrimex.android.kone.log.Logger;
import com.lorrimex.android.kone.model.music.LanguageClassEntity;
import com.lorrimex.android.kone.model.music.SingerClassEntity;
import com.lorrimex.android.kone.model.music.SongClassEntity;
import com.lorrimex.android.kone.model.music.SongEntity;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.List;

/**
 * 数据访问类
 *
 */
public class ClassifyMusicDao extends BaseMusicDao {

    public ClassifyMusicDao(Context mContext){
        super(mContext);
    }

    /**
     * 读出所有歌曲分类信息
     */
    public List<SongClassEntity> getAllClass() {
        // Returns all rows with no ORDER BY, so their order is whatever SQLite produces.
        return dataBase.query(SongClassEntity.class);
    }

    /**
     * 删除所有歌曲分类
     */
    public void deletleAllSongClass() {
        // Clears the table; saveSongClassFormList is what refills it.
        dataBase.delete(SongClassEntity.class);
    }

    /**
     * 保存歌曲分类信息
     *
     * @param songClasses 要保存的歌曲分类信息
     */
    public long saveSongClassFormList(List<SongClassEntity> songClasses) {
        // Returns the ORM's save result for the list.
        return dataBase.save(songClasses);
    }

    /**
     * 读出所有语系信息
     */
    public List<LanguageClassEntity> getAllLanguageClass() {
        return dataBase.query(LanguageClassEntity.class);
    }

    /**
     * 删除所有语系分类
     */
    public void deletleAllLanguageClass() {
        dataBase.delete(LanguageClassEntity.class);
    }

    /**
     * 保存语系分类信息
     *
     * @param languageClasses 要保存的语系分类信息
     */
    public long saveLanguageClassFormList(List<LanguageClassEntity> languageClasses) {
        return dataBase.save(languageClasses);
    }

    /**
     * 读出所有歌手分类信息
     */
    public List<SingerClassEntity> getAllSingerClass() {
        return dataBase.query(SingerClassEntity.class);
    }

    /**
     * 删除所有歌手分类
     */
    public void deletleSingerClass() {
        dataBase.delete(SingerClassEntity.class);
    }

    /**
     * 保存歌手分类信息
     *
     * @param singerClasses 要保存的歌手分类信息
     */
    public long saveSingerClassFormList(List<SingerClassEntity> singerClasses) {
        return dataBase.save(singerClasses);
    }

    /**
     * 根据分类ID取歌曲列表
     *
     * @param classId    歌曲分类ID
     * @param hitSort    true歌曲排行信息排序
     * @param pageIndex  页码
     * @param pageNumber 每页多少条信息
     */
    public List<SongEntity> getSongsByClass(int classId, boolean hitSort, int pageIndex, int pageNumber) {
        // Page index is zero-based: pageIndex 2 and pageNumber 20 give offset 40 and whereSpace "
        // 40,20", meaning skip 40 and take 20. The product is an int and overflows for very large
        // inputs.
        int i = pageIndex * pageNumber;
        String whereSpace = " " + String.valueOf(i) + "," + String.valueOf(pageNumber);

        // Both branches filter on musicClass; without the hit ordering, the row order within a
        // page is not fixed by the query.
        if (hitSort == true) { //按歌曲热门排序
            QueryBuilder qb = new QueryBuilder(SongEntity.class)
                    .where("musicClass = ?", new String[]{String.valueOf(classId)})
                    .orderBy("hit DESC").limit(whereSpace);
            return dataBase.query(qb);
        } else {
            QueryBuilder qb = new QueryBuilder(SongEntity.class)
                    .where("musicClass = ?", new String[]{String.valueOf(classId)})
                    .limit(whereSpace);
            return dataBase.query(qb);
        }
    }

    /**
     * 根据语言标签分类取歌曲列表
     *
     * @param language   语言标签
     * @param hitSort    true歌曲排行信息排序
     * @param pageIndex  页码
     * @param pageNumber 每页多少条信息
     */
    public List<SongEntity> getSongsByLanguage(int language, boolean hitSort, int pageIndex, int pageNumber) {
        // Same offset rule as getSongsByClass: pageIndex 0 and pageNumber 15 give " 0,15".
        int i = pageIndex * pageNumber;
        String whereSpace = " " + String.valueOf(i) + "," + String.valueOf(pageNumber);

        if (hitSort == true) { //按歌曲热门排序

            QueryBuilder qb = new QueryBuilder(SongEntity.class)
                    .where("language = ?", new String[]{String.valueOf(language)})
                    .orderBy("hit DESC").limit(whereSpace);
            return dataBase.query(qb);
        } else {

            QueryBuilder qb = new QueryBuilder(SongEntity.class)
                    .where("language = ?", new String[]{String.valueOf(language)})
                    .limit(whereSpace);
            return dataBase.query(qb);
        }
    }

    /**
     * 根据关键字查找指定分类下的歌曲
     *
     * @param strKeyWords 关键字
     * @param classId     歌曲分类ID
     */
    public List<SongEntity> getClassifySongsByKeyword(String strKeyWords, int classId) {
        Logger.d("getClassifySongsByKeyword keywords=" + strKeyWords);
        // Each column gets the same substring pattern, and classId is bound as text. An empty
        // keyword gives "%%", which matches every non-null value, so every song in the class comes
        // back. Results are not paged.
        String[] condition = {"%" + strKeyWords + "%", "%" + strKeyWords + "%", "%" + strKeyWords + "%", String.valueOf(classId)};
        QueryBuilder qb = new QueryBuilder(SongEntity.class)
                .where("(singer LIKE ? OR firstName LIKE ? OR name LIKE ?) AND musicClass = ? ", condition)
                .orderBy("hit DESC, firstName ASC ");
        return dataBase.query(qb);
    }

    /**
     * 根据关键字查找指定语言下的歌曲
     *
     * @param strKeyWords 关键字
     * @param language    语言标签
     */
    public List<SongEntity> getLanguageSongsByKeyword(String strKeyWords, int language) {
        // Same three-column match as the class search, restricted to one language value.
        String[] condition = {"%" + strKeyWords + "%", "%" + strKeyWords + "%", "%" + strKeyWords + "%", String.valueOf(language)};
        QueryBuilder qb = new QueryBuilder(SongEntity.class)
                .where("(singer LIKE ? OR firstName LIKE ? OR name LIKE ?) AND language = ? ", condition)
                .orderBy("hit DESC, firstName ASC ");
        return dataBase.query(qb);
    }

    /**
     * 按表和条件计数
     */
    public int getCountFromTableAndWhere(Class className, String strWhere) {
        // strWhere is inserted as raw SQL with no bound arguments, so callers must quote any
        // values themselves. The long count is narrowed to int.
        QueryBuilder qb = new QueryBuilder(className).where(strWhere, null);
        long count = dataBase.queryCount(qb);
        return (int) count;
    }
}
