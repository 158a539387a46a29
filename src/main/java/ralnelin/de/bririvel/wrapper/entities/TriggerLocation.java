/*
 * Holds one trigger position as three doubles. equals and hashCode both read all three, so two
 * instances with the same numbers can stand in for each other as map keys or set members.
 */
package ralnelin.de.bririvel.wrapper.entities;

/**
 * A plain value object, not an Entity: the place where a trigger happened. Two trigger locations
 * are equal when latitude, longitude and accuracy all match.
 */
public class TriggerLocation {

    /**
     * Degrees north, as passed to setLatitude. The class applies no range check, so any double,
     * NaN included, is stored as given.
     */
    double latitude;
    double longitude;
    /**
     * Compared exactly like the coordinates, so two readings that differ only in accuracy are not
     * equal.
     */
    double accuracy;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        TriggerLocation that = (TriggerLocation) o;

        // Double.compare orders doubles by their bit patterns, unlike ==. NaN therefore equals
        // NaN, and 0.0 differs from -0.0. This matches hashCode, which hashes the same bit
        // patterns.
        return Double.compare(that.latitude, latitude) == 0
                && Double.compare(that.longitude, longitude) == 0
                && Double.compare(that.accuracy, accuracy) == 0;
    }

    @Override
    public int hashCode() {
        long temp = Double.doubleToLongBits(latitude);
        // Folds the 64 bits into an int by XOR-ing the high half into the low half. For 1.0 the
        // bits are 0x3FF0000000000000, giving 0x3FF00000.
        int result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        // Each later field is added after multiplying by 31, so swapping latitude and longitude
        // changes the hash.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(accuracy);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
}
