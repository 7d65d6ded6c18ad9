package com.video.anivideo;

import com.video.anivideo.widget.EffectItem;
import com.video.anivideo.widget.FileUtils;

import java.util.ArrayList;

/**
 * Builds FFmpeg command strings and argument arrays for video processing operations.
 */
public class VideoCommandBuilder {

    /**
     * Builds FFmpeg commands for overlay effect operations.
     * Handles the concat of effect video segments when the source is longer than the effect.
     *
     * @param inputPath  Absolute path to the input video file.
     * @param outputPath Absolute path to the output video file.
     * @param effect     The EffectItem holding the effect's file name and duration.
     * @return List of FFmpeg command strings (may require multiple sequential commands
     *         when a concat operation is needed for looping the effect video).
     */
    public static ArrayList<String> buildOverlayCommands(String inputPath, String outputPath, EffectItem effect) {
        // Builds one command, or three that must run in order, to blend effect over the input at
        // 60% opacity.
        ArrayList<String> commands = new ArrayList<>();
        String effectPath = StoragePaths.getEffectVideoPath(effect.fileName);

        // Fresh unique temp paths for every call, so concurrent builds do not overwrite each
        // other's intermediates.
        String tsPath = StoragePaths.getOutputTempFilePath("ts.ts");
        String concatPath = StoragePaths.getOutputTempFilePath("effectSum.mp4");

        // Input duration is compared against effect.duration * 1000, so effect.duration is taken
        // in seconds and the input in milliseconds.
        long inputDuration = FileUtils.getDuration(inputPath);
        // Only when the input outlasts one effect pass is the effect looped; equal lengths take
        // the single-command branch.
        if (inputDuration > effect.duration * 1000) {
            int count = (int) (inputDuration / (effect.duration * 1000)) + 1;
            // count is the smallest multiple of the effect length above the input, e.g. 25000 ms
            // input and 10 s effect gives count 3; at 19 or more passes the loop ends without a
            // match and count keeps that same value, computed above.
            for (int i = 1; i < 20; i++) {
                if (inputDuration < effect.duration * 1000 * i) {
                    count = i;
                    break;
                }
            }

            // Build the ts concatenation pattern
            String tsCommand = "concat:" + tsPath;
            // The concat protocol lists the same ts file count times, e.g. count 3 gives
            // "concat:t|t|t".
            for (int i = 2; i <= count; i++) {
                tsCommand += "|" + tsPath;
            }

            // Step 1: Convert effect video to ts format
            String step1 = "-i " + effectPath + " -c copy -bsf h264_mp4toannexb -t 30 " + tsPath;
            // Step 2: Concat ts segments into mp4
            String step2 = "-i " + tsCommand + " -c copy -bsf:a aac_adtstoasc " + concatPath;
            // Step 3: Overlay input video with concatenated effect
            String step3 = "-i " + inputPath + " -i " + concatPath
                    + " -filter_complex [0:v][1:v]blend=shortest=1:all_mode='overlay':c0_opacity=0.6"
                    + " -vcodec mpeg4 -q:v 1 -preset ultrafast -strict experimental -shortest " + outputPath;

            commands.add(step1);
            commands.add(step2);
            commands.add(step3);
        } else {
            // Effect at least as long as the input: blend directly, with -shortest ending at the
            // input's end.
            String command = "-i " + inputPath + " -i " + effectPath
                    + " -filter_complex [0:v][1:v]blend=shortest=1:all_mode='overlay':c0_opacity=0.6"
                    + " -vcodec mpeg4 -q:v 1 -preset ultrafast -strict experimental -shortest " + outputPath;

            commands.add(command);
        }

        return commands;
    }

    /**
     * Builds an FFmpeg argument array for merging audio into video.
     * Adds -shortest when the audio is longer than the video.
     *
     * @param videoPath       Absolute path to the input video file (or temp file).
     * @param audioPath       Absolute path to the audio file.
     * @param outputPath      Absolute path to the output video file.
     * @param videoDuration   Duration of the video.
     * @param audioDuration   Duration of the audio.
     * @return A String array of FFmpeg arguments ready to pass to FFmpeg.
     */
    public static String[] buildAudioMergeArgs(String videoPath, String audioPath, String outputPath,
                                                long videoDuration, long audioDuration) {
        // -shortest is added only when audio is longer, so longer video keeps its full length with
        // silence after the audio ends. Both streams are mapped from each file's first stream
        // only.
        if (audioDuration > videoDuration) {
            // Audio is longer than video: use -shortest to trim audio to video length
            return new String[]{
                    "-i", videoPath,
                    "-i", audioPath,
                    "-acodec", "aac",
                    "-vcodec", "copy",
                    "-map", "0:0",
                    "-map", "1:0",
                    "-strict", "-2",
                    "-shortest",
                    outputPath
            };
        } else {
            return new String[]{
                    "-i", videoPath,
                    "-i", audioPath,
                    "-acodec", "aac",
                    "-vcodec", "copy",
                    "-map", "0:0",
                    "-map", "1:0",
                    "-strict", "-2",
                    outputPath
            };
        }
    }

    /**
     * Builds an FFmpeg argument array for trimming a video to a specific start and duration.
     *
     * @param inputPath  Absolute path to the input video.
     * @param outputPath Absolute path to the output trimmed video.
     * @param startTime  Start time passed to -ss.
     * @param duration   Duration passed to -t.
     * @return A String array of FFmpeg arguments.
     */
    public static String[] buildTrimArgs(String inputPath, String outputPath, String startTime, String duration) {
        // -ss before -i seeks on the input; with -c copy the cut snaps to keyframes, so the start
        // may not be exact.
        return new String[]{
                "-ss", "" + startTime,
                "-i", inputPath,
                "-t", "" + duration,
                "-c", "copy",
                outputPath
        };
    }
}
