// Stand-in for Glide's builder under this build's obfuscated name f_2: the options a module sets,
// handed on to Glide 3.7.0's GlideBuilder by d.a.
package com.bumptech.glide;

import com.bumptech.glide.load.DecodeFormat;

public class f_2 {
    /** The decode format, or null for Glide's own default. */
    public DecodeFormat g;
}
