/* Stand-in for youth's banner page animations (com.youth.banner), which no registry serves: names only, the stand-in banner does not animate. */
package com.youth.banner;

public class Transformer {
    public static final Class<Transformer> ZoomOutSlide = Transformer.class;
}
