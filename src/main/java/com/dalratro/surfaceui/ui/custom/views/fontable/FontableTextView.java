package com.dalratro.surfaceui.ui.custom.views.fontable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalratro.surfaceui.ui.custom.views.fontable.typeface.TypefaceLoader;

/**
 * 커스텀 폰트를 사용하는 TextView의 뷰 클래스
 * 커스텀 폰트 : assets 하위 fonts 경로에 위치
 */

public class FontableTextView extends TextView {

    /**
     * Code-built views get the medium font directly, without reading attributes or using the
     * shared typeface cache.
     */
    public FontableTextView(Context context) {
        super(context);
        TypefaceLoader.applyDefaultFont(this);
    }

    /**
     * inflate 시 사용자가 XML에 선언한 폰트를 적용
     */
    public FontableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Called after super so the TextView exists before its typeface is replaced from the XML
        // fontType attribute.
        TypefaceLoader.applyFontAttributes(context, attrs, this);
    }

    public FontableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypefaceLoader.applyFontAttributes(context, attrs, this);
    }
}
