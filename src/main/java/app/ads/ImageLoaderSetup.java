/*
 * Configures the global Universal Image Loader with one placeholder image, memory and disk
 * caching, and a downloader that fetches through the shared OkHttp client with the same header
 * names HttpHelper sends. Downloaded images are decoded and re-encoded as PNG before the loader
 * receives them, so the disk cache holds PNG bytes.
 */
package app.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.hk43420.race668.MyApplication;
import com.hk43420.race668.R;
import com.hk43420.race668.libs.JNIHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import okhttp3.Request;
import okhttp3.Response;

public abstract class ImageLoaderSetup {
    public static void initImageLoader() {
        // Init is posted to the main looper, so it has not run yet when initImageLoader returns;
        // ImageLoader calls made before the task runs come before init.
        new Handler(Looper.getMainLooper()).post(() -> {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.image_placeholder)
                    .showImageForEmptyUri(R.drawable.image_placeholder)
                    .showImageOnFail(R.drawable.image_placeholder)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

            // Priority 3 is below Thread.NORM_PRIORITY. LIFO loads the most recently queued image
            // first, and the weak memory cache lets the garbage collector drop bitmaps, with the
            // MD5-named disk cache behind it. Only one size per URI is kept in memory.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(MyApplication.getAppContext())
                    .imageDownloader(new NetworkImageFetcher(MyApplication.getAppContext()))
                    .threadPriority(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .memoryCache(new WeakMemoryCache())
                    .defaultDisplayImageOptions(options)
                    .build();

            ImageLoader.getInstance().init(config);
        });
    }

    public static class NetworkImageFetcher extends BaseImageDownloader {
        NetworkImageFetcher(Context context) {
            super(context);
        }

        @Override
        protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.header("Authorization", JNIHelper.e());
            requestBuilder.header("Timekey", JNIHelper.d(String.valueOf(AppUtils.getGmtTimeMillis())));
            requestBuilder.header("Version", AppUtils.getAppVersionTag());
            requestBuilder.header("api", String.valueOf(1));
            requestBuilder.url(imageUri);

            Response response = HttpClientHolder.getInstance().getClient().newCall(requestBuilder.build()).execute();
            if (!response.isSuccessful() || response.body() == null) {
                response.close();
                // The IOException marks the load as failed, so the showImageOnFail placeholder is
                // shown.
                throw new IOException("Image request failed with response code " + response.code());
            }

            // decodeStream returns null for data it cannot decode, and compress then throws
            // NullPointerException, after the finally closes the response. PNG ignores the
            // quality argument 0.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
            } finally {
                response.close();
            }
            // The whole PNG is held in memory; the returned stream holds no network resources that
            // need closing.
            return new ByteArrayInputStream(outputStream.toByteArray());
        }
    }
}
