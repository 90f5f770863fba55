package com.soldadex.tyte.data.api.model;

//! A comment on a video.
public class VideoComment {
}
