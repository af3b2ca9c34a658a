/*
 * Shows a no-title dialog offering to use one ringtone as the call, alarm or message sound. The
 * ringtone is passed in through the fragment arguments and read back in onCreate, so the dialog
 * can only be built through newInstance. Each of the three option views starts a SetRingTask for
 * that ringtone. Every tap, including the close button, logs an analytics event and then dismisses
 * the dialog. The option icons are set in code, with one retry if loading them fails.
 */
package com.ixdetro.picasso.view.ringtone;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.task.ring.SetRingTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.GeneralDialogFragment;
import com.ixdetro.util.CrashlyticsUtil;
import com.lovebizhi.wallpaper.R;

/***
 * 设置铃声弹出框
 */
public class RtSetDialogFragment extends GeneralDialogFragment
{
    /**
     * Passed to AnalysisUtil.event as the source of every click event this dialog logs.
     */
    private static final String tag = RtSetDialogFragment.class.getSimpleName();
    private RtBean ring;
    private static final String KEY = "key";

    /***
     * 启动时需要传入一个铃声对象
     */
    public static RtSetDialogFragment newInstance(RtBean ring) 
    {
        // The ringtone is stored as a Serializable argument so that onCreate can read it back
        // after the fragment is recreated.
        RtSetDialogFragment f = new RtSetDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY, ring);
        f.setArguments(args);
        return f;
    }

    /**
     * show this dialog
     * @param activity
     * @param ring
     */
    public static void lancher(FragmentActivity activity, RtBean ring) 
    {
        // Any exception thrown by show is printed and swallowed, so the caller gets no signal that
        // the dialog did not appear.
        try
        {
            newInstance(ring).show(activity.getSupportFragmentManager(), null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // This relies on newInstance having set the arguments.
        ring = (RtBean) getArguments().getSerializable(KEY);
        // Theme 0 keeps the default dialog theme and only removes the title area.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) 
    {
        View v = inflater.inflate(R.layout.rt_set_dialog, container, false);
        View closeView = v.findViewById(R.id.close_dialog);
        TextView setCalling = (TextView) v.findViewById(R.id.set_calling);
        TextView setAlarm = (TextView) v.findViewById(R.id.set_alarm);
        TextView setMsg = (TextView) v.findViewById(R.id.set_msg);

        // One listener class serves all four views and picks the action from the clicked view's
        // id.
        setCalling.setOnClickListener(new TextViewOnclickListener());
        setAlarm.setOnClickListener(new TextViewOnclickListener());
        setMsg.setOnClickListener(new TextViewOnclickListener());
        closeView.setOnClickListener(new TextViewOnclickListener());
        // retry once if loading the drawables failed
        if(!initViewRes(closeView, setCalling, setAlarm, setMsg))
        {
            initViewRes(closeView, setCalling, setAlarm, setMsg);
        }
        return v;
    }
    
    /**
     * Returns true only if all four drawables were applied. Any Exception or Error is logged to
     * Crashlytics and false is returned. On OutOfMemoryError a GC is requested first, before
     * onCreateView makes its single retry.
     */
    private boolean initViewRes(View closeView,TextView setCalling,TextView setAlarm,TextView setMsg)
    {
        try
        {
            closeView.setBackgroundDrawable(getResources().getDrawable(R.drawable.close_rt_dialog));
            setCalling.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.rt_calling,0,0);
            setAlarm.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.rt_alarm,0,0);
            setMsg.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.rt_message ,0,0);
            return true;
        }
        catch (Exception e)
        {
            CrashlyticsUtil.logException(e);
        }
        catch (Error e)
        {
            if(e instanceof OutOfMemoryError){
                System.gc();
            }
            CrashlyticsUtil.logException(e);
        }
        return false;
    }

    private class TextViewOnclickListener implements View.OnClickListener 
    {
        @Override
        public void onClick(View v) 
        {
            // Stays null when the close view is tapped, so the close event is logged with a null
            // name.
            String eventName = null;
            switch (v.getId()) 
            {
            case R.id.set_alarm:
                eventName = "alarm";
                new SetRingTask(getActivity(), SetRingTask.SET.set_alarm, ring).execute();
                break;
            case R.id.set_calling:
                eventName = "call";
                new SetRingTask(getActivity(), SetRingTask.SET.set_calling, ring).execute();
                break;
            case R.id.set_msg:
                eventName = "msg";
                new SetRingTask(getActivity(), SetRingTask.SET.set_msg, ring).execute();
                break;
            case R.id.close_dialog:

                break;
            }
            // Runs for every tap, whichever view was tapped.
            AnalysisUtil.event(eventName, tag, ring.id);
            // The state-loss variant lets the dismiss go through even if the activity has already
            // saved its state.
            dismissAllowingStateLoss();
        }
    }
}
