package com.soldadex.tyte.data.api.model;

//! One rating of a photo or video.
public class MediaRating {
}
