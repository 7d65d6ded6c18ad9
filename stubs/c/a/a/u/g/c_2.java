// Stands in for the image-loading library's (Glide 3, obfuscated c.a.a) animation type handed to
// a bitmap target (GlideAnimation). This stand-in never animates, so targets receive null.
package c.a.a.u.g;

public interface c_2<R> {
}
