package com.ixdetro.picasso.view.wallpaper;

/**
 * The wallpaper preview the large widget opens from the home screen. It works as
 * WpPreviewImgActivity; the manifest starts it in a task of its own, so setting a wallpaper from
 * the widget returns to the home screen rather than into the app.
 */
public class WpPreviewImgActivityForWidget extends WpPreviewImgActivity {
}
