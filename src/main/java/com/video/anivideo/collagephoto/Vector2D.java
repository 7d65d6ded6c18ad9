package com.video.anivideo.collagephoto;

/**
 * Mutable 2D float vector; set, add and copyFrom change this object, the static methods return new
 * ones.
 */
public class Vector2D
{
    private float x;
    private float y;
 
    public Vector2D() {}
 
    /**
     * @param x x component of the vector
     * @param y y component of the vector
     */
    public Vector2D(final float x,final float y) {
            this.x = x;
            this.y = y;
    }
    /**
     * Copy constructor.
     *
     * @param other the original to be copied
     */
    public Vector2D(final Vector2D other) {
            x = other.x;
            y = other.y;
    }
    /**
     * Gets the Y component of this vector.
     *
     * @return Y component
     */
    public float getY() {
            return y;
    }
    /**
     * Gets the X component of this vector.
     *
     * @return X component
     */
    public float getX() {
            return x;
    }
    /**
     * Sets the vector to have the x,y components specified.
     *
     * @param x x component of the vector
     * @param y y component of the vector
     * @return the vector (for chaining)
     */
    public Vector2D set(final float x,final float y) {
            this.x = x;
            this.y = y;
            return this;
    }
    /**
     * Adds another vector to this vector.
     *
     * @param other The other vector you are adding to this vector.
     * @return Vector2D The new manipulated vector (allows chaining of methods)
     */
    public Vector2D add(Vector2D other) {
            x += other.getX();
            y += other.getY();
            return this;
    }
    /**
     * Subtracts two vectors.
     *
     * @param one The first vector
     * @param other The second vector
     * @return The result of one - other
     */
    public static Vector2D subtract(Vector2D one, Vector2D other) {
            return new Vector2D(one.x - other.x, one.y - other.y);
    }
    /**
     * Gets the magnitude of this vector.
     *
     * @return The magnitude (or length) of the vector
     */
    public float length() {
            return (float) Math.sqrt((x * x) + (y * y));
    }
    /**
     * Gets the normalized result of this vector.
     *
     * @param v The object you want to normalize.
     * @return Vector2D The new normalized vector.
     */
    public static Vector2D normalize(Vector2D v) {
            float length = v.length();
            // A zero vector gives a zero result instead of dividing by zero.
            if (length == 0) {
                    return new Vector2D();
            }
            else {
                    return new Vector2D(v.x / length, v.y / length);
            }
    }
    /**
     * Find the signed angle in radians between two vectors.
     *
     * @param one The first vector
     * @param other The second vector
     * @return The angle in radians
     */
    public static float angleBetween(Vector2D one, Vector2D other) {
            // Normalizing does not change atan2, but a zero input yields angle 0 here.
            Vector2D v1 = normalize(one);
            Vector2D v2 = normalize(other);
            // Result is other's angle minus one's, unwrapped to between minus two pi and two pi;
            // e.g. 170 to minus 170 degrees gives minus 340, not 20.
            return (float) (Math.atan2(v2.y, v2.x) - Math.atan2(v1.y, v1.x));
    }
    /**
     * This copies the values from another vector to this vector.
     *
     * @param other The vector object being copied from
     * @return This vector
     */
    public Vector2D copyFrom(final Vector2D other) {
            this.x = other.getX();
            this.y = other.getY();
            return this;
    }

    @Override
    public String toString() {
            return String.format("(%.4f, %.4f)", x, y);
    }
}
