// Stand-in for LiteOrm's com.litesuits.orm.LiteOrm (not served by Maven Central): makes a DataBase on one SQLite file.
package com.litesuits.orm;

import com.litesuits.orm.db.DataBase;
import com.litesuits.orm.db.DataBaseConfig;

public class LiteOrm extends DataBase {

	private LiteOrm(DataBaseConfig config) {
		super(config);
	}

	public static LiteOrm newSingleInstance(DataBaseConfig config) {
		return new LiteOrm(config);
	}
}
