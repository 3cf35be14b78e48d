/*
 * Helpers for an empty-string test and for looking up resource ids by name in the context's own
 * package; each lookup catches exceptions, prints them and returns its default.
 */
package com.tencent.pandora.webview;

import android.content.Context;

public class Utils {
    /**
     * True for null or a zero-length string; compareToIgnoreCase against "" is 0 only at length 0,
     * so a single space returns false.
     */
    public static boolean isNullOrEmpty(String str) {
      return str == null || "".compareToIgnoreCase(str) == 0;
    }

    /**
     * Resources.getIdentifier returns 0 when no resource of that name and type exists, so 0 means
     * not found, whether the lookup missed or threw.
     */
    public static int getLayoutId(Context activity, String name)
    {
        int id = 0;
        try
        {
            // getPackageName makes the name resolve against this context's package.
            id = activity.getResources().getIdentifier(name, "layout", activity.getPackageName());
        } catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return id;
    }

    /**
     * The get*Id methods from here on follow getLayoutId and differ only in the resource type
     * string.
     */
    public static int getStringId(Context activity, String name) {
        int id = 0;
        try
        {
            id = activity.getResources().getIdentifier(name, "string", activity.getPackageName());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return id;
    }

    public static int getDrawableId(Context activity, String name) {
        int id = 0;
        try
        {
            id = activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
        } catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return id;
    }

    public static int getStyleId(Context activity, String name) {
        int id = 0;
        try
        {
            id = activity.getResources().getIdentifier(name, "style", activity.getPackageName());
        } catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return id;
    }

    /**
     * Unlike the other lookups, this returns a boxed Integer, or null rather than 0 when the
     * lookup throws.
     */
    public static Object getStyleableId(Context activity, String name) {
        Object id = null;
        try
        {
            id = activity.getResources().getIdentifier(name, "styleable", activity.getPackageName());
        } catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return id;
    }

    public static int getAnimId(Context activity, String name)
    {
        int id = 0;
        try
        {
            id = activity.getResources().getIdentifier(name, "anim", activity.getPackageName());
        } catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return id;
    }

    public static int getId(Context activity, String name)
    {
        int id = 0;
        try
        {
            id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        } catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return id;
    }
	
	public static int getColorId(Context activity, String name)
    {
        int id = 0;
        try
        {
            id = activity.getResources().getIdentifier(name, "color", activity.getPackageName());
        } catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return id;
    }
}
