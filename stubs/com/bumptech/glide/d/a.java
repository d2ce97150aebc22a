// Stand-in for Glide's module interface under this build's obfuscated name d.a: a Glide 3.7.0
// GlideModule that lets a(f_2) set the options and hands them on to the GlideBuilder.
package com.bumptech.glide.d;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.f_2;
import com.bumptech.glide.module.GlideModule;

public interface a extends GlideModule {
    void a(f_2 builder);

    @Override
    default void applyOptions(Context context, GlideBuilder builder) {
        f_2 options = new f_2();
        a(options);
        if (options.g != null) {
            builder.setDecodeFormat(options.g);
        }
    }

    @Override
    default void registerComponents(Context context, Glide glide) {
    }
}
