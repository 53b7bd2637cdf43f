/*
 * Identifies which of the two light systems a light screen works with.
 */
package com.belbetra.bixi.light;

public enum LightType {
  HUE,
  LIFX
}
