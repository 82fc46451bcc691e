/*
 * Reads city and province rows from the city.db database, which the constructor opens through
 * DaoFactory and close releases by the same name. getAllCity returns every city row, and
 * getProvinceByCityProID looks up one province name by its sort code.
 */
package com.lorrimex.android.kone.dao.kspace;

import android.content.Context;

import com.lorrimex.android.kone.dao.DaoFactory;
import com.lorrimex.android.kone.model.kspace.CityEntity;
import com.lorrimex.android.kone.model.kspace.ProvinceEntity;
import com.litesuits.orm.db.DataBase;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class BaseCityDao {
    public Context mContext;
    public BaseCityDao(Context context){
        super();
        mContext=context;
        // Field initializers run before this constructor body, so dbName and dbVersion already
        // hold their values when the database is opened here.
        dataBase= DaoFactory.createDatabase(context,dbName,dbVersion,null);
    }

    public DataBase dataBase;
    public final String dbName="city.db";
    public final int dbVersion=1;

    public void close(){
        DaoFactory.Close(dbName);
    }

    public List<CityEntity> getAllCity (){
        List<CityEntity> list=new ArrayList<CityEntity>();
        // The rows are copied into a new ArrayList, so the caller gets a list it can change
        // freely.
        list.addAll(dataBase.query(CityEntity.class));
        return list;
    }

    public String getProvinceByCityProID(String proSort){
        List<ProvinceEntity> list=new ArrayList<ProvinceEntity>();
        // Only the ProName column is selected, for rows whose ProSort equals the argument, which
        // is bound rather than written into the SQL.
        QueryBuilder<ProvinceEntity> builder=new QueryBuilder<>(ProvinceEntity.class).columns(new String[]{"ProName"}).where("ProSort = ?", new String[]{proSort});
        list.addAll(dataBase.query(builder));
        // The first matching row wins; when no row matches, get(0) throws
        // IndexOutOfBoundsException.
        return list.get(0).getProName();
    }
}
