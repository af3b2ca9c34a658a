package com.ixdetro.picasso.view;

/**
 * Base of the fragments shown inside a GeneralActivity, such as detail and local pages.
 */
public class GeneralFragment extends BaseFragment {
}
