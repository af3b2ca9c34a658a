package com.ixdetro.picasso.view;

import android.support.v4.app.DialogFragment;

/**
 * Base of the app's dialog fragments.
 */
public class GeneralDialogFragment extends DialogFragment {
}
