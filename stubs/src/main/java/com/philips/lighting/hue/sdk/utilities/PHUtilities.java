package com.philips.lighting.hue.sdk.utilities;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Philips Hue SDK's PHUtilities: the CIE xy colour point of an RGB colour,
 * fitted into the colour gamut of the light's model (the conversion Philips documents for Hue:
 * gamma correction, wide-gamut RGB to XYZ, then the nearest point of the gamut triangle).
 */
public class PHUtilities {

    private static final List<String> GAMUT_A_MODELS = Arrays.asList("LST001", "LLC005", "LLC006", "LLC007", "LLC010", "LLC011", "LLC012", "LLC013", "LLC014");
    private static final List<String> GAMUT_B_MODELS = Arrays.asList("LCT001", "LCT002", "LCT003", "LCT007", "LLM001");
    private static final List<String> GAMUT_C_MODELS = Arrays.asList("LCT010", "LCT011", "LCT012", "LCT014", "LCT015", "LCT016", "LLC020", "LST002");

    // Red, green and blue corners of each gamut, as x, y pairs.
    private static final float[][] GAMUT_A = {{0.704f, 0.296f}, {0.2151f, 0.7106f}, {0.138f, 0.08f}};
    private static final float[][] GAMUT_B = {{0.675f, 0.322f}, {0.409f, 0.518f}, {0.167f, 0.04f}};
    private static final float[][] GAMUT_C = {{0.692f, 0.308f}, {0.17f, 0.7f}, {0.153f, 0.048f}};

    public static float[] calculateXYFromRGB(int red, int green, int blue, String model) {
        float r = gammaCorrected(red / 255f);
        float g = gammaCorrected(green / 255f);
        float b = gammaCorrected(blue / 255f);

        float x = r * 0.664511f + g * 0.154324f + b * 0.162028f;
        float y = r * 0.283881f + g * 0.668433f + b * 0.047685f;
        float z = r * 0.000088f + g * 0.072310f + b * 0.986039f;
        float sum = x + y + z;
        float[] xy = sum == 0 ? new float[]{0f, 0f} : new float[]{x / sum, y / sum};

        float[][] gamut = gamutOf(model);
        return gamut == null || isInside(xy, gamut) ? xy : closestOnEdges(xy, gamut);
    }

    private static float gammaCorrected(float value) {
        return value > 0.04045f ? (float) Math.pow((value + 0.055f) / 1.055f, 2.4f) : value / 12.92f;
    }

    private static float[][] gamutOf(String model) {
        if (GAMUT_A_MODELS.contains(model)) {
            return GAMUT_A;
        } else if (GAMUT_B_MODELS.contains(model)) {
            return GAMUT_B;
        } else if (GAMUT_C_MODELS.contains(model)) {
            return GAMUT_C;
        }
        return null;
    }

    private static float cross(float[] origin, float[] a, float[] b) {
        return (a[0] - origin[0]) * (b[1] - origin[1]) - (a[1] - origin[1]) * (b[0] - origin[0]);
    }

    private static boolean isInside(float[] point, float[][] gamut) {
        float d1 = cross(gamut[0], gamut[1], point);
        float d2 = cross(gamut[1], gamut[2], point);
        float d3 = cross(gamut[2], gamut[0], point);
        return (d1 >= 0 && d2 >= 0 && d3 >= 0) || (d1 <= 0 && d2 <= 0 && d3 <= 0);
    }

    private static float[] closestOnEdges(float[] point, float[][] gamut) {
        float[] best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < 3; i++) {
            float[] a = gamut[i];
            float[] b = gamut[(i + 1) % 3];
            float dx = b[0] - a[0];
            float dy = b[1] - a[1];
            float t = ((point[0] - a[0]) * dx + (point[1] - a[1]) * dy) / (dx * dx + dy * dy);
            t = Math.max(0f, Math.min(1f, t));
            float[] candidate = {a[0] + t * dx, a[1] + t * dy};
            float distance = (candidate[0] - point[0]) * (candidate[0] - point[0]) + (candidate[1] - point[1]) * (candidate[1] - point[1]);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = candidate;
            }
        }
        return best;
    }
}
