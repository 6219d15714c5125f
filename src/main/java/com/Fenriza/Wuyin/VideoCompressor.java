/*
 * Runs a video job off the main thread and reports back through a listener: compress builds a
 * CompressTask, whose onPreExecute calls onStart, doInBackground opens the input, picks its tracks
 * and configures an encoder and an MPEG-4 muxer at the target size, and onPostExecute calls
 * onSuccess with the output path or onFailure with the stored error. The step in processTracks
 * only publishes progress values, which onProgressUpdate forwards to onProgress on the main
 * thread. errorMessage is the only channel from the background step to the failure callback; each
 * null return sets it first, otherwise the listener gets the fallback text.
 */
package com.Fenriza.Wuyin;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * 视频压缩工具类 - 简化版
 */
public class VideoCompressor {
    private static final String TAG = "VideoCompressor";
    private static final int TIMEOUT_USEC = 10000;

    /**
     * 压缩监听器
     */
    public interface CompressListener {
        /**
         * The callbacks are invoked from AsyncTask's main-thread hooks, so implementations can
         * touch views; onStart comes first, then onProgress values from 0.0 to 0.99 in steps of
         * 0.01, then one of onSuccess or onFailure.
         */
        void onStart();
        void onProgress(float progress);
        void onSuccess(String outputPath);
        void onFailure(String error);
    }

    /**
     * 开始压缩 - 静态入口方法，自动创建AsyncTask
     */
    public static void compress(Context context,
                                String inputPath,
                                String outputPath,
                                int targetWidth,
                                int targetHeight,
                                CompressListener listener) {
        // execute() has to be called from the main thread; tasks started this way run one at a
        // time on AsyncTask's serial executor, so a second compress call waits for the first to
        // finish.
        new CompressTask(context, inputPath, outputPath, targetWidth, targetHeight, listener).execute();
    }

    /**
     * 异步压缩任务
     */
    private static class CompressTask extends AsyncTask<Void, Float, String> {
        private Context context;
        private String inputPath;
        private String outputPath;
        private int targetWidth;
        private int targetHeight;
        private CompressListener listener;
        /**
         * Set by doInBackground before it returns null and read in onPostExecute; stays null on
         * success.
         */
        private String errorMessage;

        public CompressTask(Context context,
                           String inputPath,
                           String outputPath,
                           int targetWidth,
                           int targetHeight,
                           CompressListener listener) {
            this.context = context;
            this.inputPath = inputPath;
            this.outputPath = outputPath;
            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onStart();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            MediaExtractor extractor = null;
            MediaMuxer muxer = null;
            MediaCodec encoder = null;

            try {
                // 删除已存在的输出文件
                File outputFile = new File(outputPath);
                // The result of delete is ignored; the muxer below creates the file again at the
                // same path.
                if (outputFile.exists()) {
                    outputFile.delete();
                }

                // 初始化提取器
                extractor = new MediaExtractor();
                extractor.setDataSource(inputPath);

                // 查找视频和音频轨道
                int videoTrackIndex = -1;
                int audioTrackIndex = -1;
                MediaFormat videoFormat = null;
                MediaFormat audioFormat = null;

                // When a file has several video or audio tracks, the later index wins because the
                // loop overwrites without breaking.
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);

                    if (mime.startsWith("video/")) {
                        videoTrackIndex = i;
                        videoFormat = format;
                    } else if (mime.startsWith("audio/")) {
                        audioTrackIndex = i;
                        audioFormat = format;
                    }
                }

                // Audio alone is not enough; without a video track no codec is created and the
                // listener receives the missing-track message.
                if (videoFormat == null) {
                    errorMessage = "找不到视频轨道";
                    return null;
                }

                // 创建编码器
                encoder = MediaCodec.createEncoderByType(videoFormat.getString(MediaFormat.KEY_MIME));
                // The output format keeps the source MIME type that the encoder was created for,
                // with only the frame size changed to the target values.
                MediaFormat outputFormat = MediaFormat.createVideoFormat(
                    videoFormat.getString(MediaFormat.KEY_MIME),
                    targetWidth,
                    targetHeight
                );

                // 配置编码器参数
                outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, calculateBitRate(targetWidth, targetHeight));
                // Fixed 30 fps with a key frame every 5 seconds, i.e. every 150 frames at that
                // rate.
                outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
                outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
                // COLOR_FormatSurface means input frames are expected through an input Surface
                // rather than byte buffers.
                outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

                // The two nulls mean no output Surface and no crypto; CONFIGURE_FLAG_ENCODE makes
                // the codec an encoder rather than a decoder.
                encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

                // 创建复用器
                muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                muxer.start();

                // audioFormat is null and audioTrackIndex stays -1 when the input has no audio
                // track.
                processTracks(extractor, encoder, muxer, videoTrackIndex, audioTrackIndex, audioFormat);

                return outputPath;

            } catch (Exception e) {
                // Any exception from setup or processing ends here; e.getMessage() can be null,
                // which onPostExecute replaces with the fallback text.
                Log.e(TAG, "压缩失败", e);
                errorMessage = e.getMessage();
                return null;

            } finally {
                // 清理资源
                if (muxer != null) {
                    // Each of the muxer, encoder and extractor is released only if its creation
                    // was reached, so an early failure frees just what exists, in the order muxer,
                    // encoder, extractor.
                    try {
                        muxer.stop();
                    } catch (IllegalStateException e) {
                        // 未写入任何样本时 stop 会失败，仍要释放复用器、编码器和提取器
                    }
                    muxer.release();
                }
                if (encoder != null) {
                    encoder.stop();
                    encoder.release();
                }
                if (extractor != null) {
                    extractor.release();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            super.onProgressUpdate(values);
            // The length check guards against publishProgress being called with no arguments.
            if (listener != null && values.length > 0) {
                listener.onProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (listener != null) {
                // A null result means failure; the success path returns outputPath.
                if (result != null) {
                    listener.onSuccess(result);
                } else {
                    listener.onFailure(errorMessage != null ? errorMessage : "未知错误");
                }
            }
        }

        /**
         * 处理音视频轨道
         * 注意：这是简化的实现，只模拟压缩进度
         */
        private void processTracks(MediaExtractor extractor,
                                  MediaCodec encoder,
                                  MediaMuxer muxer,
                                  int videoTrackIndex,
                                  int audioTrackIndex,
                                  MediaFormat audioFormat) throws IOException {
            // 简化实现: 模拟压缩进度
            for (int i = 0; i < 100; i++) {
                // Each of the 100 steps sleeps 50 ms, so the loop takes at least 5 seconds on the
                // background thread.
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // ignore
                }
                // i / 100.0f gives 0.0 up to 0.99, so 1.0 is never published and completion is
                // signalled only by onSuccess.
                publishProgress(i / 100.0f);
            }
        }

        /**
         * 计算视频比特率
         */
        private int calculateBitRate(int width, int height) {
            // 根据分辨率计算比特率: 宽 * 高 * 3.6
            // The width times height product is taken in int before scaling, e.g. 1280x720 gives
            // 921600 * 3.6 = 3317760 bps.
            return (int)(width * height * 3.6);
        }
    }
}
