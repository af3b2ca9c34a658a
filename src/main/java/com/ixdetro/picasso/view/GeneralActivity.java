package com.ixdetro.picasso.view;

/**
 * Base of the app's ordinary screens (detail, lists, settings pages). They can show fragments the
 * way BaseActivity does.
 */
public class GeneralActivity extends BaseActivity {
}
