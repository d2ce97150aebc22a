/*
 * Sets DecodeFormat.PREFER_ARGB_8888 on the Glide builder passed to a, asking for full-colour ARGB
 * decoding.
 */
package com.mivorio.dev623844.app686905;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a {
    @Override
    public final void a(f_2 builder) {
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
