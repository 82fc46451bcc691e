/*
 * Declares four callbacks: building a DataSet for a keyword, acting on a chosen LocalMovieEntity,
 * and two resets.
 */
package com.lorrimex.android.kone.activity.viewing;

import com.lorrimex.android.kone.model.viewing.LocalMovieEntity;

public interface MyAutoCompleteTextViewHelperListener {
	DataSet refreshPostData(String keyword);

	void ChangeActivity(LocalMovieEntity movieEntity);

	void resetMarkNum();
	
	void resetClear();
}
