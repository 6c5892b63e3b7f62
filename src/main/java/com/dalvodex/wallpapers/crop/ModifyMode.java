package com.dalvodex.wallpapers.crop;

/**
 * What a touch is doing to a crop window.
 */
enum ModifyMode {
    None, Move, Grow
}
