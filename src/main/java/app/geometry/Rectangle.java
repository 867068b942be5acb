/*
 * Holds a rectangle's origin, size and azimuth as a plain data object that both Gson and Simple
 * XML can map. JSON keys and XML element names are the same: x, y, width, height and azimuth. No
 * value is checked; the accessors only read and write the fields.
 */
package app.geometry;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * With strict false, Simple XML skips unknown elements inside the rectangle element instead of
 * failing.
 */
@Root(name = "rectangle",strict = false)
public class Rectangle {

    @Expose
    @SerializedName("x")
    @Element(name = "x", required = false)
    private double originX = -1;

    @Expose
    @SerializedName("y")
    @Element(name = "y", required = false)
    private double originY = -1;

    @Expose
    @SerializedName("width")
    @Element(name = "width", required = false)
    private double width = 0;

    @Expose
    @SerializedName("height")
    @Element(name = "height", required = false)
    private double height = 0;

    @Expose
    @SerializedName("azimuth")
    @Element(name = "azimuth", required = false)
    private double azimuth = 0;

    public double getAzimuth() {
        return azimuth;
    }

    public double getHeight() {
        return height;
    }

    public double getOriginX() {
        return originX;
    }

    public double getOriginY() {
        return originY;
    }

    public double getWidth() {
        return width;
    }

    public void setAzimuth(double azimuth) {
        this.azimuth = azimuth;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setOriginX(double originX) {
        this.originX = originX;
    }

    public void setOriginY(double originY) {
        this.originY = originY;
    }

    public void setWidth(double width) {
        this.width = width;
    }
}
