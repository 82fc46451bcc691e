// Stand-in for LiteOrm's com.litesuits.orm.db.annotation.PrimaryKey (not served by Maven Central): the primary key field and how its value is assigned.
package com.litesuits.orm.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PrimaryKey {
	AssignType value();

	enum AssignType {
		/** the entity sets the key itself */
		BY_MYSELF,
		/** SQLite assigns the key (INTEGER PRIMARY KEY AUTOINCREMENT) */
		AUTO_INCREMENT
	}
}
