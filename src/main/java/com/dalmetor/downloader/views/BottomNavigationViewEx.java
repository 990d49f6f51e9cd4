/*
 * Gives access to the item views of a BottomNavigationView by reading two private fields through
 * reflection. It first reads menuView from BottomNavigationView, then buttons from the menu view's
 * runtime class. Both results are cached after the first non-null read. Later calls skip
 * reflection and return the same array, even if the menu changes.
 */
package com.dalmetor.downloader.views;

import android.content.Context;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;

import java.lang.reflect.Field;

public class BottomNavigationViewEx extends BottomNavigationView {
    private BottomNavigationMenuView menuView;
    private BottomNavigationItemView[] menuItemViews;

    public BottomNavigationViewEx(final Context context) {
        super(context);
    }

    public BottomNavigationViewEx(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewEx(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BottomNavigationItemView getBottomNavigationItemView(final int index) {
        // An index outside the item array throws ArrayIndexOutOfBoundsException.
        return getBottomNavigationItemViews()[index];
    }

    private BottomNavigationItemView[] getBottomNavigationItemViews() {
        if (null != menuItemViews) {
            return menuItemViews;
        }
        final BottomNavigationMenuView menuView = getBottomNavigationMenuView();
        // getDeclaredField sees only fields declared on the exact class given, so the menu view's
        // runtime class is used here.
        menuItemViews = getPrivateField(menuView.getClass(), menuView, "buttons");
        return menuItemViews;
    }

    private BottomNavigationMenuView getBottomNavigationMenuView() {
        if (null == menuView) {
            menuView = getPrivateField(BottomNavigationView.class, this, "menuView");
        }
        return menuView;
    }

    private <T> T getPrivateField(final Class aClass, final Object object, final String field) {
        try {
            final Field privateField = aClass.getDeclaredField(field);
            privateField.setAccessible(true);
            // The cast to T is unchecked; a wrong type surfaces as ClassCastException where the
            // result is assigned.
            return (T) privateField.get(object);
        } catch (NoSuchFieldException exception) {
            exception.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // A missing field or denied access is printed and yields null, so the lookup is tried
        // again on the next call.
        return null;
    }
}
