/*
 * Keeps one lazily created instance of each navigation fragment inside a process-wide singleton,
 * so repeated requests for, say, the home fragment return the same object until destoryFragment is
 * called. Each public static method forwards to the matching instance method of the singleton held
 * by the nested holder class. Fragments that take a URL are built through their own
 * instanceFragment factory on the first request, and the URL passed on later requests is ignored.
 * destoryFragments removes each created fragment from the fragment manager it is attached to and
 * then drops all references, so the next request creates fresh fragments.
 */
package com.ixdetro.picasso.model.manager;

import com.ixdetro.picasso.view.nav.NavAppFragment;
import com.ixdetro.picasso.view.nav.NavCPFragment;
import com.ixdetro.picasso.view.nav.NavDiscoverWebFragment;
import com.ixdetro.picasso.view.nav.NavHomeFragment;
import com.ixdetro.picasso.view.nav.NavLiveShowWebFragment;
import com.ixdetro.picasso.view.nav.NavOneBuyWebFragment;
import com.ixdetro.picasso.view.nav.NavUserFragment2;
import com.ixdetro.picasso.view.nav.NavVideoWpFragment;
import com.ixdetro.picasso.view.nav.NavWebFragment;
import com.ixdetro.picasso.view.nav.NavWpFragment;
import com.ixdetro.picasso.view.nav.portrait.NavPortraitFragment;
import com.ixdetro.util.CrashlyticsUtil;

/**
 * The static methods reach the one shared instance through the private getInstance; an instance
 * made with the implicit public constructor would keep its own separate set of fragments.
 */
public class NavFragmentManager {


    /**
     * Each fragment field stays null until its getter first runs, and becomes null again after
     * destoryFragments completes without throwing; no other code here writes these fields.
     */
    private NavHomeFragment mNavHomeFragment;

    private NavVideoWpFragment mNavVideoWpFragment;

    private NavDiscoverWebFragment mNavDiscoverFragment;

    private NavAppFragment mNavAppFragment;

    private NavCPFragment mNavCPFragment;

    private NavUserFragment2 mUserFragment;

    private NavOneBuyWebFragment mOneBuyFragment;

    private NavWebFragment mSquareFragment;
    private NavLiveShowWebFragment mGameFragment;
    private NavPortraitFragment mPortraitFragment;
    private NavWpFragment mWpFragment;

    /**
     * The holder class is initialized only when getInstance first reads INSTANCE, so the singleton
     * is created on first use, and JVM class initialization makes that creation happen once even
     * across threads.
     */
    private static class NavFragmentManagerHolder {
        public static final NavFragmentManager INSTANCE = new NavFragmentManager();
    }

    private static NavFragmentManager getInstance() {
        return NavFragmentManagerHolder.INSTANCE;
    }

    public static NavHomeFragment getHomeFragment() {
        return getInstance().getNavHomeFragment();
    }

    public static NavVideoWpFragment getVideoWpFragment() {
        return getInstance().getNavVideoWpFragment();
    }

    /**
     * The URL matters only on the first call; once the fragment exists, any later call returns it
     * whatever URL it passes.
     */
    public static NavDiscoverWebFragment getDiscoverFragment(String url) {
        return getInstance().getNavDiscoverFragment(url);
    }

    /**
     * Unlike the URL overload, this never creates the fragment: it returns null until
     * getDiscoverFragment(url) has run, and again after destoryFragment.
     */
    public static NavDiscoverWebFragment getDiscoverFragment() {
        return getInstance().getNavDiscoverFragment();
    }

    public static NavAppFragment getAppFragment() {
        return getInstance().getNavAppFragment();
    }

    public static NavCPFragment getCPFragment(String url) {
        return getInstance().getNavCPFragment(url);
    }

    public static NavUserFragment2 getUserFragment() {
        return getInstance().getNavUserFragment();
    }

    public static NavOneBuyWebFragment getOneBuyFragment(String url) {
        return getInstance().getNavOneBuyFragment(url);
    }

    public static NavWebFragment getSquareFragment(String url) {
        return getInstance().getNavSquareFragment(url);
    }

    public static NavLiveShowWebFragment getGameFragment(String url) {
        return getInstance().getNavGameFragment(url);
    }

    public static NavPortraitFragment getPortraitFragment() {
        return getInstance().getNavPortraitFragment();
    }

    public static NavWpFragment getWpFragment(){
        return getInstance().getNavWpFragment();
    }

    public static void destoryFragment() {
        getInstance().destoryFragments();
    }

    /**
     * Creates the fragment on the first call and caches it, so two calls in a row return the same
     * NavHomeFragment; the other no-argument getters below follow the same pattern.
     */
    public NavHomeFragment getNavHomeFragment() {
        if (mNavHomeFragment == null) {
            mNavHomeFragment = new NavHomeFragment();
        }

        return mNavHomeFragment;
    }

    public NavVideoWpFragment getNavVideoWpFragment() {
        if (mNavVideoWpFragment == null) {
            mNavVideoWpFragment = new NavVideoWpFragment();
        }

        return mNavVideoWpFragment;
    }

    /**
     * instanceFragment receives the URL only when the field is null, which is either the first
     * request or the first request after destoryFragments.
     */
    public NavDiscoverWebFragment getNavDiscoverFragment(String url) {
        if (mNavDiscoverFragment == null) {
            mNavDiscoverFragment = NavDiscoverWebFragment.instanceFragment(url);
        }
        return mNavDiscoverFragment;
    }

    public NavDiscoverWebFragment getNavDiscoverFragment() {
        return mNavDiscoverFragment;
    }

    public NavAppFragment getNavAppFragment() {
        if (mNavAppFragment == null) {
            mNavAppFragment = new NavAppFragment();
        }

        return mNavAppFragment;
    }

    public NavCPFragment getNavCPFragment(String url) {
        if (mNavCPFragment == null) {
            mNavCPFragment = NavCPFragment.instanceFragment(url);
        }
        return mNavCPFragment;
    }

    public NavUserFragment2 getNavUserFragment() {
        if (mUserFragment == null) {
            mUserFragment = new NavUserFragment2();
        }

        return mUserFragment;
    }

    public NavOneBuyWebFragment getNavOneBuyFragment(String url) {
        if (mOneBuyFragment == null) {
            mOneBuyFragment = NavOneBuyWebFragment.instanceFragment(url);
        }
        return mOneBuyFragment;
    }

    public NavWebFragment getNavSquareFragment(String url) {
        if (mSquareFragment == null) {
            mSquareFragment = NavWebFragment.instanceFragment(url);
        }
        return mSquareFragment;
    }

    public NavLiveShowWebFragment getNavGameFragment(String url) {
        if (mGameFragment == null) {
            mGameFragment = NavLiveShowWebFragment.instanceFragment(url);
        }
        return mGameFragment;
    }

    public NavPortraitFragment getNavPortraitFragment(){
        if(mPortraitFragment==null){
            mPortraitFragment = new NavPortraitFragment();
        }
        return mPortraitFragment;
    }

    public NavWpFragment getNavWpFragment(){
        if(mWpFragment==null){
            mWpFragment = new NavWpFragment();
        }
        return mWpFragment;
    }


    /**
     * Each fragment is removed through its own FragmentManager. A fragment that was created but
     * never added has no manager and is skipped, yet its reference is still cleared further down.
     */
    public void destoryFragments() {
        try {
            if (null != mNavHomeFragment && null != mNavHomeFragment.getFragmentManager()) {
                // commitAllowingStateLoss lets the removal go through even after the host has
                // saved its state, where a plain commit would throw.
                mNavHomeFragment.getFragmentManager().beginTransaction().remove(mNavHomeFragment).commitAllowingStateLoss();
            }
            if (null != mNavVideoWpFragment && null != mNavVideoWpFragment.getFragmentManager()) {
                mNavVideoWpFragment.getFragmentManager().beginTransaction().remove(mNavVideoWpFragment).commitAllowingStateLoss();
            }
            if (null != mNavDiscoverFragment && null != mNavDiscoverFragment.getFragmentManager()) {
                mNavDiscoverFragment.getFragmentManager().beginTransaction().remove(mNavDiscoverFragment).commitAllowingStateLoss();
            }
            if (null != mNavAppFragment && null != mNavAppFragment.getFragmentManager()) {
                mNavAppFragment.getFragmentManager().beginTransaction().remove(mNavAppFragment).commitAllowingStateLoss();
            }
            if (null != mNavCPFragment && null != mNavCPFragment.getFragmentManager()) {
                mNavCPFragment.getFragmentManager().beginTransaction().remove(mNavCPFragment).commitAllowingStateLoss();
            }
            if (null != mUserFragment && null != mUserFragment.getFragmentManager()) {
                mUserFragment.getFragmentManager().beginTransaction().remove(mUserFragment).commitAllowingStateLoss();
            }
            if (null != mOneBuyFragment && null != mOneBuyFragment.getFragmentManager()) {
                mOneBuyFragment.getFragmentManager().beginTransaction().remove(mOneBuyFragment).commitAllowingStateLoss();
            }
            if (null != mSquareFragment && null != mSquareFragment.getFragmentManager()) {
                mSquareFragment.getFragmentManager().beginTransaction().remove(mSquareFragment).commitAllowingStateLoss();
            }
            if (null != mGameFragment && null != mGameFragment.getFragmentManager()) {
                mGameFragment.getFragmentManager().beginTransaction().remove(mGameFragment).commitAllowingStateLoss();
            }
            if (null != mPortraitFragment && null != mPortraitFragment.getFragmentManager()) {
                mPortraitFragment.getFragmentManager().beginTransaction().remove(mPortraitFragment).commitAllowingStateLoss();
            }
            if(null != mWpFragment && null != mWpFragment.getFragmentManager()) {
                mWpFragment.getFragmentManager().beginTransaction().remove(mWpFragment).commitAllowingStateLoss();
            }

            // Fields are cleared only after every removal above succeeded; if any removal throws,
            // control jumps to the catch and all fields keep their old fragments.
            mNavHomeFragment = null;
            mNavVideoWpFragment = null;
            mNavDiscoverFragment = null;
            mNavAppFragment = null;
            mNavCPFragment = null;
            mUserFragment = null;
            mOneBuyFragment = null;
            mSquareFragment = null;
            mGameFragment = null;
            mPortraitFragment = null;
            mWpFragment = null;
        } catch (Exception e) {
            // Failures are printed and passed to CrashlyticsUtil.logException instead of being
            // rethrown; the Error branch below does the same, so teardown never throws to its
            // caller.
            e.printStackTrace();
            CrashlyticsUtil.logException(e);

        } catch (Error e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }
}
