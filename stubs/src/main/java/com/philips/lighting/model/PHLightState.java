package com.philips.lighting.model;

/**
 * Stand-in for the Philips Hue SDK's PHLightState: the state of a light, or the changes to send
 * to it. A field left null is not part of the state (or not changed).
 */
public class PHLightState {

    private Boolean on;
    private Integer brightness;
    private Float x;
    private Float y;

    public Boolean isOn() {
        return on;
    }

    public void setOn(Boolean on) {
        this.on = on;
    }

    public Integer getBrightness() {
        return brightness;
    }

    public void setBrightness(Integer brightness) {
        this.brightness = brightness;
    }

    public Float getX() {
        return x;
    }

    public void setX(Float x) {
        this.x = x;
    }

    public Float getY() {
        return y;
    }

    public void setY(Float y) {
        this.y = y;
    }

    @Override
    public String toString() {
        return "PHLightState{on=" + on + ", brightness=" + brightness + ", x=" + x + ", y=" + y + '}';
    }
}
