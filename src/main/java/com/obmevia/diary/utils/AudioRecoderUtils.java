package com.obmevia.diary.utils;

/**
 * Audio recording helper. PubCommentActivity only declares a field of this type and records
 * through MP3Recorder, so nothing else is needed here.
 */
public class AudioRecoderUtils {
}
