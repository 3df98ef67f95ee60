/*
 * Color arithmetic for the app. It scales a color's alpha, reads the user's chosen theme color
 * from a resource array, and changes a color's brightness by converting RGB to HSV, adjusting the
 * value channel and converting back.
 */
package app.common;

import android.graphics.Color;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.App;

import java.util.Arrays;

/**
 * 颜色计算工具类
 */

public abstract class ColorUtils
{
    /**
     * Multiplies the alpha channel by _scale and caps it at 255 while keeping RGB: alpha 200 with
     * scale 0.5 gives 100, and with scale 2 gives 255.
     */
    public static int scaleAlpha(float _scale, int _color)
    {
        int result = Color.WHITE;

        int r = Color.red(_color);
        int g = Color.green(_color);
        int b = Color.blue(_color);

        r = r > 255 ? 255 : r;
        g = g > 255 ? 255 : g;
        b = b > 255 ? 255 : b;

        int a = (int)(Color.alpha(_color)
                * _scale);

        a = a <= 255 ? a : 255;

        result = Color.argb(a, r, g, b);
        return result;
    }

    /**
     * Returns the color at the stored theme index in R.array.colors, or the fixed default when the
     * index is outside the array.
     */
    public static int getThemeColor()
    {
        int result = 0xFF1C7959;

        int[] colors = App.instance.getResources().getIntArray(R.array.colors);
        int index = AppSettings.getInstance().getIntSetting("KEY_INT_THEME_COLOR_INDEX");

        if(index >= 0 && index <= colors.length - 1)
            result = colors[index];
        return result;
    }

    /**
     * Computes hue in degrees from 0 to 360 and saturation and value from 0 to 1, passes the value
     * through CommonUtils.scaleOffset with _value, then rebuilds RGB. Pure red (255, 0, 0) gives
     * hue 0, saturation 1 and value 1. Alpha is dropped, so the result is opaque.
     */
    public static int adjustValue(float _value, int _color)
    {
        int r = Color.red(_color);
        int g = Color.green(_color);
        int b = Color.blue(_color);

        int[] c = new int[]{r, g, b};

        Arrays.sort(c);

        int max = c[2];
        int min = c[0];

        float hsv[] = new float[]{0, 0, 0};

        if(max == 0)
            hsv[1] = 0;
        else
            hsv[1] = 1.00f * (max - min) / max;

        hsv[2] = 1.00f * max / 255;

        // hue
        if(max == min)
            hsv[0] = 0;
        else if(max == r && g >= b)
            hsv[0] = 60.0f * (g - b) / (max - min) + 0;
        else if(max == r && g < b)
            hsv[0] = 60.0f * (g - b) / (max - min) + 360;
        else if(max == g)
            hsv[0] = 60.0f * (b - r) / (max - min) + 120;
        else if(max == b)
            hsv[0] = 60.0f * (r - g) / (max - min) + 240;

        hsv[2] = CommonUtils.scaleOffset(1, hsv[2], _value, hsv[2]);

        return hsv2rgb(hsv);
    }

    private static int hsv2rgb(float[] _hsv)
    {
        int result = Color.BLACK;

        float h = _hsv[0];
        float s = _hsv[1];
        float v = _hsv[2];

        float r = 0, g = 0, b = 0;

        // The hue picks one of six 60-degree sectors and f is the position inside it; hue 90 gives
        // sector 1 with f 0.5, so green is v and red is q.
        int i = (int)((h / 60) % 6);
        float f = h / 60 - i;

        float p = v * (1 - s);
        float q = v * (1 - f * s);
        float t = v * (1 - (1 - f) * s);

        switch(i)
        {
            case 0:
                r = v;
                g = t;
                b = p;
                break;
            case 1:
                r = q;
                g = v;
                b = p;
                break;
            case 2:
                r = p;
                g = v;
                b = t;
                break;
            case 3:
                r = p;
                g = q;
                b = v;
                break;
            case 4:
                r = t;
                g = p;
                b = v;
                break;
            case 5:
                r = v;
                g = p;
                b = q;
                break;
        }

        int[] rgb = new int[3];

        // Channels are truncated, not rounded, so 0.999 becomes 254.
        rgb[0] = (int)(r * 255.0);
        rgb[1] = (int)(g * 255.0);
        rgb[2] = (int)(b * 255.0);

        result = Color.rgb(rgb[0], rgb[1], rgb[2]);
        return result;
    }
}
