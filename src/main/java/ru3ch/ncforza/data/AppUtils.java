/*
 * Keeps one application Context in a static field and builds small helpers on it: resource strings
 * and colors, fixed US-locale date formats, snackbar styling, a grid column count from screen
 * width, and comma-list parsing. setContext must run before any helper that reads appContext, and
 * after releaseContext those helpers fail with a null context until it is set again. The date, CSV
 * and matching helpers need no context.
 */
package ru3ch.ncforza.data;

import android.content.Context;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import ru3ch.ncforza.R;

public class AppUtils {
    
    private static Context appContext;
    
    
    public static void setContext(Context context) {
        appContext = context;
    }
    
    
    public static void releaseContext() {
        appContext = null;
    }
    
    
    public static Context getContext() {
        return appContext;
    }
    
    
    public static String getString(int resId) {
        return appContext.getResources().getString(resId);
    }
    
    
    /**
     * Formats epoch milliseconds with a new formatter on each call, so no SimpleDateFormat
     * instance is shared between callers.
     */
    public static String formatDate(long ts) {
        return dateFormat().format(ts);
    }
    
    
    public static String formatDateTime(long ts) {
        return dateTimeFormat().format(ts);
    }
    
    
    /**
     * Twelve digits from year to minute with no separators; News parses its numeric id with this
     * pattern to get a date.
     */
    public static SimpleDateFormat compactDateFormat() {
        return new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
    }
    
    
    public static SimpleDateFormat dateFormat() {
        return new SimpleDateFormat("MMM d, yyyy", Locale.US);
    }
    
    
    public static SimpleDateFormat dateTimeFormat() {
        return new SimpleDateFormat("MMM d, yyyy 'at' HH:mm", Locale.US);
    }
    
    
    public static int getColor(int resId) {
        return ContextCompat.getColor(appContext, resId);
    }
    
    
    /**
     * Recolors the background, message text and action text from app color resources; the message
     * view is found by the support library's snackbar_text id.
     */
    public static void styleSnackbar(Snackbar snackbar) {
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(getColor(R.color.snackbar_background));
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getColor(R.color.text_snackbar));
        snackbar.setActionTextColor(getColor(R.color.text_snackbar_action));
        
        try {
            //reflection: mark the snackbar's accessibility manager as disabled
            Field field = BaseTransientBottomBar.class.getDeclaredField("mAccessibilityManager");
            field.setAccessible(true);
            AccessibilityManager manager = (AccessibilityManager) field.get(snackbar);
            Field fieldClass = AccessibilityManager.class.getDeclaredField("mIsEnabled");
            fieldClass.setAccessible(true);
            fieldClass.setBoolean(manager, false);
            field.set(snackbar, manager);
        } catch (Exception ex) {
            Log.d("---- r3i ----", "setup snackbar reflection error: " + ex.toString());
        }
    }
    
    
    /**
     * Divides the screen width in dp by 400 and clamps it; e.g. 1080 px at density 2.625 is about
     * 411 dp, giving 1 column, raised to 2 when the is_landscape resource is true, while 800 dp
     * gives 2 either way.
     */
    public static int getColumnCount() {
        boolean is_landscape = appContext.getResources().getBoolean(R.bool.is_landscape);
        
        DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        int cc = (int) ((metrics.widthPixels / metrics.density) / 400);
        
        if (cc < 1) cc = 1;
        if (is_landscape && cc == 1) cc = 2;
        
        return cc;
    }
    
    
    /**
     * Returns the current time instead of failing when the string does not match the format.
     */
    public static Date parseDate(String dateStr, SimpleDateFormat dateFormat) {
        try {
            return dateFormat.parse(dateStr);
        } catch (ParseException pex) {
            return new Date();
        }
    }
    
    
    /**
     * Splits on commas, trims each piece and drops empty ones, so " a, ,b" gives [a, b] and an
     * empty string gives an empty list.
     */
    public static ArrayList<String> splitCsv(String data) {
        ArrayList<String> list = new ArrayList<>();
        
        if (!data.isEmpty()) {
            String[] split = data.split(",");
            
            for (int i = 0; i < split.length; i++) {
                String str = split[i].trim();
                if (!str.isEmpty())
                    list.add(str);
            }
        }
        
        return list;
    }
    
    
    /**
     * True when any item is "*" or a substring of str; an empty list gives false.
     */
    public static boolean containsAny(String str, ArrayList<String> list) {
        boolean result = false;
        
        for (String item : list) {
            if (item.equals("*") || str.contains(item)) {
                result = true;
                break;
            }
        }
        
        return result;
    }
}
