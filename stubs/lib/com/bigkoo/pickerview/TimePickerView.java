/*
 * Stand-in for com.bigkoo.pickerview.TimePickerView (Android-PickerView, old constructor API): a
 * dialog of year, month and day wheels and a confirm button that hands the chosen date on.
 */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

	public enum Type {
		YEAR_MONTH_DAY
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	private final Dialog dialog;
	private final NumberPicker year;
	private final NumberPicker month;
	private final NumberPicker day;
	private OnTimeSelectListener listener;

	/**
	 * The type argument is ignored in this stub, which always builds year, month and day wheels,
	 * whereas the library lays out its wheels according to the Type it is given.
	 */
	public TimePickerView(Context context, Type type) {
		dialog = new Dialog(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout wheels = new LinearLayout(context);
		year = wheel(context, wheels, 1900, 2100);
		month = wheel(context, wheels, 1, 12);
		day = wheel(context, wheels, 1, 31);
		Button submit = new Button(context);
		submit.setText("确定");
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					Calendar calendar = Calendar.getInstance();
					calendar.clear();
					calendar.set(year.getValue(), month.getValue() - 1, 1);
					calendar.set(Calendar.DAY_OF_MONTH, Math.min(day.getValue(),
							calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
					listener.onTimeSelect(calendar.getTime());
				}
			}
		});
		root.addView(wheels);
		root.addView(submit);
		dialog.setContentView(root);
	}

	private static NumberPicker wheel(Context context, LinearLayout parent, int min, int max) {
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		parent.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	public void setRange(int startYear, int endYear) {
		year.setMinValue(startYear);
		year.setMaxValue(endYear);
	}

	public void setTime(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date == null ? new Date() : date);
		year.setValue(calendar.get(Calendar.YEAR));
		month.setValue(calendar.get(Calendar.MONTH) + 1);
		day.setValue(calendar.get(Calendar.DAY_OF_MONTH));
	}

	public void setCyclic(boolean cyclic) {
		year.setWrapSelectorWheel(cyclic);
		month.setWrapSelectorWheel(cyclic);
		day.setWrapSelectorWheel(cyclic);
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		this.listener = listener;
	}

	public void show() {
		dialog.show();
	}
}
