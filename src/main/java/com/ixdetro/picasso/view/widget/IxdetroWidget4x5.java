package com.ixdetro.picasso.view.widget;

/**
 * The large widget one row taller (its own provider info, appwidget_4x5). It draws and behaves as
 * IxdetroWidget4x4: WidgetInfo updates both with the same views.
 */
public class IxdetroWidget4x5 extends IxdetroWidget4x4 {
}
