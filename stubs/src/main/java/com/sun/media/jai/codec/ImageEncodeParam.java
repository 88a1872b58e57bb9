// Stand-in for com.sun.media.jai.codec.ImageEncodeParam (the JAI codec library, not served by Maven
// Central): the settings given to an image encoder.
package com.sun.media.jai.codec;

public interface ImageEncodeParam {
}
