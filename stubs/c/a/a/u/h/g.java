// Stands in for the image-loading library's (Glide 3, obfuscated c.a.a) simple target
// (SimpleTarget): a(resource, animation) is called on the main thread once the image is loaded.
package c.a.a.u.h;

import c.a.a.u.g.c_2;

public abstract class g<Z> {

    public abstract void a(Z resource, c_2<? super Z> animation);
}
