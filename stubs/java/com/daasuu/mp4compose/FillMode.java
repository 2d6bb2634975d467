// Stand-in for Mp4Composer's FillMode (com.daasuu.mp4compose is served by no Maven registry).
package com.daasuu.mp4compose;

public enum FillMode {
    PRESERVE_ASPECT_FIT
}
