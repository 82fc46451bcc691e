/*
 * Holds a dialog of five NumberPickers bounded by two parsed Calendars. show clamps the initial
 * time into the range and fills each column, then updateRanges narrows month, day, hour and minute
 * in a cascade. Every value change reruns that cascade through one shared listener. Unless start
 * parses and lies strictly before end, show and the public setters do nothing, so the dialog never
 * appears. Confirm formats the five values and passes them to the handler before dismissing.
 */
package com.lorrimex.android.kone.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;

import com.lorrimex.android.kone.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框：在 start 与 end（"yyyy-MM-dd HH:mm"）之间选年、月、日（可选时、分），
 * 点"确定"后把 "yyyy-MM-dd HH:mm" 交给 ResultHandler。
 */
public class CustomDatePicker {

	private static final String FORMAT = "yyyy-MM-dd HH:mm";

	private final ResultHandler handler;
	private final Calendar startTime;
	private final Calendar endTime;
	private final Dialog datePickerDialog;
	private final NumberPicker year_pv, month_pv, day_pv, hour_pv, minute_pv;
	/**
	 * Wrap-around setting for all five columns; reapplied at the end of every range update.
	 */
	private boolean isLoop = true;
	private boolean canAccess = false;

	public CustomDatePicker(Context context, ResultHandler resultHandler, String startDate, String endDate) {
		this.handler = resultHandler;
		this.startTime = parse(startDate);
		this.endTime = parse(endDate);
		if (startTime != null && endTime != null && startTime.before(endTime)) {
			canAccess = true;
		}

		datePickerDialog = new Dialog(context);
		datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		datePickerDialog.setCancelable(true);
		datePickerDialog.setContentView(R.layout.custom_date_picker);

		year_pv = (NumberPicker) datePickerDialog.findViewById(R.id.np_date_picker_year);
		month_pv = (NumberPicker) datePickerDialog.findViewById(R.id.np_date_picker_month);
		day_pv = (NumberPicker) datePickerDialog.findViewById(R.id.np_date_picker_day);
		hour_pv = (NumberPicker) datePickerDialog.findViewById(R.id.np_date_picker_hour);
		minute_pv = (NumberPicker) datePickerDialog.findViewById(R.id.np_date_picker_minute);
		NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateRanges();
			}
		};
		for (NumberPicker picker : new NumberPicker[] { year_pv, month_pv, day_pv, hour_pv, minute_pv }) {
			// Blocks focus on each picker's inner text field, so values change by scrolling, not
			// by typing.
			picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			picker.setOnValueChangedListener(changeListener);
		}

		datePickerDialog.findViewById(R.id.tv_date_picker_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datePickerDialog.dismiss();
			}
		});
		datePickerDialog.findViewById(R.id.tv_date_picker_select).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pickers hold months as 1–12, unlike Calendar's 0–11. Hour and minute are
				// read even when hidden, keeping the values show gave them.
				String time = String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d", year_pv.getValue(),
						month_pv.getValue(), day_pv.getValue(), hour_pv.getValue(), minute_pv.getValue());
				handler.handle(time);
				datePickerDialog.dismiss();
			}
		});
	}

	/** 是否显示时、分 */
	public void showSpecificTime(boolean show) {
		if (canAccess) {
			int visibility = show ? View.VISIBLE : View.GONE;
			hour_pv.setVisibility(visibility);
			minute_pv.setVisibility(visibility);
			datePickerDialog.findViewById(R.id.tv_date_picker_hour_unit).setVisibility(visibility);
			datePickerDialog.findViewById(R.id.tv_date_picker_minute_unit).setVisibility(visibility);
		}
	}

	/** 是否允许循环滚动 */
	public void setIsLoop(boolean isLoop) {
		if (canAccess) {
			this.isLoop = isLoop;
			applyLoop();
		}
	}

	/** 以 time（"yyyy-MM-dd" 或 "yyyy-MM-dd HH:mm"）为初始值显示 */
	public void show(String time) {
		if (!canAccess) {
			return;
		}
		// A 10-character date gets " 00:00" appended so FORMAT can parse it; an unparseable value
		// falls back to the start, and anything outside the bounds is clamped to the nearer one.
		Calendar selected = parse(time.length() <= 10 ? time + " 00:00" : time);
		if (selected == null || selected.before(startTime)) {
			selected = (Calendar) startTime.clone();
		} else if (selected.after(endTime)) {
			selected = (Calendar) endTime.clone();
		}
		// Bounds are set before each value because NumberPicker clamps a value into its current
		// range; day starts at 1–31 and updateRanges narrows it.
		year_pv.setMinValue(startTime.get(Calendar.YEAR));
		year_pv.setMaxValue(endTime.get(Calendar.YEAR));
		year_pv.setValue(selected.get(Calendar.YEAR));
		month_pv.setMinValue(1);
		month_pv.setMaxValue(12);
		month_pv.setValue(selected.get(Calendar.MONTH) + 1);
		day_pv.setMinValue(1);
		day_pv.setMaxValue(31);
		day_pv.setValue(selected.get(Calendar.DAY_OF_MONTH));
		hour_pv.setMinValue(0);
		hour_pv.setMaxValue(23);
		hour_pv.setValue(selected.get(Calendar.HOUR_OF_DAY));
		minute_pv.setMinValue(0);
		minute_pv.setMaxValue(59);
		minute_pv.setValue(selected.get(Calendar.MINUTE));
		updateRanges();
		datePickerDialog.show();
	}

	/** 按已选的年月日把各列的取值范围限制在 start 与 end 之间、并符合当月天数 */
	private void updateRanges() {
		int year = year_pv.getValue();
		// atStart and atEnd stay true only while every higher column equals that bound's value.
		// Example: if start is 10:30 on the selected day, hours begin at 10; at hour 10 minutes
		// begin at 30, and at hour 11 they begin at 0.
		boolean atStart = year == startTime.get(Calendar.YEAR);
		boolean atEnd = year == endTime.get(Calendar.YEAR);
		setRange(month_pv, atStart ? startTime.get(Calendar.MONTH) + 1 : 1, atEnd ? endTime.get(Calendar.MONTH) + 1 : 12);

		int month = month_pv.getValue();
		atStart = atStart && month == startTime.get(Calendar.MONTH) + 1;
		atEnd = atEnd && month == endTime.get(Calendar.MONTH) + 1;
		Calendar c = Calendar.getInstance();
		// clear drops the current time's fields so only year and month decide; getActualMaximum
		// then gives 28 or 29 for February and 30 or 31 for other months.
		c.clear();
		c.set(year, month - 1, 1);
		int daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		setRange(day_pv, atStart ? startTime.get(Calendar.DAY_OF_MONTH) : 1,
				atEnd ? endTime.get(Calendar.DAY_OF_MONTH) : daysInMonth);

		int day = day_pv.getValue();
		atStart = atStart && day == startTime.get(Calendar.DAY_OF_MONTH);
		atEnd = atEnd && day == endTime.get(Calendar.DAY_OF_MONTH);
		setRange(hour_pv, atStart ? startTime.get(Calendar.HOUR_OF_DAY) : 0, atEnd ? endTime.get(Calendar.HOUR_OF_DAY) : 23);

		int hour = hour_pv.getValue();
		atStart = atStart && hour == startTime.get(Calendar.HOUR_OF_DAY);
		atEnd = atEnd && hour == endTime.get(Calendar.HOUR_OF_DAY);
		setRange(minute_pv, atStart ? startTime.get(Calendar.MINUTE) : 0, atEnd ? endTime.get(Calendar.MINUTE) : 59);
		applyLoop();
	}

	private void setRange(NumberPicker picker, int min, int max) {
		// Example: going from range 1–5 with value 3 to 8–12 keeps min at 1, raises max to 12,
		// then min to 8, and sets the clamped value 8; value 31 under range 1–30 becomes 30.
		int value = Math.max(min, Math.min(max, picker.getValue()));
		// 先放宽再收紧，避免 min > 旧 max 时出错
		picker.setMinValue(Math.min(min, picker.getMinValue()));
		picker.setMaxValue(max);
		picker.setMinValue(min);
		picker.setValue(value);
	}

	private void applyLoop() {
		year_pv.setWrapSelectorWheel(isLoop);
		month_pv.setWrapSelectorWheel(isLoop);
		day_pv.setWrapSelectorWheel(isLoop);
		hour_pv.setWrapSelectorWheel(isLoop);
		minute_pv.setWrapSelectorWheel(isLoop);
	}

	private static Calendar parse(String date) {
		try {
			Calendar c = Calendar.getInstance();
			// Parsed in the default time zone; SimpleDateFormat is lenient by default, so an
			// out-of-range field such as month 13 rolls over instead of failing.
			c.setTime(new SimpleDateFormat(FORMAT, Locale.CHINA).parse(date));
			return c;
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Receives the "yyyy-MM-dd HH:mm" text on the main thread, from the confirm button's click
	 * handler.
	 */
	public interface ResultHandler {
		void handle(String time);
	}
}
