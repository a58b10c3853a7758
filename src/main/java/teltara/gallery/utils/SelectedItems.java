/*
 * One static list shared by every grid and the viewer; each grid replaces it before opening the
 * viewer.
 */
package teltara.gallery.utils;

import java.util.ArrayList;

import teltara.gallery.model.MediaItem;

/**
 * The list a grid hands to the viewer: the grid sets it before starting ImageSlidingActivity,
 * which shows it from the "position" extra.
 */
public class SelectedItems {
    public static ArrayList<MediaItem> items = new ArrayList<MediaItem>();
}
