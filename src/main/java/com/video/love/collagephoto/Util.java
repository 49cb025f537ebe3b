package com.video.love.collagephoto;

/**
 * The collage screens' name for the shared helpers of com.video.love.lib.Util.
 */
public class Util extends com.video.love.lib.Util {
}
