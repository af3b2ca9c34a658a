package com.ixdetro.picasso.view;

/**
 * The launcher as the widgets open it (their logo). It is its own component so that the
 * widgets' PendingIntents stay apart from the launcher's; it then does what MainActivity does.
 */
public class MainActivityForWidget extends MainActivity {
}
