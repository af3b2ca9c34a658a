package com.ixdetro.picasso.view.screenlocker;

/**
 * The locker's second home component. Switching the two on and off makes the system forget its
 * default home screen and ask again.
 */
public class SlLauncher2 extends SlLauncher {
}
