package com.ixdetro.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One cell of the PIN keypad: empty, or holding one digit, shown as the digit or as a dot.
 */
public class DigitCellView extends TextView {
	private static final String DOT = "\u25CF";

	private int mValue = -1;
	private boolean mTextVisible = false;

	public DigitCellView(Context context) {
		super(context);
		init();
	}

	public DigitCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackground();
	}

	public boolean hasValue() {
		return mValue >= 0;
	}

	public void setValue(int value) {
		mValue = value;
		updateText();
	}

	public void clearValue() {
		mValue = -1;
		updateText();
	}

	/**
	 * The digit, or "" when the cell is empty.
	 */
	public String getStringValue() {
		return hasValue() ? String.valueOf(mValue) : "";
	}

	/**
	 * Whether the digit is shown as itself rather than as a dot.
	 */
	public void setTextVisible(boolean visible) {
		mTextVisible = visible;
		setBackground();
		updateText();
	}

	/**
	 * An outlined cell: white when a digit is shown, grey when it is hidden behind a dot.
	 */
	public void setBackground() {
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.TRANSPARENT);
		bg.setStroke(2, mTextVisible ? Color.WHITE : Color.GRAY);
		bg.setCornerRadius(6);
		setBackgroundDrawable(bg);
	}

	private void updateText() {
		if (!hasValue()) {
			setText("");
		} else {
			setText(mTextVisible ? String.valueOf(mValue) : DOT);
		}
	}
}
