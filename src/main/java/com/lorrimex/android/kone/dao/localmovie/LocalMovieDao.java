/*
 * Queries local movie rows in kone_movie.db, opened by BaseMovieDao, and fills in descriptive
 * fields from a second database through YCMovieDao. Most paged queries turn a zero-based page
 * index and page size into a LIMIT of offset and count, run a QueryBuilder against dataBase, and
 * pass the rows through getFromYCMovie. The remaining methods look up single rows, count rows,
 * fetch rows by a list of ids, or replace the whole table by deleting and then saving.
 */
package com.lorrimex.android.kone.dao.localmovie;

import android.content.Context;

import com.lorrimex.android.kone.model.viewing.LocalMovieEntity;
import com.lorrimex.android.kone.model.viewing.YCMovie;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class LocalMovieDao extends BaseMovieDao {
    private Context mContext;

    public LocalMovieDao(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Creates a YCMovieDao, which opens ycMovie_db.db, then runs one douBanId lookup per entry; on
     * a match it copies summary, image, casts, director, genres and average onto that entry.
     * Entries without a match keep their own fields, and the same list object is changed in place
     * and returned.
     */
    public List<LocalMovieEntity> getFromYCMovie(List<LocalMovieEntity> localMovieList) {

        YCMovie ycMovie;
        YCMovieDao ycMovieDao = new YCMovieDao(mContext);

        for (int k = 0; k < localMovieList.size(); k++) {
            ycMovie = ycMovieDao.getYCMovieByBoubanID(localMovieList.get(k).getDouBanId());

            if (ycMovie != null) {
                localMovieList.get(k).setSummary(ycMovie.getSummary());
                localMovieList.get(k).setMovieImg(ycMovie.getMovieImg());
                localMovieList.get(k).setCastsStr(ycMovie.getCastsStr());
                localMovieList.get(k).setDirectorStr(ycMovie.getDirectorStr());
                localMovieList.get(k).setGenres(ycMovie.getGenres());
                localMovieList.get(k).setAverage(ycMovie.getAverage());
            }

        }

        return localMovieList;
    }

    /**
     * whereStr goes into the SQL as given with no bound arguments, so it must carry its values
     * inside the text.
     */
    public List<LocalMovieEntity> GetLocalMovieListByWhere(String whereStr) {

        QueryBuilder<LocalMovieEntity> builder = new QueryBuilder<LocalMovieEntity>(LocalMovieEntity.class)
                .where(whereStr, null);
        List<LocalMovieEntity> list = dataBase.query(builder);

        return list;
    }

    public List<LocalMovieEntity> GetAllLocalMovieList() {

        QueryBuilder<LocalMovieEntity> builder = new QueryBuilder<LocalMovieEntity>(LocalMovieEntity.class);

        List<LocalMovieEntity> list = dataBase.query(builder);
        return list;
    }

    /**
     * Returns the first row whose douBanId matches, or null when none match; when dataBase is null
     * the list stays empty, which also yields null.
     */
    public LocalMovieEntity GetLocalMovieListByID(String doubanid) {

        QueryBuilder<LocalMovieEntity> builder = new QueryBuilder<LocalMovieEntity>(LocalMovieEntity.class)
                .where("douBanId = ?", new String[]{doubanid});

        List<LocalMovieEntity> list = new ArrayList<LocalMovieEntity>();

        if (dataBase != null)
            list = dataBase.query(builder);

        if (list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * Follows the same rule as GetLocalMovieListByID, keyed on movieId instead of douBanId.
     */
    public LocalMovieEntity getLocalMovieListByMovieID(String movieId) {

        QueryBuilder<LocalMovieEntity> builder = new QueryBuilder<LocalMovieEntity>(LocalMovieEntity.class).where("movieId = ?", new String[]{movieId});
        List<LocalMovieEntity> list = new ArrayList<LocalMovieEntity>();

        if (dataBase != null)
            list = dataBase.query(builder);

        if (list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    // 获取movie page
    public List<LocalMovieEntity> getMovie(String orderBy, int pageIndex, int pageSize) {
        // pageIndex is zero-based: with pageIndex 2 and pageSize 10, pageBegin is 20 and the limit
        // text " 20,10" skips 20 rows and returns the next 10.
        int pageBegin = ((pageIndex) * pageSize);
        String limitSTR = " " + String.valueOf(pageBegin) + "," + String.valueOf(pageSize);
        // orderBy is placed into the SQL as given, as a column expression.
        QueryBuilder<LocalMovieEntity> builder = new QueryBuilder<LocalMovieEntity>(LocalMovieEntity.class).orderBy(orderBy).limit(limitSTR);
        return getFromYCMovie(dataBase.query(builder));
    }

    // 根据类型获取movie page
    public List<LocalMovieEntity> getMovieByClass(String FILED, String CLASS, int pageIndex, int pageSize) {
        List<LocalMovieEntity> localMovieList = new ArrayList<LocalMovieEntity>();
        int pageBegin = ((pageIndex) * pageSize);
        String limitSTR = " " + String.valueOf(pageBegin) + "," + String.valueOf(pageSize);
        // The same pattern is bound three times, once per genre column, so a row matches when
        // CLASS occurs anywhere in genres1, genres2 or genres3; any % or _ inside CLASS also acts
        // as a wildcard.
        String[] args = {"%" + CLASS + "%", "%" + CLASS + "%", "%" + CLASS + "%"};
        QueryBuilder<LocalMovieEntity> builder = new QueryBuilder<LocalMovieEntity>(LocalMovieEntity.class)
                .where("genres1 LIKE ? OR genres2 LIKE ? OR genres3 LIKE ? ", args).orderBy(FILED).limit(limitSTR);
        localMovieList = dataBase.query(builder);
        localMovieList = getFromYCMovie(localMovieList);
        return localMovieList;
    }

    // 根据关键词获取movie page
    public List<LocalMovieEntity> getMovieByKeyWord(String orderBy, String fileld,
                                                    String keyWord, int pageIndex, int pageSize) {
        int pageBegin = ((pageIndex) * pageSize);
        String limitSTR = " " + String.valueOf(pageBegin) + "," + String.valueOf(pageSize);
        // fileld is written into the SQL as a column name while keyWord is bound, so the match is
        // exact equality on that column.
        QueryBuilder<LocalMovieEntity> builder = new QueryBuilder<LocalMovieEntity>(LocalMovieEntity.class)
                .where(fileld + " = ?", new String[]{keyWord}).orderBy(orderBy).limit(limitSTR);

        return getFromYCMovie(dataBase.query(builder));
    }

    // 获取movie page
    public List<LocalMovieEntity> getMovieByOtherYear(String orderBy, int pageIndex, int pageSize) {
        int pageBegin = ((pageIndex) * pageSize);
        String limitSTR = " " + String.valueOf(pageBegin) + "," + String.valueOf(pageSize);
        // Rows whose year equals any of these six values are left out; because NOT IN yields null
        // for a null year, rows with no year are left out as well.
        String[] keyWords = {"2015", "2014", "2013", "2012", "2011", "2010"};
        QueryBuilder<LocalMovieEntity> builder = new QueryBuilder<LocalMovieEntity>(LocalMovieEntity.class)
                .where("year not in (?,?,?,?,?,?)", keyWords).orderBy(orderBy).limit(limitSTR);
        return getFromYCMovie(dataBase.query(builder));
    }

    // 获取movie page
    public List<LocalMovieEntity> getMovieByLikeKeyWord(String orderBy, String fileld,
                                                        String keyWord, int pageIndex, int pageSize) {
        int pageBegin = ((pageIndex) * pageSize);
        String limitSTR = " " + String.valueOf(pageBegin) + "," + String.valueOf(pageSize);
        // Wrapping keyWord in % matches it as a substring anywhere in the fileld column.
        String[] keyWords = {"%" + keyWord + "%"};
        QueryBuilder<LocalMovieEntity> builder = new QueryBuilder<LocalMovieEntity>(LocalMovieEntity.class)
                .where(fileld + " LIKE ?", keyWords).orderBy(orderBy).limit(limitSTR);
        return getFromYCMovie(dataBase.query(builder));
    }

    // 获取movie page
    public List<LocalMovieEntity> getOtherMovieByLikeKeyWord(String orderBy, int pageIndex, int pageSize) {
        int pageBegin = ((pageIndex) * pageSize);
        String limitSTR = " " + String.valueOf(pageBegin) + "," + String.valueOf(pageSize);
        // Each of the ten patterns binds one NOT LIKE clause in order; joined by and, a row stays
        // only if its country contains none of them, and a row with a null country is dropped.
        String[] keyWords = {"%美国%", "%香港%", "%大陆%", "%韩国%", "%俄罗斯%", "%泰国%", "%印度%", "%英国%", "%台湾%", "%日本%"};
        QueryBuilder<LocalMovieEntity> builder = new QueryBuilder<LocalMovieEntity>(LocalMovieEntity.class)
                .where("country NOT LIKE ? and " +
                        "country NOT LIKE ? and "
                        + "country NOT LIKE ? and "
                        + "country NOT LIKE ? and "
                        + "country NOT LIKE ? and "
                        + "country NOT LIKE ? and "
                        + "country NOT LIKE ? and "
                        + "country NOT LIKE ? and "
                        + "country NOT LIKE ? and "
                        + "country NOT LIKE ? ", keyWords).orderBy(orderBy).limit(limitSTR);
        return getFromYCMovie(dataBase.query(builder));
    }

    // 获取movie page
    public List<LocalMovieEntity> getClassMovieByLikeKeyWord(String orderBy, String keyWord, int pageIndex, int pageSize) {
        int pageBegin = ((pageIndex) * pageSize);
        String limitSTR = " " + String.valueOf(pageBegin) + "," + String.valueOf(pageSize);
        String[] keyWords = {"%" + keyWord + "%", "%" + keyWord + "%", "%" + keyWord + "%"};
        QueryBuilder<LocalMovieEntity> builder = new QueryBuilder<LocalMovieEntity>(LocalMovieEntity.class)
                .where("(genres1 LIKE ? OR "
                + "genres2 LIKE ? OR "
                + "genres3 LIKE ?) ", keyWords)
                .orderBy(orderBy).limit(limitSTR);
        return getFromYCMovie(dataBase.query(builder));
    }

    // 获取movie page
    public List<LocalMovieEntity> getOtherClassMovieByLikeKeyWord(String orderBy, int pageIndex, int pageSize) {
        int pageBegin = ((pageIndex) * pageSize);
        String limitSTR = " " + String.valueOf(pageBegin) + "," + String.valueOf(pageSize);
        // The nine genre names appear three times because each of the three not in clauses has its
        // own nine placeholders, bound in order for 27 in all. A row stays only if none of its
        // three genre columns equals any of the nine names, and a null genre column drops the row.
        String[] keyWords = {"爱情", "喜剧", "动作", "动画", "古装", "冒险", "悬疑", "科幻", "恐怖",
                "爱情", "喜剧", "动作", "动画", "古装", "冒险", "悬疑", "科幻", "恐怖",
                "爱情", "喜剧", "动作", "动画", "古装", "冒险", "悬疑", "科幻", "恐怖"};
        QueryBuilder<LocalMovieEntity> builder = new QueryBuilder<LocalMovieEntity>(LocalMovieEntity.class)
                .where("genres1 not in (?,?,?,?,?,?,?,?,?)" +
                        " and genres2 not in (?,?,?,?,?,?,?,?,?)" +
                        " and genres3 not in (?,?,?,?,?,?,?,?,?)", keyWords)
                .orderBy(orderBy).limit(limitSTR);
        return getFromYCMovie(dataBase.query(builder));
    }


    /**
     * Builds one ? per id so every id is bound rather than written into the SQL; for "7,8,9" the
     * clause becomes movieId IN (?,?,?). No order is set, so rows come back in the database's own
     * order rather than the order of ids, and they are not passed through getFromYCMovie.
     */
    public List<LocalMovieEntity> getMovieByIdsNoOrder(String ids) {
        List<LocalMovieEntity> localMovieList = new ArrayList<LocalMovieEntity>();
        String[] idArgs = splitIds(ids);
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < idArgs.length; i++) {
            if (i > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
        }
        String whereSql = "movieId IN (" + placeholders + ")";
        QueryBuilder<LocalMovieEntity> builder = new QueryBuilder<LocalMovieEntity>(LocalMovieEntity.class);
        builder.where(whereSql, idArgs);
        localMovieList = dataBase.query(builder);
        return localMovieList;
    }

    /**
     * Splitting with a limit of -1 keeps trailing empty pieces, so "1,2," gives three ids, the
     * last one empty. Each piece is trimmed, and one pair of matching single or double quotes is
     * stripped, with a doubled quote inside turned into a single one: " 'a''b' " becomes a'b. A
     * null input becomes one empty id.
     */
    private static String[] splitIds(String ids) {
        String[] parts = (ids == null ? "" : ids).split(",", -1);
        for (int i = 0; i < parts.length; i++) {
            String id = parts[i].trim();
            if (id.length() >= 2 && ((id.startsWith("'") && id.endsWith("'"))
                    || (id.startsWith("\"") && id.endsWith("\"")))) {
                char quote = id.charAt(0);
                id = id.substring(1, id.length() - 1)
                        .replace(String.valueOf(quote) + quote, String.valueOf(quote));
            }
            parts[i] = id;
        }
        return parts;
    }

    public int getCountFromTable(Class table) {
        // The long count is cast to int, so a count above Integer.MAX_VALUE would wrap.
        return (int) dataBase.queryCount(table);
    }

    public int getCountFromTableAndWhere(Class table, String where) {
        // where goes into the SQL as given with no bound arguments, and the count runs over the
        // table mapped from the given entity class.
        QueryBuilder builder = new QueryBuilder(table).where(where, null);
        return (int) dataBase.queryCount(builder);
    }

    /**
     * Together with saveLocalMovieFormList, this lets a caller replace the whole local movie table
     * with a new list.
     */
    public void deletleAllLocalMovie() {
        dataBase.deleteAll(LocalMovieEntity.class);
    }

    public long saveLocalMovieFormList(List<LocalMovieEntity> localMovieList) {
        return dataBase.save(localMovieList);
    }
}
