// Stand-in for the banner library's page-change animations: only the one the app picks.
package com.youth.banner;

public class Transformer {

    /** Plain switch from one image to the next. */
    public static final Class<? extends Transformer> Default = Transformer.class;
}
