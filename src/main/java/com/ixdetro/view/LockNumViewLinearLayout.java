/*
 * Shows a four-cell PIN entry with an on-screen digit keyboard, a backspace view, a cancel view
 * and a title. Key presses from the KeyboardView go to onKey, which writes each digit into the
 * first empty cell. Filling the fourth cell sends the joined digits to the registered
 * OnInputListener. Backspace empties the last filled cell, and the cancel view calls the
 * listener's onCancelClick. Callers can clear the cells at once or after a delay through mHandler,
 * shake the keypad, and switch the title, the cancel view and the plain-text display on or off.
 */
package com.ixdetro.view;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.util.LogUtil;
import com.lovebizhi.wallpaper.R;

public class LockNumViewLinearLayout extends LinearLayout implements KeyboardView.OnKeyboardActionListener, View.OnClickListener
{
    /**
     * Subtracted from each key's primary code in onKey to get the stored digit. 48 is the
     * character code of '0', so a key with code 53 stores 5.
     */
    private static final int NUMBER_KEY_CODE_BASE = 48;

    /**
     * Kept for building the Keyboard in initItemView and for loading the shake animation.
     */
    private final Context context;

    /**
     * Root of the inflated keypad; shakeAnimation animates only this group, not the whole layout.
     */
    private ViewGroup mDigitkeypadLayout;
    private TextView mCancelTv;
    private TextView mTitleTV;

    /**
     * The four cells hold the whole entry: onKey fills them left to right and backspace empties
     * them right to left.
     */
    private DigitCellView edit1;
    private DigitCellView edit2;
    private DigitCellView edit3;
    private DigitCellView edit4;

    private KeyboardView keyboardView;

    private TextView mkeyboardBackspace;

    private OnInputListener mOnLockNumStatusListener;

    public LockNumViewLinearLayout(final Context context) {
        super(context);
        this.context = context;
    }
    
    public LockNumViewLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.setOrientation(LinearLayout.VERTICAL);
        // Passing true attaches the inflated views to this layout, which is what lets initItemView
        // find them with findViewById on this view.
        LayoutInflater.from(context).inflate(R.layout.sl_unlocker_digit, this, true);

        mDigitkeypadLayout = (ViewGroup)this.findViewById(R.id.digitkeypadrootlayout);
        // Must run after the inflate above, because each lookup needs the inflated children.
        initItemView();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    private void initItemView() {
        edit1 = (DigitCellView) findViewById(R.id.custmoer_numberpasssword_input_1);
        edit2 = (DigitCellView) findViewById(R.id.custmoer_numberpasssword_input_2);
        edit3 = (DigitCellView) findViewById(R.id.custmoer_numberpasssword_input_3);
        edit4 = (DigitCellView) findViewById(R.id.custmoer_numberpasssword_input_4);
        
        keyboardView = (KeyboardView) findViewById(R.id.keyboard_view);
        Keyboard keyboard = new Keyboard(this.context, R.xml.sl_digit_keyboard);
        keyboardView.setKeyboard(keyboard);
        keyboardView.setEnabled(true);
        // Preview popups are off, and this layout receives the key events itself.
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(this);
        
        mkeyboardBackspace = (TextView) findViewById(R.id.keyboardBackspace);
        mkeyboardBackspace.setOnClickListener(this);
        
        mCancelTv = (TextView) findViewById(R.id.digitCancelTV);
        mCancelTv.setOnClickListener(this);

        mTitleTV = (TextView) findViewById(R.id.digitTitleTV);
    }

    /**
     * A Handler made with no arguments binds to the looper of the thread that builds the view.
     * Only MESSAGE_CLEAR_EDIT does anything, clearing all four cells when the delayed message
     * arrives.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MESSAGE_CLEAR_EDIT:
                clearEdit();
                break;
            default:
                break;
            }
        }
    };
    /**
     * 清除密码的消息标志
     */
    private static final int MESSAGE_CLEAR_EDIT = 1001;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * 清除密码
     * @param useTime
     */
    public void clearPassword(final long useTime) {
        // A delay above 1 ms goes through mHandler, so 500 clears the cells half a second later. A
        // value of 0, 1 or a negative number clears them at once and requests a redraw.
        if (useTime > 1) {
            mHandler.sendEmptyMessageDelayed(MESSAGE_CLEAR_EDIT, useTime);
        } else {
            clearEdit();
            postInvalidate();
        }
    }
    
    /**
     * 去清用户输入
     */
    public void clearEdit(){
        // Empties every cell whether or not it holds a value; the listener is not told.
        edit1.clearValue();
        edit2.clearValue();
        edit3.clearValue();
        edit4.clearValue();
    }
    
    /**
     * 控制title的显示与隐藏
     * @param isVisibility
     */
    public void setTitleVisible(boolean isVisibility){
        if(isVisibility){
            mTitleTV.setVisibility(VISIBLE);
        }else{
            mTitleTV.setVisibility(GONE);
        }
    }
    
    public void setCancelTvVisible(boolean isVisibility){
        if(isVisibility){
            mCancelTv.setVisibility(VISIBLE);
        }else{
            mCancelTv.setVisibility(GONE);
        }
    }

    /**
     * 设置输入是否显示明文
     * @param isVisibility
     */
    public void setPwdVisible(boolean isVisibility){
        LogUtil.e(this, "setPwdVisible", "visible = " + isVisibility);
        if(isVisibility){
            edit1.setTextVisible(true);
            edit2.setTextVisible(true);
            edit3.setTextVisible(true);
            edit4.setTextVisible(true);
        }else{
            edit1.setTextVisible(false);
            edit2.setTextVisible(false);
            edit3.setTextVisible(false);
            edit4.setTextVisible(false);
        }
        // In both branches every cell first gets its new flag and then has setBackground called on
        // it.
        edit1.setBackground();
        edit2.setBackground();
        edit3.setBackground();
        edit4.setBackground();
    }
    
    public void shakeAnimation(){
        mDigitkeypadLayout.startAnimation(AnimationUtils.loadAnimation(context,R.anim.sl_unlocker_shake));
    }

    @Override
    public void onClick(View v) {
        // Only the backspace and cancel views are routed here; any other view is ignored.
        switch (v.getId()) {
            case R.id.keyboardBackspace:
            backspace();
            break;
            case R.id.digitCancelTV:
            notifyCancelClick();
            break;
        }
    }

    private void backspace() {
        // Scans from cell 4 back to cell 1 and clears the first filled cell it finds. When all
        // cells are empty, nothing changes.
        if (edit4.hasValue()) {
            edit4.clearValue();
        } else if (edit3.hasValue()) {
            edit3.clearValue();
        } else if (edit2.hasValue()) {
            edit2.clearValue();
        } else if (edit1.hasValue()) {
            edit1.clearValue();
        }
    }

    private String getInput(){
       // Joins the cells' string values in cell order; onKey calls it only once the fourth cell
       // has been set.
       return edit1.getStringValue()+edit2.getStringValue()+edit3.getStringValue()+edit4.getStringValue();
    }
    
    @Override
    public void onPress(int primaryCode) {
        LogUtil.e(this, "onPress", "key pressed");
    }

    @Override
    public void onRelease(int primaryCode) {
        LogUtil.i(this, "onRelease", "---> key released");
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        LogUtil.e(this, "onKey", "key input");
        // Each key fills the first empty cell, and the fourth key also reports the entry. Once all
        // four cells are full, further keys are ignored until a clear or a backspace.
        if (!edit1.hasValue()) {
            edit1.setValue(primaryCode - NUMBER_KEY_CODE_BASE);
        } else if (!edit2.hasValue()) {
            edit2.setValue(primaryCode - NUMBER_KEY_CODE_BASE);
        } else if (!edit3.hasValue()) {
            edit3.setValue(primaryCode - NUMBER_KEY_CODE_BASE);
        } else if (!edit4.hasValue()) {
            edit4.setValue(primaryCode - NUMBER_KEY_CODE_BASE);
            notifyInputFinish(getInput());
        }
    }

    @Override
    public void onText(CharSequence text) {
        
    }

    @Override
    public void swipeLeft() {
        
    }

    @Override
    public void swipeRight() {
        
    }

    @Override
    public void swipeDown() {
        
    }

    @Override
    public void swipeUp() {
        
    }
    private void notifyInputFinish(String pwd){
            // When no listener is set, the finished entry is dropped without notice.
            if(mOnLockNumStatusListener != null){
                mOnLockNumStatusListener.onInputFinish(pwd);
            }
    } 
    private void notifyCancelClick(){
        if(mOnLockNumStatusListener != null){
            mOnLockNumStatusListener.onCancelClick();
        }
    } 

    /**
     * 密码输入完成监听器
     * @param listener
     */
    public void setOnInputListener(OnInputListener listener){
        mOnLockNumStatusListener = listener;
    }
    /**
     * onInputFinish receives the joined four-cell string, and onCancelClick fires from the cancel
     * view.
     */
    public static interface OnInputListener {
        public void onInputFinish(String pwd);
        public void onCancelClick();
    }
}
