/*
 * Applies fonts from the app's assets to TextViews. applyFontAttributes reads the integer fontType
 * attribute and passes it to loadTypeface, which picks an asset path by that number. Each Typeface
 * it creates is kept in a static Hashtable keyed by the type number, and that cache is shared by
 * every caller. applyDefaultFont skips the attribute lookup and the cache.
 */
package com.dalratro.surfaceui.ui.custom.views.fontable.typeface;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.dalratro.surfaceui.R;

import java.util.Hashtable;

/**
 * 폰트 적용을 위한 Helper 클래스
 */

public final class TypefaceLoader {

    /** Typeface Cache Hashtable */
    private static Hashtable<Integer, Typeface> typefaceCache = new Hashtable<>();

    /**
     * 사용자의 폰트 종류 별 typeface 로드
     * @param context 컨텍스트
     * @param attributeSet 적용된 attribute set
     * @param textView 대상 TextView
     */
    public static void applyFontAttributes(Context context, AttributeSet attributeSet, TextView textView) {
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.FontableView);
        // When the attribute is absent the default 0 selects the Bold font, not the Medium one
        // that applyDefaultFont uses. The boolean result of loadTypeface is discarded here.
        TypefaceLoader.loadTypeface(context, a.getInteger(R.styleable.FontableView_fontType, 0), textView);
        a.recycle();
    }

    /**
     * 폰트 미정 시 기본 폰트 적용
     */
    public static void applyDefaultFont(TextView textView) {
        // Builds a new Typeface from the asset on every call rather than taking one from
        // typefaceCache.
        textView.setTypeface(Typeface.createFromAsset(textView.getContext().getAssets(), "fonts/GothamRnd-Medium.otf"));
    }

    /** Typeface Load (로드 실패 시 false) */
    private static boolean loadTypeface(Context context, Integer typefaceType, TextView textView) {
        Typeface typeface;
        try {
            // 0 maps to Bold, 1 to Light, 2 to Medium and 3 to YanoneKaffeesatz. Any other number
            // loads Medium under its own key, so types 7 and 2 each get a separate cache entry.
            switch(typefaceType) {
                case 0:
                    // The first request for a type creates the Typeface and stores it. Later
                    // requests return the stored instance without reading the asset again.
                    if (!typefaceCache.containsKey(typefaceType)) {
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/GothamRnd-Bold.otf");
                        typefaceCache.put(typefaceType, typeface);
                    } else {
                        typeface = typefaceCache.get(typefaceType);
                    }
                    break;
                case 1:
                    if (!typefaceCache.containsKey(typefaceType)) {
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/GothamRnd-Light.otf");
                        typefaceCache.put(typefaceType, typeface);
                    } else {
                        typeface = typefaceCache.get(typefaceType);
                    }
                    break;
                case 2:
                    if (!typefaceCache.containsKey(typefaceType)) {
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/GothamRnd-Medium.otf");
                        typefaceCache.put(typefaceType, typeface);
                    } else {
                        typeface = typefaceCache.get(typefaceType);
                    }
                    break;
                case 3:
                    if (!typefaceCache.containsKey(typefaceType)) {
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/YanoneKaffeesatz-Regular.ttf");
                        typefaceCache.put(typefaceType, typeface);
                    } else {
                        typeface = typefaceCache.get(typefaceType);
                    }
                    break;
                default:
                    if (!typefaceCache.containsKey(typefaceType)) {
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/GothamRnd-Medium.otf");
                        typefaceCache.put(typefaceType, typeface);
                    } else {
                        typeface = typefaceCache.get(typefaceType);
                    }
                    break;
            }
        } catch(Exception e) {
            // On failure, such as a missing asset, the method returns before setTypeface, so the
            // view keeps its current typeface. Nothing is cached for that type, so the next call
            // tries the asset again.
            Log.e("fontChange", "Could not get typeface: " + e.getMessage());
            return false;
        }

        textView.setTypeface(typeface);
        return true;
    }

}
